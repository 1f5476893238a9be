package com.dorrilor.android.mdshc;

import com.dorrilor.android.bean.FragStoreCityMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

class ChooseCityAct$1 implements MyOnItemClickListener {
	final ChooseCityAct activity;

	ChooseCityAct$1(ChooseCityAct paramChooseCityAct) {
		this.activity = paramChooseCityAct;
	}

	@Override
	public void onItemClick(Object paramObject) {
		FragStoreCityMainBean.FragStoreCityBean localFragStoreCityBean = (FragStoreCityMainBean.FragStoreCityBean) paramObject;
		// A null item shows the not-open message. For any other item, selectCity still checks
		// is_disable.
		if (localFragStoreCityBean != null)
			this.activity.selectCity(localFragStoreCityBean);
		else
			this.activity.showToast("该城市暂未开通，请选择其他城市");
	}
}
