package com.dorrilor.android.mdshc;

import com.dorrilor.android.listener.MyOnItemClickListener;

/**
 * Item listener for MyJuanActivity's coupon list; coupons have no action on tap.
 */
public class VolumeEmptyListener implements MyOnItemClickListener {

	public VolumeEmptyListener(MyJuanActivity activity) {
	}

	@Override
	public void onItemClick(Object object) {

	}
}
