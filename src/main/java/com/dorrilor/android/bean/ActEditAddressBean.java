/*
 * A mutable address record with a setter for every field, but only id, name, mobile and
 * address_location have getters. It is Serializable, so a filled instance can be written with Java
 * serialization.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActEditAddressBean implements Serializable {
    private String id;
    /**
     * user_id, sex, address, lat and lon can be set but not read back through this class. They
     * still travel when the object is serialized.
     */
    private String user_id;
    private String name;
    private String mobile;
    private String sex;
    private String address;
    private String address_location;
    /**
     * Coordinates are strings, so a caller holding doubles must convert them before calling setLat
     * or setLon.
     */
    private String lat;
    private String lon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_location() {
        return address_location;
    }

    public void setAddress_location(String address_location) {
        this.address_location = address_location;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
