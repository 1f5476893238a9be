package com.dorrilor.android.view;

import android.view.MotionEvent;
import android.view.View;

final class ShareActionSheet$2 implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the sheet so it does not reach the backdrop listener, which
		// would dismiss.
		return true;
	}
}
