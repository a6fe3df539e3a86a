/*
 * Holds the controller path segments and image URL prefixes, all built on a host read from the
 * toko.app_host system property, with a fallback when it is unset.
 */
package com.melnetor.app.toko.online;

public interface Config {

    String CTRL_USER = "user/";
    String CTRL_PRODUCT = "product/";
    String CTRL_TRANSACTION = "transaction/";
    String CTRL_ACCOUNT = "account/";
    String APP_HOST = System.getProperty("toko.app_host", "https://shop.example/");
    String API_USER_IMAGE_HOST = APP_HOST + "images/user/";
    String API_PRODUCT_IMAGE_HOST = APP_HOST + "images/product/";
}
