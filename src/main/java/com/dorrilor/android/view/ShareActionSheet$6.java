package com.dorrilor.android.view;

import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorrilor.android.mdshc.R;

class ShareActionSheet$6 implements Runnable {
	final ShareActionSheet sheet;

	ShareActionSheet$6(ShareActionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void run() {
		// This is the second and final attempt. If the window is still inactive, the sheet is
		// never shown.
		if (ShareActionSheet.activity.getWindow().isActive()) {
			sheet.showAtLocation(ShareActionSheet.activity.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(ShareActionSheet.activity,
					R.anim.anim_bottom_in);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			sheet.contentView.startAnimation(animation);
		}
	}
}
