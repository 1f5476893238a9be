package com.dorrilor.android.view;

import android.view.View;

final class ShareActionSheet$3 implements View.OnClickListener {
	final ShareActionSheet sheet;

	ShareActionSheet$3(ShareActionSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public void onClick(View v) {
		// Goes through the animated dismiss, not dismissWindow.
		sheet.dismiss();
	}
}
