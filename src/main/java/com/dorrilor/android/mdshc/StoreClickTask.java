package com.dorrilor.android.mdshc;

import android.content.Intent;

import com.dorrilor.android.bean.FragStoreStoreBean;

/**
 * Run on the main thread for a store tapped in FullReduceAct's page: opens the home store whose
 * picture is the tapped one, or the main screen when none matches.
 */
public class StoreClickTask implements Runnable {

	private FullReduceAct activity;
	private String storeImageUrl;

	public StoreClickTask(FullReduceAct activity, String storeImageUrl) {
		this.activity = activity;
		this.storeImageUrl = storeImageUrl;
	}

	@Override
	public void run() {
		for (FragStoreStoreBean.Store store : activity.stores) {
			if (storeImageUrl.equals(store.getPic_url())) {
				Intent intent = new Intent(activity, StoreDetailAct.class);
				intent.putExtra("store_id", store.getId());
				intent.putExtra("store_name", store.getStore_name());
				intent.putExtra("limit_price", store.getLimit_price());
				intent.putExtra("is_disable", store.getIs_disable());
				intent.putExtra("pay_type", store.getPay_type());
				intent.putExtra("is_can_neworder", store.getIs_can_neworder());
				intent.putExtra("booking_time", store.getBooking_time());
				activity.startActivity(intent);
				return;
			}
		}
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
}
