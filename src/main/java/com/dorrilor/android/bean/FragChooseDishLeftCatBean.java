/*
 * A product category with its sort_id, sort_name and child products. FragChooseDishDishBean is
 * Serializable too, so the whole category can be written with Java serialization.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragChooseDishLeftCatBean implements Serializable {
    private String sort_id;
    private String sort_name;
    private List<FragChooseDishDishBean> child;

    public String getSort_id() {
        return sort_id;
    }

    public String getSort_name() {
        return sort_name;
    }

    public List<FragChooseDishDishBean> getChild() {
        return child;
    }
}
