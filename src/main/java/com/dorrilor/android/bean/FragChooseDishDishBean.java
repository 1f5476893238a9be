/*
 * Describes one product with its display strings and nested content and activity entries. It also
 * holds mutable client-side state: a selected count and the gropPosition and sonPosition indexes.
 * Unlike most beans here it has setters, so code can build or adjust instances directly. The
 * nested entries are read-only.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragChooseDishDishBean implements Serializable {
    private String product_id;
    private String sort_id;
    private String title;
    private String price;
    private String original_price;
    /**
     * spec and num have getters only, so they can't be changed through this class.
     */
    private String spec;
    private String num;
    private String pic_url;
    private String big_pic_url;
    /**
     * max_buy_count is a string. Comparing it with the int count needs parsing, for example "3"
     * becomes 3.
     */
    private String max_buy_count;
    private String over_hint;
    /**
     * There is a setter but no getter, so the value can't be read back through this class. It is
     * still written when the object is serialized.
     */
    private String shopsid;
    /**
     * Public and also reachable through getCount and setCount. Both touch the same int, so a
     * direct bean.count++ is seen by getCount. A new instance starts at 0.
     */
    public int count;
    /**
     * Both positions default to 0, so an unset position reads the same as a real first index.
     */
    private int gropPosition;
    private int sonPosition;
    /**
     * Both lists are null until filled. Their element types are Serializable, so a bean serializes
     * together with them.
     */
    private List<Content> content;
    private List<Activity_Icon> activities;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSort_id() {
        return sort_id;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getSpec() {
        return spec;
    }

    public String getNum() {
        return num;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getBig_pic_url() {
        return big_pic_url;
    }

    public void setBig_pic_url(String big_pic_url) {
        this.big_pic_url = big_pic_url;
    }

    public String getMax_buy_count() {
        return max_buy_count;
    }

    public void setMax_buy_count(String max_buy_count) {
        this.max_buy_count = max_buy_count;
    }

    public String getOver_hint() {
        return over_hint;
    }

    public void setOver_hint(String over_hint) {
        this.over_hint = over_hint;
    }

    public void setShopsid(String shopsid) {
        this.shopsid = shopsid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGropPosition() {
        return gropPosition;
    }

    public void setGropPosition(int gropPosition) {
        this.gropPosition = gropPosition;
    }

    public int getSonPosition() {
        return sonPosition;
    }

    public void setSonPosition(int sonPosition) {
        this.sonPosition = sonPosition;
    }

    public List<Content> getContent() {
        return content;
    }

    public List<Activity_Icon> getActivities() {
        return activities;
    }

    public static class Content implements Serializable {
        private String title;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class Activity_Icon implements Serializable {
        private String pic_url;
        private String detail_pic_url;
        private String title;

        public String getPic_url() {
            return pic_url;
        }

        public String getDetail_pic_url() {
            return detail_pic_url;
        }

        public String getTitle() {
            return title;
        }
    }
}
