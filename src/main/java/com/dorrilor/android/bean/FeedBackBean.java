/*
 * Holds one contactPic string with a getter and setter.
 */
package com.dorrilor.android.bean;

public class FeedBackBean {
    private String contactPic;

    public String getContactPic() {
        return contactPic;
    }

    public void setContactPic(String contactPic) {
        this.contactPic = contactPic;
    }
}
