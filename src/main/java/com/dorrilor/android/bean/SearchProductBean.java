/*
 * One product search hit: id, name and price strings plus a nested store. Neither class is
 * Serializable.
 */
package com.dorrilor.android.bean;

public class SearchProductBean {
    private String product_id;
    private String product_name;
    private String price;
    /**
     * A null store means getStore().getStore_name() throws, so check it before chaining.
     */
    private SearchProductStoreBean store;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public SearchProductStoreBean getStore() {
        return store;
    }

    public static class SearchProductStoreBean {
        private String store_id;
        private String store_name;
        /**
         * is_disable is a raw string, not a boolean.
         */
        private String is_disable;

        public String getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getIs_disable() {
            return is_disable;
        }
    }
}
