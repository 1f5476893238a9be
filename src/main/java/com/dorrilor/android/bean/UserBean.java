/*
 * A serializable user record with a getter and setter for each of id, login_name, nick_name,
 * head_img_url and mobile.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

/**
 * There are no checks in the setters, so null or empty values are stored as given.
 */
public class UserBean implements Serializable {
    private String id;
    private String login_name;
    private String nick_name;
    private String head_img_url;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getHead_img_url() {
        return head_img_url;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
