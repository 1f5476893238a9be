/*
 * A location record that can be serialized and partly edited. location_id, location_name, city,
 * city_name and addTime have setters, while district_name and distance can only be read.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActSetLocationVillageBean implements Serializable {
    private String location_id;
    private String location_name;
    private String city;
    private String city_name;
    private String district_name;
    /**
     * distance is a string, so sorting by it needs parsing; for example "10" sorts before "9" as
     * text.
     */
    private String distance;
    /**
     * addTime is camel-cased, unlike the snake_case names of the other fields.
     */
    private String addTime;

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
