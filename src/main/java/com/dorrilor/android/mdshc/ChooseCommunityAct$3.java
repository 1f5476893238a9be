package com.dorrilor.android.mdshc;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.amap.api.services.help.Inputtips;
import com.dorrilor.android.utill.StringUtill;

/**
 * Drives the tip list from the search box.
 */
class ChooseCommunityAct$3 implements TextWatcher {
	final ChooseCommunityAct activity;

	ChooseCommunityAct$3(ChooseCommunityAct paramChooseCommunityAct) {
		this.activity = paramChooseCommunityAct;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	// 搜索小区联想
	@Override
	public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
			int paramInt2, int paramInt3) {
		// Blank or whitespace-only text hides the list without sending a request.
		String str = paramCharSequence.toString().trim();
		if (StringUtill.isEmpty(str)) {
			this.activity.tipsListView.setVisibility(View.GONE);
		} else {
			this.activity.tipsListView.setVisibility(View.VISIBLE);
			// Every change fires a new request with no city restriction. A thrown exception is
			// only logged, and the old tips remain.
			Inputtips localInputtips = new Inputtips(this.activity,
					new ChooseCommunityAct$3$1(this));
			try {
				localInputtips.requestInputtips(str, "");
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}
}
