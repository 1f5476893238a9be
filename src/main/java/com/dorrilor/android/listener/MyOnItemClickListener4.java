package com.dorrilor.android.listener;

import android.view.View;

/**
 * item监听器
 */
public interface MyOnItemClickListener4 {
    /**
     * viewType is the action code; object still needs a cast by the implementer.
     */
    void onItemClick(int viewType, View view, Object object);

}
