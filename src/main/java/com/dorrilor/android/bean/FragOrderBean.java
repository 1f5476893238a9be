/*
 * One page of order rows with paging totals. The page wrapper is not Serializable but each Order
 * is, so a single order can be passed on while the page cannot. Every value, counts and flags
 * included, is a string with a getter only.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragOrderBean {
    /**
     * Spelled total_pages here, whereas ActMyBackMoneyBean uses total_page for its page count.
     */
    private String total_pages;
    private String page_size;
    private String total_rows;
    private List<Order> rows;

    public String getTotal_pages() {
        return total_pages;
    }

    public String getPage_size() {
        return page_size;
    }

    public String getTotal_rows() {
        return total_rows;
    }

    public List<Order> getRows() {
        return rows;
    }

    public static class Order implements Serializable {
        /**
         * id and order_id are separate strings, and nothing in this class relates them.
         */
        private String id;
        private String order_id;
        private String acc_id;
        private String city;
        private String store_id;
        private String store_name;
        /**
         * status and order_status are independent fields, and no rule here ties one to the other.
         */
        private String status;
        private String order_status;
        private String order_title;
        /**
         * Unlike the single pic_url string in other beans, this is a list of strings. It is null
         * when never filled.
         */
        private List<String> pic_url;
        private String discount_money;
        private String refund_status_text;
        private String timediff;
        /**
         * The action button's type and title arrive as two independent strings.
         */
        private String action_btn_type;
        private String action_btn_title;
        private String pay_type;
        /**
         * is_comment and can_comment are separate string flags, each read as it stands.
         */
        private String is_comment;
        private String can_comment;

        public String getId() {
            return id;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getAcc_id() {
            return acc_id;
        }

        public String getCity() {
            return city;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getStatus() {
            return status;
        }

        public String getOrder_status() {
            return order_status;
        }

        public String getOrder_title() {
            return order_title;
        }

        public List<String> getPic_url() {
            return pic_url;
        }

        public String getDiscount_money() {
            return discount_money;
        }

        public String getRefund_status_text() {
            return refund_status_text;
        }

        public String getTimediff() {
            return timediff;
        }

        public String getAction_btn_type() {
            return action_btn_type;
        }

        public String getAction_btn_title() {
            return action_btn_title;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getIs_comment() {
            return is_comment;
        }

        public String getCan_comment() {
            return can_comment;
        }
    }
}
