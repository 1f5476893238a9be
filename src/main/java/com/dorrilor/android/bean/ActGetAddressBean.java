/*
 * A list of saved addresses. The wrapper is not Serializable, but each Address is, so single
 * entries can be passed on while the list object cannot.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class ActGetAddressBean {
    private List<Address> rows;

    public List<Address> getRows() {
        return rows;
    }

    /**
     * This is also the address type embedded in ActCommitOrderMainBean, so changing its fields
     * changes that bean too.
     */
    public static class Address implements Serializable {
        private String address_id;
        private String name;
        private String mobile;
        private String sex;
        private String address;
        private String detail_address;
        private String community;
        /**
         * lat and lon are strings. Parse them before any numeric use, and guard against null.
         */
        private String lat;
        private String lon;

        public String getAddress_id() {
            return address_id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSex() {
            return sex;
        }

        public String getAddress() {
            return address;
        }

        public String getDetail_address() {
            return detail_address;
        }

        public String getCommunity() {
            return community;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
