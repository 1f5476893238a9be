/*
 * The outer class has no members; only the nested Rows holds data.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActSetNearbyLocationBean {
    /**
     * Serializable, so a single row can be passed on.
     */
    public static class Rows implements Serializable {
        private String location_name;

        public String getLocation_name() {
            return location_name;
        }
    }
}
