/*
 * A read-only list of entries, each with a text string and an add_time string.
 */
package com.dorrilor.android.bean;

import java.util.List;

public class FragOrderStatusBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String text;
        private String add_time;

        public String getText() {
            return text;
        }

        public String getAdd_time() {
            return add_time;
        }
    }
}
