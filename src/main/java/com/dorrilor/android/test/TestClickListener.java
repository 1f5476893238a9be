/*
 * Reloads the test activity's web view on each click, reaching it through the activity passed in
 * at construction.
 */
package com.dorrilor.android.test;

import android.view.View;

/**
 * Reloads the test page.
 */
public class TestClickListener implements View.OnClickListener {

	private TestAct activity;

	public TestClickListener(TestAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
