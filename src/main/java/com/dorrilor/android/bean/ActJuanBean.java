/*
 * A read-only list of entries, each with value, expire_time, is_useful and info strings.
 */
package com.dorrilor.android.bean;

import java.util.List;

public class ActJuanBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String value;
        private String expire_time;
        /**
         * is_useful is a raw string, not a boolean.
         */
        private String is_useful;
        private String info;

        public String getValue() {
            return value;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getIs_useful() {
            return is_useful;
        }

        public String getInfo() {
            return info;
        }
    }
}
