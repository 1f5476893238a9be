/*
 * Holds a product detail view: store, title and category strings, the same price limit and
 * shipping strings as FragChooseDishLeftCatFatherBean, one ProductDetail and a list of
 * ProductDetail rows. All fields are plain strings or references, null until set, with no parsing
 * or checks.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragProductDetailBean implements Serializable {
    private String store_name;
    private String title;
    private String sort_name;
    private String sort_id;
    /**
     * Money values stay as text; callers must parse them and cope with null or non-numeric
     * strings.
     */
    private String limit_price;
    private String shipping_money_des;
    private String shipping_conditions_money;
    /**
     * detail and rows share the ProductDetail type: one is a single item, the other a list, and
     * either may be null.
     */
    private ProductDetail detail;
    private List<ProductDetail> rows;

    public ProductDetail getDetail() {
        return detail;
    }

    public String getLimit_price() {
        return limit_price;
    }

    public List<ProductDetail> getRows() {
        return rows;
    }

    public String getShipping_conditions_money() {
        return shipping_conditions_money;
    }

    public String getShipping_money_des() {
        return shipping_money_des;
    }

    public String getSort_id() {
        return sort_id;
    }

    public String getSort_name() {
        return sort_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail(ProductDetail detail) {
        this.detail = detail;
    }

    public void setLimit_price(String limit_price) {
        this.limit_price = limit_price;
    }

    public void setRows(List<ProductDetail> rows) {
        this.rows = rows;
    }

    public void setShipping_conditions_money(String shipping_conditions_money) {
        this.shipping_conditions_money = shipping_conditions_money;
    }

    public void setShipping_money_des(String shipping_money_des) {
        this.shipping_money_des = shipping_money_des;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }

    public void setSort_name(String sort_name) {
        this.sort_name = sort_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints every field except title, so title values do not appear in the logged output of this
     * bean.
     */
    @Override
    public String toString() {
        return "FragProductDetailBean{" +
                "store_name='" + store_name + '\'' +
                ", sort_name='" + sort_name + '\'' +
                ", sort_id='" + sort_id + '\'' +
                ", limit_price='" + limit_price + '\'' +
                ", shipping_money_des='" + shipping_money_des + '\'' +
                ", shipping_conditions_money='" + shipping_conditions_money + '\'' +
                ", detail=" + detail +
                ", rows=" + rows +
                '}';
    }
}
