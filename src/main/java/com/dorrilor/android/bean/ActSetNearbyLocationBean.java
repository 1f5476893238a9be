package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class ActSetNearbyLocationBean {
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows implements Serializable {
        private String location_name;

        public String getLocation_name() {
            return location_name;
        }
    }
}
