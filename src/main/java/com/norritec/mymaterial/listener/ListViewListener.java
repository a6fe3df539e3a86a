/*
 * Callbacks a list fires when scrolling reaches its top or its end.
 */
package com.norritec.mymaterial.listener;

public interface ListViewListener {

    void onUpScrolling();
    void onDownScrolling();

}
