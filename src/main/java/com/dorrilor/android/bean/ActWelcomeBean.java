/*
 * Stores an id, a picture URL and an enabled flag as three strings, each null until set, with a
 * toString that prints all three in quotes.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActWelcomeBean implements Serializable {
    private String id;
    private String pic_url;
    /**
     * Kept as text rather than a boolean, so callers compare its string value; no default is
     * applied.
     */
    private String is_enabled;

    public String getId() {
        return id;
    }

    public String getIs_enabled() {
        return is_enabled;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_enabled(String is_enabled) {
        this.is_enabled = is_enabled;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    @Override
    public String toString() {
        return "ActWelcomeBean{" +
                "id='" + id + '\'' +
                ", pic_url='" + pic_url + '\'' +
                ", is_enabled='" + is_enabled + '\'' +
                '}';
    }
}
