/*
 * One page of rows with paging totals held as strings. A caller comparing pages must parse
 * total_page and page_size first.
 */
package com.dorrilor.android.bean;

import java.util.List;

public class ActMyBackMoneyBean {
    private String total_page;
    private String page_size;
    private String total_rows;
    /**
     * Null, not empty, when never filled.
     */
    private List<Rows> rows;

    public String getTotal_page() {
        return total_page;
    }

    public String getPage_size() {
        return page_size;
    }

    public String getTotal_rows() {
        return total_rows;
    }

    public List<Rows> getRows() {
        return rows;
    }

    /**
     * Each row carries store_name, community, status, money and order_id, all as strings with
     * getters only.
     */
    public static class Rows {
        private String store_name;
        private String community;
        private String status;
        private String money;
        private String order_id;

        public String getStore_name() {
            return store_name;
        }

        public String getCommunity() {
            return community;
        }

        public String getStatus() {
            return status;
        }

        public String getMoney() {
            return money;
        }

        public String getOrder_id() {
            return order_id;
        }
    }
}
