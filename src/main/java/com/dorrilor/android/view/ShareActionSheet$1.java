package com.dorrilor.android.view;

import android.view.MotionEvent;
import android.view.View;

final class ShareActionSheet$1 implements View.OnTouchListener {
	final ShareActionSheet sheet;

	ShareActionSheet$1(ShareActionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN dismisses. Returning true consumes the rest of the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			sheet.dismiss();
		}
		return true;
	}
}
