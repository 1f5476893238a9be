/*
 * Wraps a single ActCommitOrderMainBean.Price_list value in a Serializable holder with a plain
 * getter and setter; the value starts as null.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;

public class ActCommitOrderPriceListBean implements Serializable {
    private ActCommitOrderMainBean.Price_list price_list;

    public ActCommitOrderMainBean.Price_list getPrice_list() {
        return price_list;
    }

    public void setPrice_list(ActCommitOrderMainBean.Price_list price_list) {
        this.price_list = price_list;
    }
}
