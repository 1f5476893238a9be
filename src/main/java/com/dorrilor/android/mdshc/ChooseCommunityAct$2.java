package com.dorrilor.android.mdshc;

import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.listener.MyOnItemPositionClickListener;

class ChooseCommunityAct$2 implements MyOnItemPositionClickListener {
	final ChooseCommunityAct activity;

	ChooseCommunityAct$2(ChooseCommunityAct paramChooseCommunityAct) {
		this.activity = paramChooseCommunityAct;
	}

	@Override
	public void onItemPositionClick(Object paramObject, int paramInt) {
		this.activity.selectedIndex = paramInt;
		this.activity.selectedCommunity = ((ChooseCommunityBean) paramObject);
		this.activity.fromMapSearch = false;
		this.activity.searchPoi(this.activity.selectedCommunity);
	}
}
