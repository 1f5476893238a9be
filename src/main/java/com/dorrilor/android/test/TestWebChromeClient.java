/*
 * Shows each JavaScript alert from the test page as a native dialog with one confirm button, using
 * the given activity as context.
 */
package com.dorrilor.android.test;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the test page's JavaScript alerts as dialogs.
 */
public class TestWebChromeClient extends WebChromeClient {

	private TestAct activity;

	public TestWebChromeClient(TestAct activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", null).show();
		// Confirming right away releases the page's script; returning true tells WebView the alert
		// was handled.
		result.confirm();
		return true;
	}
}
