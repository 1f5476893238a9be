package com.dorrilor.android.mdshc;

import android.content.Intent;

import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

class ChooseQuanActivity$1 implements MyOnItemClickListener
{
	final ChooseQuanActivity activity;

	ChooseQuanActivity$1(ChooseQuanActivity paramChooseQuanActivity)
	{
		this.activity = paramChooseQuanActivity;
	}

	@Override
	public void onItemClick(Object paramObject)
	{
		// Items are cast to Volume_list, so the adapter must hold only those.
		ActCommitOrderMainBean.Volume_list localVolume_list = (ActCommitOrderMainBean.Volume_list)paramObject;
		Intent localIntent = new Intent();
		// The key keeps its "valume" spelling, and callers must read exactly this name.
		localIntent.putExtra("valumeBean", localVolume_list);
		this.activity.setResult(-1, localIntent);
		this.activity.finish();
	}
}
