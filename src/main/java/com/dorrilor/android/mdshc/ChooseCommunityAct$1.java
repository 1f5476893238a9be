package com.dorrilor.android.mdshc;

import android.content.Intent;

import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.listener.MyOnItemPositionClickListener;

class ChooseCommunityAct$1 implements MyOnItemPositionClickListener {
	final ChooseCommunityAct activity;

	ChooseCommunityAct$1(ChooseCommunityAct paramChooseCommunityAct) {
		this.activity = paramChooseCommunityAct;
	}

	@Override
	public void onItemPositionClick(Object paramObject, int paramInt) {
		this.activity.selectedIndex = paramInt;
		this.activity.selectedCommunity = ((ChooseCommunityBean) paramObject);
		this.activity.fromMapSearch = true;
		Intent localIntent = new Intent();
		localIntent.putExtra("lat",
				String.valueOf(this.activity.latitude));
		localIntent.putExtra("lon",
				String.valueOf(this.activity.longitude));
		localIntent.putExtra("community",
				this.activity.selectedCommunity.getName());
		this.activity.setResult(-1, localIntent);
		this.activity.finish();
	}
}
