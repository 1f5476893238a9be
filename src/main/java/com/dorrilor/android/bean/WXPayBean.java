/*
 * Payment parameters read as strings: appid, partnerid, prepayid, noncestr, timestamp and sign.
 * There is also a nested verify_code of the VerifyCode type declared in
 * ActCommitOrderConfiremOrderResultBean.
 */
package com.dorrilor.android.bean;

public class WXPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * timestamp is a string, so it is passed on as-is without numeric conversion here.
     */
    private String timestamp;
    private String sign;
    private ActCommitOrderConfiremOrderResultBean.VerifyCode verify_code;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public ActCommitOrderConfiremOrderResultBean.VerifyCode getVerify_code() {
        return verify_code;
    }
}
