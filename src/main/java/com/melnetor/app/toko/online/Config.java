package com.melnetor.app.toko.online;

public interface Config {

    String CTRL_USER = "user/";
    String CTRL_PRODUCT = "product/";
    String CTRL_TRANSACTION = "transaction/";
    String CTRL_ACCOUNT = "account/";
    String API_USER_IMAGE_HOST = "http://shop.example/images/user/";
    String API_PRODUCT_IMAGE_HOST = "http://shop.example/images/product/";
    String APP_HOST = "http://shop.example/";
}
