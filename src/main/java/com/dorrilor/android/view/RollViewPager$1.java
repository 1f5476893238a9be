package com.dorrilor.android.view;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the page chosen by the task and, while auto-play is on, queues the next advance.
 */
class RollViewPager$1 extends Handler {
	final RollViewPager pager;

	RollViewPager$1(RollViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void handleMessage(Message msg) {
		pager.setCurrentItem(pager.currentPage);
		if (pager.autoPlay)
			pager.startRoll();
	}
}
