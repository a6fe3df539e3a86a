/*
 * Holds one popup entry's int action id, value and title; the constructor sets all three once and
 * the class offers only getters.
 */
package com.norritec.mypopup;

public class MyPopupItem {

    private int mActionId;
    private String mValue;
    private String mTitle;

    public MyPopupItem(int actionId, String value, String title) {
        mActionId = actionId;
        mValue = value;
        mTitle = title;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getValue() {
        return mValue;
    }

    public String getTitle() {
        return mTitle;
    }
}
