/*
 * Holds one pushChannel string with a getter only.
 */
package com.dorrilor.android.bean;

public class GetPushChannelBean {
    private String pushChannel;

    public String getPushChannel() {
        return pushChannel;
    }
}
