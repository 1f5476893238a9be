package com.dorrilor.android.mdshc;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.dorrilor.android.bean.ChooseCommunityBean;

import java.util.ArrayList;
import java.util.List;

class ChooseCommunityAct$3$1 implements Inputtips.InputtipsListener {
	final ChooseCommunityAct$3 watcher;

	ChooseCommunityAct$3$1(ChooseCommunityAct$3 paramWatcher) {
		this.watcher = paramWatcher;
	}

	@Override
	public void onGetInputtips(List<Tip> paramList, int paramInt) {
		ArrayList localArrayList = new ArrayList();
		if ((paramInt == 0) && (paramList != null) && (paramList.size() > 0)) {
			for (int i = 0; i < paramList.size(); i++) {
				ChooseCommunityBean localChooseCommunityBean = new ChooseCommunityBean();
				localChooseCommunityBean.setName(((Tip) paramList.get(i)).getName());
				// Tips are never flagged; only the first map result is.
				localChooseCommunityBean.setFlag(false);
				localArrayList.add(localChooseCommunityBean);
			}
		}
		this.watcher.activity.tipAdapter.clearItems();
		this.watcher.activity.tipAdapter.setItems(localArrayList);
		this.watcher.activity.tipAdapter.notifyDataSetChanged();
	}
}
