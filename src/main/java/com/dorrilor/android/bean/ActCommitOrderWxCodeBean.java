/*
 * Holds the openid and unionid strings of one reply; it has no setters.
 */
package com.dorrilor.android.bean;

public class ActCommitOrderWxCodeBean {
    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
