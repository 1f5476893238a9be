/*
 * Loads every clicked link in the same WebView. It also toggles HotProductActivity's shared
 * progressBar field: visible when a page starts and gone when it finishes.
 */
package com.dorrilor.android.mdshc;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside HotProductActivity's WebView and shows its progress bar while a page loads.
 */
public class HotProductWebViewClient extends WebViewClient {

	private HotProductActivity activity;

	public HotProductWebViewClient(HotProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the url here tells the WebView the link is already handled.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.progressBar.setVisibility(View.GONE);
	}
}
