/*
 * Read-only store information: name, picture, address, phone list, grade, service time, limit
 * price, hours and activity entries. Numbers such as avg_grade and limit_price are strings and
 * must be parsed before any arithmetic.
 */
package com.dorrilor.android.bean;

import java.util.List;

public class FragStoreDetailStoreInfoBean {
    private String store_name;
    private String pic_url;
    private String address;
    /**
     * tel_list is one string, not a list, so any splitting happens outside this class.
     */
    private String tel_list;
    private String avg_grade;
    private String avg_service_time;
    private String limit_price;
    private String business_hours;
    /**
     * Null when never filled. Each entry carries an icon_url and a title.
     */
    private List<Activity> activity_info;

    public String getStore_name() {
        return store_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getAddress() {
        return address;
    }

    public String getTel_list() {
        return tel_list;
    }

    public String getAvg_grade() {
        return avg_grade;
    }

    public String getAvg_service_time() {
        return avg_service_time;
    }

    public String getLimit_price() {
        return limit_price;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public List<Activity> getActivity_info() {
        return activity_info;
    }

    public static class Activity {
        private String icon_url;
        private String title;

        public String getIcon_url() {
            return icon_url;
        }

        public String getTitle() {
            return title;
        }
    }
}
