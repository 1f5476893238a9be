/*
 * Holds coupon_count, service_tel and service_url as strings. It is Serializable, so an instance
 * can be passed on whole.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class UserAssistInfoBean implements Serializable {
    private String coupon_count;
    private String service_tel;
    private String service_url;

    public String getCoupon_count() {
        return coupon_count;
    }

    public String getService_tel() {
        return service_tel;
    }

    public String getService_url() {
        return service_url;
    }
}
