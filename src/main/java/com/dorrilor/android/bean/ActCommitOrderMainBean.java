/*
 * A read-only data tree for one order summary: scalar text fields plus nested lists of items,
 * times, volumes, price rows and preferential entries. Every class in the tree implements
 * Serializable and has only getters. Values therefore enter through deserialization or reflection,
 * and the whole object can be written with Java serialization.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class ActCommitOrderMainBean implements Serializable {
    private String id;
    /**
     * Amounts, flags and the pay type are all strings. Callers must parse them and handle null
     * when a value was never set.
     */
    private String money;
    private String msg;
    private String store_name;
    private String alert_text;
    private String time_alert;
    private String is_need_show_alert;
    private String is_online_pay;
    private String support_pay_type;
    /**
     * This reuses the Address type of the address list. Address is Serializable, so embedding it
     * keeps this bean serializable.
     */
    private ActGetAddressBean.Address address;
    /**
     * A field that was never filled is null rather than an empty list, so check it before
     * iterating.
     */
    private List<Content> content;
    /**
     * The time list is wrapped, so one slot is reached as
     * getDistributiontime().getRows().get(i).getTime().
     */
    private Distributiontime distributiontime;
    /**
     * enablecount and rows are independent fields, and nothing here checks that the count matches
     * the number of rows.
     */
    private Volume volume;
    private Price_list price_list;
    private List<Support_preferential> support_preferential;

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getMsg() {
        return msg;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getAlert_text() {
        return alert_text;
    }

    public String getTime_alert() {
        return time_alert;
    }

    public String getIs_need_show_alert() {
        return is_need_show_alert;
    }

    public String getIs_online_pay() {
        return is_online_pay;
    }

    public String getSupport_pay_type() {
        return support_pay_type;
    }

    public ActGetAddressBean.Address getAddress() {
        return address;
    }

    public List<Content> getContent() {
        return content;
    }

    public Distributiontime getDistributiontime() {
        return distributiontime;
    }

    public Volume getVolume() {
        return volume;
    }

    public Price_list getPrice_list() {
        return price_list;
    }

    public List<Support_preferential> getSupport_preferential() {
        return support_preferential;
    }

    /**
     * One line item: price and count stay strings, and no line total is computed in this class.
     */
    public static class Content implements Serializable {
        private String title;
        private String price;
        private String count;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCount() {
            return count;
        }
    }

    public static class Distributiontime implements Serializable {
        private List<Time> rows;

        public List<Time> getRows() {
            return rows;
        }
    }

    public static class Time implements Serializable {
        private String time;

        public String getTime() {
            return time;
        }
    }

    public static class Volume implements Serializable {
        private String enablecount;
        private List<Volume_list> rows;

        public String getEnablecount() {
            return enablecount;
        }

        public List<Volume_list> getRows() {
            return rows;
        }
    }

    public static class Volume_list implements Serializable {
        private String id;
        private String title;
        private String value;
        private String expire_time;
        /**
         * is_disable is kept as the raw string, so callers decide how it is read.
         */
        private String is_disable;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getIs_disable() {
            return is_disable;
        }
    }

    /**
     * discount_money sits beside the item list, not inside any item.
     */
    public static class Price_list implements Serializable {
        private String discount_money;
        /**
         * Named row, singular, unlike rows in Volume and Distributiontime. Renaming it changes the
         * serialized form.
         */
        private List<Price_list_item> row;

        public String getDiscount_money() {
            return discount_money;
        }

        public List<Price_list_item> getRow() {
            return row;
        }
    }

    public static class Price_list_item implements Serializable {
        private String title;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Each entry pairs a title and icon address with a preferential_price string.
     */
    public static class Support_preferential implements Serializable {
        private String title;
        private String icon_image_url;
        private String preferential_price;

        public String getTitle() {
            return title;
        }

        public String getIcon_image_url() {
            return icon_image_url;
        }

        public String getPreferential_price() {
            return preferential_price;
        }
    }
}
