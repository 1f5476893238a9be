/*
 * Holds one product's details as nineteen String fields, each with a matching getter and setter
 * and each printed by toString. Nothing is parsed, checked or defaulted: prices, counts and flags
 * stay as text, and any field never set is null. Every field is a String, so serializing an
 * instance writes no other objects of this program.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

/**
 *   产品详情bean
 *
 */
public class ProductDetail implements Serializable {
    private String product_id;
    private String spec;
    private String goods_id;
    private String type;
    private String pic_url;
    /**
     * This is a third picture field alongside pic_url and big_pic_url, and nothing in this class
     * chooses between them, so the caller decides which one to use.
     */
    private String custom_pic_url;
    private String title;
    /**
     * price and original_price are both text. Parse them before comparing, since as strings "10.0"
     * sorts before "9.0".
     */
    private String price;
    private String status;
    private String sort_name;
    private String order_num;
    private String sort_id;
    private String online;
    /**
     * num and max_buy_count are text as well. A limit check, such as num 3 against max_buy_count
     * 2, needs Integer.parseInt on both, which throws on a null or empty value.
     */
    private String num;
    private String store_id;
    private String big_pic_url;
    private String original_price;
    private String max_buy_count;
    private String over_hint;

    public String getProduct_id() {
        return product_id;
    }

    public String getSpec() {
        return spec;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getType() {
        return type;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getCustom_pic_url() {
        return custom_pic_url;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getSort_name() {
        return sort_name;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getSort_id() {
        return sort_id;
    }

    public String getOnline() {
        return online;
    }

    public String getNum() {
        return num;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getBig_pic_url() {
        return big_pic_url;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getMax_buy_count() {
        return max_buy_count;
    }

    public String getOver_hint() {
        return over_hint;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setCustom_pic_url(String custom_pic_url) {
        this.custom_pic_url = custom_pic_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSort_name(String sort_name) {
        this.sort_name = sort_name;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setBig_pic_url(String big_pic_url) {
        this.big_pic_url = big_pic_url;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public void setMax_buy_count(String max_buy_count) {
        this.max_buy_count = max_buy_count;
    }

    public void setOver_hint(String over_hint) {
        this.over_hint = over_hint;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields in declaration order; an unset field appears as 'null' inside
        // the quotes, because string concatenation turns null into that text.
        return "ProductDetail{" +
                "product_id='" + product_id + '\'' +
                ", spec='" + spec + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", type='" + type + '\'' +
                ", pic_url='" + pic_url + '\'' +
                ", custom_pic_url='" + custom_pic_url + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", status='" + status + '\'' +
                ", sort_name='" + sort_name + '\'' +
                ", order_num='" + order_num + '\'' +
                ", sort_id='" + sort_id + '\'' +
                ", online='" + online + '\'' +
                ", num='" + num + '\'' +
                ", store_id='" + store_id + '\'' +
                ", big_pic_url='" + big_pic_url + '\'' +
                ", original_price='" + original_price + '\'' +
                ", max_buy_count='" + max_buy_count + '\'' +
                ", over_hint='" + over_hint + '\'' +
                '}';
    }
}
