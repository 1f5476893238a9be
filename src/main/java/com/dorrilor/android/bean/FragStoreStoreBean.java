/*
 * Holds the home-page store listing response as a tree of plain data holders. The outer object
 * carries paging counts, banner images, activity buttons, a hot-product block, a main-activity
 * block and the page of store rows, and each nested type holds one level of that tree. Every value
 * is kept exactly as set, as a String, a list or a nested holder, with no parsing, checks or
 * defaults. Unset fields therefore stay null, and numbers such as prices or page counts must be
 * parsed by the caller. The nested types are non-static inner classes, so each instance is tied to
 * an enclosing FragStoreStoreBean and must be created through one, and their toString methods
 * chain into one another to dump most of the tree.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页商家列表
 *
 */
public class FragStoreStoreBean implements Serializable {

    /**
     * The paging counts are stored as text, so a caller comparing page numbers must parse them
     * first; Integer.parseInt throws on a null or non-numeric value.
     */
    private String total_pages;
    private String page_size;
    private String total_rows;

    /**
     * ActivityBtnBean has no toString of its own, and this list is left out of the outer toString,
     * so button data never appears in the dump.
     */
    private List<ActivityBtnBean> activity_btns;

    /**
     * This block has its own list of HotProduct rows and its own link, separate from the store
     * rows held in rows.
     */
    private HotProductData hot_product;

    private HomeActivityData main_activity;

    /**
     * Each banner entry carries a link and also city, account, product and store ids, plus type
     * and type_number, all as text.
     */
    private List<ImageBean> images;

    /**
     * Each Store also carries two boolean fields that are set on their own, apart from its string
     * fields.
     */
    private List<Store> rows;

    /**
     * Getters return the stored list itself, not a copy, so any change a caller makes to the
     * returned list changes this bean.
     */
    public List<ActivityBtnBean> getActivity_btns() {
        return activity_btns;
    }

