/*
 * Holds the titles, link, image, description and share-type list used when sharing, each stored as
 * given with no defaults and all printed by toString.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class ProductShareBean implements Serializable {

    /**
     * title : 店铺名字
     * share_title : 分享标题(分享到朋友圈的时候用，如果没有再使用店铺名字)
     * share_sub_title : 分享副标题(分享到朋友圈的时候使用，如果没有再使用description字段)
     * share_url : 分享链接(和h5的点击链接一致)
     * share_image_url : 分享图片
     * description : 店铺详情
     * share_types : ["weixin_fri","weixin_grp","copy_link"]
     */
    private String title;
    /**
     * The getters return raw values only. The fallback to title or description described above is
     * not applied here, so the caller must do it when a share field is null or empty.
     */
    private String share_title;
    private String share_sub_title;
    private String share_url;
    private String share_image_url;
    private String description;
    /**
     * The getter returns the stored list itself, so removing an entry through it changes the bean;
     * a null list stays null.
     */
    private List<String> share_types;

    public String getDescription() {
        return description;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public String getShare_sub_title() {
        return share_sub_title;
    }

    public String getShare_title() {
        return share_title;
    }

    public List<String> getShare_types() {
        return share_types;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public void setShare_sub_title(String share_sub_title) {
        this.share_sub_title = share_sub_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setShare_types(List<String> share_types) {
        this.share_types = share_types;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints all seven fields, with share_types shown through the list's own toString.
        return "ProductShareBean{" +
                "title='" + title + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_sub_title='" + share_sub_title + '\'' +
                ", share_url='" + share_url + '\'' +
                ", share_image_url='" + share_image_url + '\'' +
                ", description='" + description + '\'' +
                ", share_types=" + share_types +
                '}';
    }
}
