/*
 * Holds the title, share texts, link, image, button title and share description for sharing a red
 * packet, all as Strings stored as given with no defaults and all printed by toString.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

/**
 * 红包分享
 *
 */
public class RedPackageBean implements Serializable {

    /**
     * title : 标题
     * share_title : 分享标题(分享到朋友圈的时候用，如果没有再使用店铺名字)
     * sub_title : 分享副标题(分享到朋友圈的时候使用，如果没有再使用description字段)
     * share_url : 分享链接
     * share_image_url : 分享图片
     * description : 描述
     */

    private String title;
    /**
     * As in ProductShareBean, the getters return raw values, so any fallback to title or
     * description has to happen in the caller.
     */
    private String share_title;
    /**
     * This field is named sub_title, not share_sub_title as in ProductShareBean, so code that
     * handles both beans must call the matching getter for each one.
     */
    private String sub_title;
    private String share_url;
    private String share_image_url;
    private String description;
    /**
     * share_btn_title and share_description fall outside the field list above; like the rest, they
     * are plain text and stay null if never set.
     */
    private String share_btn_title;
    private String share_description;

    public String getDescription() {
        return description;
    }

    public String getShare_btn_title() {
        return share_btn_title;
    }

    public String getShare_description() {
        return share_description;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShare_btn_title(String share_btn_title) {
        this.share_btn_title = share_btn_title;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all eight fields, with share_btn_title placed before the link and image fields,
        // which differs from the declaration order.
        return "RedPackageBean{" +
                "title='" + title + '\'' +
                ", share_title='" + share_title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", description='" + description + '\'' +
                ", share_btn_title='" + share_btn_title + '\'' +
                ", share_url='" + share_url + '\'' +
                ", share_image_url='" + share_image_url + '\'' +
                ", share_description='" + share_description + '\'' +
                '}';
    }
}
