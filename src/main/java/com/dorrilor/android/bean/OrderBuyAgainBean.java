/*
 * Holds a goods list as rows, each pairing a count with the product it refers to. All values are
 * stored as text exactly as set, with no parsing or checks, and unset fields stay null. GoodsRows
 * and ProductBean are non-static inner classes: each needs an enclosing OrderBuyAgainBean to be
 * created, and serializing one also writes that enclosing object. The toString methods chain from
 * the outer list down to every product field.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 再来一单的商品数据返回的json解析bean
 *
 */
public class OrderBuyAgainBean implements Serializable {

    /**
     * The getter and setter share this list reference directly, so editing the returned list edits
     * the bean.
     */
    private List<GoodsRows> rows;

    public List<GoodsRows> getRows() {
        return rows;
    }

    public void setRows(List<GoodsRows> rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        // Each GoodsRows prints through its own toString, which prints its ProductBean, so one
        // call dumps every product in the list.
        return "OrderBuyAgainBean{" +
                "rows=" + rows +
                '}';
    }


    /**
     * count is text, as is the product's price. To get a line total, parse both: count "2" with
     * price "552.0" gives 1104.0 via Integer.parseInt and Double.parseDouble, and either parse
     * throws on null or malformed text.
     */
    public class GoodsRows implements Serializable {
        private String count;
        private ProductBean product;

        public String getCount() {
            return count;
        }

        public ProductBean getProduct() {
            return product;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setProduct(ProductBean product) {
            this.product = product;
        }

        @Override
        public String toString() {
            return "GoodsRows{" +
                    "count='" + count + '\'' +
                    ", product=" + product +
                    '}';
        }
    }


    public class ProductBean implements Serializable {
        /**
         * pic_url :
         * sort_id : 0
         * type : product
         * store_id : 58182
         * title : 测试1当前金额
         * top_sort_name : 基础分类
         * sort_name : 基础子分类
         * top_sort_id : 0
         * goods_id : 58560
         * price : 552.0
         * product_id : 1503391
         * online : Y
         * status : open
         */
        private String pic_url;
        /**
         * All thirteen product fields are Strings, including the ids, price, online and status, so
         * callers compare or parse text.
         */
        private String sort_id;
        private String type;
        private String store_id;
        private String title;
        private String top_sort_name;
        private String sort_name;
        private String top_sort_id;
        private String goods_id;
        private String price;
        private String product_id;
        private String online;
        private String status;

        public String getGoods_id() {
            return goods_id;
        }

        public String getOnline() {
            return online;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getPrice() {
            return price;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getSort_id() {
            return sort_id;
        }

        public String getSort_name() {
            return sort_name;
        }

        public String getStatus() {
            return status;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTop_sort_id() {
            return top_sort_id;
        }

        public String getTop_sort_name() {
            return top_sort_name;
        }

        public String getType() {
            return type;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setSort_id(String sort_id) {
            this.sort_id = sort_id;
        }

        public void setSort_name(String sort_name) {
            this.sort_name = sort_name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTop_sort_id(String top_sort_id) {
            this.top_sort_id = top_sort_id;
        }

        public void setTop_sort_name(String top_sort_name) {
            this.top_sort_name = top_sort_name;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Prints all thirteen fields, ids first, in an order that differs from the declaration
            // order.
            return "ProductBean{" +
                    "product_id='" + product_id + '\'' +
                    ", goods_id='" + goods_id + '\'' +
                    ", type='" + type + '\'' +
                    ", title='" + title + '\'' +
                    ", pic_url='" + pic_url + '\'' +
                    ", price='" + price + '\'' +
                    ", online='" + online + '\'' +
                    ", status='" + status + '\'' +
                    ", sort_id='" + sort_id + '\'' +
                    ", sort_name='" + sort_name + '\'' +
                    ", top_sort_id='" + top_sort_id + '\'' +
                    ", top_sort_name='" + top_sort_name + '\'' +
                    ", store_id='" + store_id + '\'' +
                    '}';
        }
    }

}
