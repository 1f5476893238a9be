package com.dorrilor.android.listener;

import android.view.View;

/**
 * item监听器
 */
public interface MyOnItemClickListener4 {
    /**
     * Position comes first here; object still needs a cast by the implementer.
     */
    void onItemClick(int position, View view, Object object);

}
