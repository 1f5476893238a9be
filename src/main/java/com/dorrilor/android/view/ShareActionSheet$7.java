package com.dorrilor.android.view;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

class ShareActionSheet$7 implements Animation.AnimationListener {
	final ShareActionSheet sheet;

	ShareActionSheet$7(ShareActionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the sheet so the filled-after final frame is not left visible. The window is then
		// closed on a later pass rather than inside this callback.
		sheet.contentView.setVisibility(View.INVISIBLE);
		new Handler().post(new ShareActionSheet$7$1(this));
	}
}