    public HotProductData getHot_product() {
        return hot_product;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public HomeActivityData getMain_activity() {
        return main_activity;
    }

    public String getPage_size() {
        return page_size;
    }

    public List<Store> getRows() {
        return rows;
    }

    public String getTotal_pages() {
        return total_pages;
    }

    public String getTotal_rows() {
        return total_rows;
    }

    /**
     * Setters keep the reference they are given: later changes to that list show through here, and
     * a null argument is stored as null.
     */
    public void setActivity_btns(List<ActivityBtnBean> activity_btns) {
        this.activity_btns = activity_btns;
    }

    public void setHot_product(HotProductData hot_product) {
        this.hot_product = hot_product;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public void setMain_activity(HomeActivityData main_activity) {
        this.main_activity = main_activity;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public void setRows(List<Store> rows) {
        this.rows = rows;
    }

    public void setTotal_pages(String total_pages) {
        this.total_pages = total_pages;
    }

    public void setTotal_rows(String total_rows) {
        this.total_rows = total_rows;
    }

    /**
     * As a non-static inner class, an ImageBean keeps a hidden reference to its enclosing
     * FragStoreStoreBean, and serializing the entry writes that enclosing object too.
     */
    public class ImageBean implements Serializable {
        private String city;
        private String acc_id;
        private String pic_url;
        private String product_id;
        private String link;
        private String title;
        private String id;
        private String store_id;
        private String type_number;
        private String type;

        public String getCity() {
            return city;
        }

        public String getAcc_id() {
            return acc_id;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getType_number() {
            return type_number;
        }

        public String getType() {
            return type;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setAcc_id(String acc_id) {
            this.acc_id = acc_id;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setType_number(String type_number) {
            this.type_number = type_number;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Only id, pic_url, link, type and title are printed; city, acc_id, product_id,
            // store_id and type_number do not appear, so read them through the getters when
            // checking an entry.
            return "ImageBean{" +
                    "id='" + id + '\'' +
                    ", pic_url='" + pic_url + '\'' +
                    ", link='" + link + '\'' +
                    ", type='" + type + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    /**
     * The block pairs one hot_product_more_url with the whole rows list, not one link per product.
     */
    public class HotProductData implements Serializable {
        private String hot_product_more_url;

        private List<HotProduct> rows;

        public String getHot_product_more_url() {
            return hot_product_more_url;
        }

        public List<HotProduct> getRows() {
            return rows;
        }

        public void setHot_product_more_url(String hot_product_more_url) {
            this.hot_product_more_url = hot_product_more_url;
        }

        public void setRows(List<HotProduct> rows) {
            this.rows = rows;
        }

        @Override
        public String toString() {
            // Printing rows runs each HotProduct's toString through the list's own toString, so
            // this line lists every field of every product; a null list prints as null.
            return "HotProductData{" +
                    "rows=" + rows +
                    ", hot_product_more_url='" + hot_product_more_url + '\'' +
                    '}';
        }
    }

    /**
     * The block has a single id and a list of ActivityList entries.
     */
    public class HomeActivityData implements Serializable {
        private String id;

        private List<ActivityList> rows;

        public String getId() {
            return id;
        }

        public List<ActivityList> getRows() {
            return rows;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRows(List<ActivityList> rows) {
            this.rows = rows;
        }

        @Override
        public String toString() {
            return "HomeActivityData{" +
                    "id='" + id + '\'' +
                    ", rows=" + rows +
                    '}';
        }
    }

    /**
     * Besides pic_url and h5_url, each entry keeps city, account, product, store and type_number
     * values, all as text.
     */
    public class ActivityList implements Serializable {
        private String pic_url;
        private String h5_url;
        private String acc_id;
        private String city;
        private String product_id;
        private String store_id;
        private String type_number;

        public String getAcc_id() {
            return acc_id;
        }

        public String getCity() {
            return city;
        }

        public String getH5_url() {
            return h5_url;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getType_number() {
            return type_number;
        }

        public void setAcc_id(String acc_id) {
            this.acc_id = acc_id;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setType_number(String type_number) {
            this.type_number = type_number;
        }

        @Override
        public String toString() {
            // Only pic_url and h5_url are printed; the five id-like fields are omitted.
            return "ActivityList{" +
                    "pic_url='" + pic_url + '\'' +
                    ", h5_url='" + h5_url + '\'' +
                    '}';
        }
    }

    /**
     * now_price and old_price are kept as text. Compared as strings, "10" sorts before "9", so
     * parse both before comparing them or doing arithmetic.
     */
    public class HotProduct implements Serializable {
        private String pic_url;
        private String title;
        private String now_price;
        private String old_price;
        private String store_id;
        private String sort_id;
        private String show_icon_type;
        private String products_id;
        private String big_pic_url;
        private String icon_url;

        public String getBig_pic_url() {
            return big_pic_url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getNow_price() {
            return now_price;
        }

        public String getOld_price() {
            return old_price;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getProducts_id() {
            return products_id;
        }

        public String getShow_icon_type() {
            return show_icon_type;
        }

        public String getSort_id() {
            return sort_id;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getTitle() {
            return title;
        }

        public void setBig_pic_url(String big_pic_url) {
            this.big_pic_url = big_pic_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setNow_price(String now_price) {
            this.now_price = now_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setProducts_id(String products_id) {
            this.products_id = products_id;
        }

        public void setShow_icon_type(String show_icon_type) {
            this.show_icon_type = show_icon_type;
        }

        public void setSort_id(String sort_id) {
            this.sort_id = sort_id;
        }

        public void setStore_id(String store_id) {
            this.store_id = store_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // Prints all ten fields in the same order they are declared.
            return "HotProduct{" +
                    "pic_url='" + pic_url + '\'' +
                    ", title='" + title + '\'' +
                    ", now_price='" + now_price + '\'' +
                    ", old_price='" + old_price + '\'' +
                    ", store_id='" + store_id + '\'' +
                    ", sort_id='" + sort_id + '\'' +
                    ", show_icon_type='" + show_icon_type + '\'' +
                    ", products_id='" + products_id + '\'' +
                    ", big_pic_url='" + big_pic_url + '\'' +
                    ", icon_url='" + icon_url + '\'' +
                    '}';

        }
    }

    /**
     * Apart from the two booleans, every field is a String, a list of Strings or a nested
     * FavourableActivity. That includes fields named like flags, such as is_online_order and
     * is_disable, so any check on them compares text, not a boolean.
     */
    public class Store implements Serializable{
        private String id;
        private String delivery_time;
        private String is_online_order;
        private String shipping_money;
        private String business_hours;
        private String limit_price;
        private String sort_name;
        private String rank;
        private String booking_time;
        private String order_num;
        private String pic_url;
        private String distance;
        private String is_can_neworder;
        private String store_name;
        private String is_disable;
        private String tip;
        private String is_ontime;
        private String pay_type;
        private List<String> icon_url;
        private FavourableActivity activity;
        private boolean isTitleLayout;//是否需要显示标题布局
        /**
         * Both booleans start as false and change only through setTitleLayout and setClickable.
         * The getters use the is prefix, so the pairs are isTitleLayout with setTitleLayout and
         * isClickable with setClickable.
         */
        private boolean isClickable;

        public FavourableActivity getActivity() {
            return activity;
        }

        public String getBooking_time() {
            return booking_time;
        }

        public String getBusiness_hours() {
            return business_hours;
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public String getDistance() {
            return distance;
        }

        public List<String> getIcon_url() {
            return icon_url;
        }

        public String getId() {
            return id;
        }

        public String getIs_can_neworder() {
            return is_can_neworder;
        }

        public String getIs_disable() {
            return is_disable;
        }

        public String getIs_online_order() {
            return is_online_order;
        }

        public String getIs_ontime() {
            return is_ontime;
        }

        public String getLimit_price() {
            return limit_price;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getRank() {
            return rank;
        }

        public String getShipping_money() {
            return shipping_money;
        }

        public String getSort_name() {
            return sort_name;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getTip() {
            return tip;
        }

        public boolean isClickable() {
            return isClickable;
        }

        public boolean isTitleLayout() {
            return isTitleLayout;
        }

        public void setActivity(FavourableActivity activity) {
            this.activity = activity;
        }

        public void setBooking_time(String booking_time) {
            this.booking_time = booking_time;
        }

        public void setBusiness_hours(String business_hours) {
            this.business_hours = business_hours;
        }

        /**
         * The parameter has the same name as the field, so this.isClickable is what makes the
         * assignment reach the field instead of the parameter.
         */
        public void setClickable(boolean isClickable) {
            this.isClickable = isClickable;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setIcon_url(List<String> icon_url) {
            this.icon_url = icon_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_can_neworder(String is_can_neworder) {
            this.is_can_neworder = is_can_neworder;
        }

        public void setIs_disable(String is_disable) {
            this.is_disable = is_disable;
        }

        public void setIs_online_order(String is_online_order) {
            this.is_online_order = is_online_order;
        }

        public void setIs_ontime(String is_ontime) {
            this.is_ontime = is_ontime;
        }

        public void setLimit_price(String limit_price) {
            this.limit_price = limit_price;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setShipping_money(String shipping_money) {
            this.shipping_money = shipping_money;
        }

        public void setSort_name(String sort_name) {
            this.sort_name = sort_name;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setTitleLayout(boolean isTitleLayout) {
            this.isTitleLayout = isTitleLayout;
        }

        @Override
        public String toString() {
            // Prints all twenty-two fields, in an order that differs from the declaration order.
            // The nested activity is printed through FavourableActivity.toString, which in turn
            // prints each FavourableList entry.
            return "Store{" +
                    "id='" + id + '\'' +
                    ", is_online_order='" + is_online_order + '\'' +
                    ", is_ontime='" + is_ontime + '\'' +
                    ", store_name='" + store_name + '\'' +
                    ", sort_name='" + sort_name + '\'' +
                    ", limit_price='" + limit_price + '\'' +
                    ", pic_url='" + pic_url + '\'' +
                    ", pay_type='" + pay_type + '\'' +
                    ", rank='" + rank + '\'' +
                    ", distance='" + distance + '\'' +
                    ", delivery_time='" + delivery_time + '\'' +
                    ", order_num='" + order_num + '\'' +
                    ", business_hours='" + business_hours + '\'' +
                    ", is_disable='" + is_disable + '\'' +
                    ", tip='" + tip + '\'' +
                    ", is_can_neworder='" + is_can_neworder + '\'' +
                    ", booking_time='" + booking_time + '\'' +
                    ", activity=" + activity +
                    ", isTitleLayout=" + isTitleLayout +
                    ", isClickable=" + isClickable +
                    ", shipping_money='" + shipping_money + '\'' +
                    ", icon_url=" + icon_url +
                    '}';
        }
    }

    /**
     * The offer block attached to a Store holds one title and a list of FavourableList lines.
     */
    public class FavourableActivity implements Serializable {
        private String title;
        /**
         * pic_url :
         * description :满20元减3元
         */
        private List<FavourableList> content;

        public List<FavourableList> getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(List<FavourableList> content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            // content prints through each FavourableList.toString, so a store's full offer text
            // shows up inside Store.toString.
            return "FavourableActivity{" +
                    "title='" + title + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    /**
     * The description is kept as free text; no amounts are parsed out of it here.
     */
    public class FavourableList implements Serializable {
        private String pic_url;
        private String description;

        public String getDescription() {
            return description;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        @Override
        public String toString() {
            return "FavourableList{" +
                    "pic_url='" + pic_url + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * There is no toString override, so printing a button gives the default class name and hash
     * code instead of its fields.
     */
    public class ActivityBtnBean implements Serializable {
        private String link;
        private String pic_url;
        private String title;

        public String getLink() {
            return link;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getTitle() {
            return title;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    @Override
    public String toString() {
        // Prints the paging counts, images, rows, hot_product and main_activity, each through its
        // own toString; activity_btns is not included. Because rows expands every Store together
        // with its offers, the output can be long for a full page.
        return "FragStoreStoreBean{" +
                "total_pages='" + total_pages + '\'' +
                ", page_size='" + page_size + '\'' +
                ", total_rows='" + total_rows + '\'' +
                ", images=" + images +
                ", rows=" + rows +
                ", hot_product=" + hot_product +
                ", main_activity=" + main_activity +
                '}';
    }
}
