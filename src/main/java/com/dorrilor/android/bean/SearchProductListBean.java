package com.dorrilor.android.bean;

import java.util.ArrayList;

/**
 * data of the product search reply: the products found.
 */
public class SearchProductListBean {
    private ArrayList<SearchProductBean> rows;

    public ArrayList<SearchProductBean> getRows() {
        return rows;
    }
}
