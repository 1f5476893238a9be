/*
 * One feedback row with mobile, status_des and bonus_des strings, read-only.
 */
package com.dorrilor.android.bean;

public class ShareFeedBackListBean {
    private String mobile;
    private String status_des;
    private String bonus_des;

    public String getMobile() {
        return mobile;
    }

    public String getStatus_des() {
        return status_des;
    }

    public String getBonus_des() {
        return bonus_des;
    }
}
