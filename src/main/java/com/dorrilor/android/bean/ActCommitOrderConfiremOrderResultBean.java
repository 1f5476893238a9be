/*
 * Holds an order result as string fields plus one nested VerifyCode object that carries a title
 * and a description. Values are only stored and returned: no method parses, checks or converts
 * them, so every field stays null until set. toString prints each string field in quotes and hands
 * verify_code to VerifyCode.toString, giving one nested line for logging.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActCommitOrderConfiremOrderResultBean implements Serializable {
    private String id;
    private String status;
    /**
     * The discount amount is kept as text, so any arithmetic needs the caller to parse it and to
     * handle null or non-numeric values.
     */
    private String discount_money;
    private String pay_type;
    /**
     * Stored as whatever text was set; no date or time format is enforced here.
     */
    private String update_time;
    private String notify_url;
    private String partner;
    private String seller_email;
    /**
     * Null when absent; toString then prints verify_code=null instead of a nested VerifyCode{...}
     * block.
     */
    private VerifyCode verify_code;

    public String getDiscount_money() {
        return discount_money;
    }

    public String getId() {
        return id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getPartner() {
        return partner;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getSeller_email() {
        return seller_email;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public VerifyCode getVerify_code() {
        return verify_code;
    }

    public void setDiscount_money(String discount_money) {
        this.discount_money = discount_money;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setSeller_email(String seller_email) {
        this.seller_email = seller_email;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setVerify_code(VerifyCode verify_code) {
        this.verify_code = verify_code;
    }

    @Override
    public String toString() {
        return "ActCommitOrderConfiremOrderResultBean{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", discount_money='" + discount_money + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", update_time='" + update_time + '\'' +
                ", notify_url='" + notify_url + '\'' +
                ", partner='" + partner + '\'' +
                ", seller_email='" + seller_email + '\'' +
                ", verify_code=" + verify_code +
                '}';
    }

    /**
     * As a non-static inner class, each VerifyCode keeps a hidden reference to an enclosing
     * ActCommitOrderConfiremOrderResultBean, so it can only be created through one, and
     * serializing it also writes that enclosing bean.
     */
    public class VerifyCode implements Serializable {
        private String title;
        private String description;

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "VerifyCode{" +
                    "title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

}
