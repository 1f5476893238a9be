package com.dorrilor.android.mdshc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the promo page's links inside FullReduceAct's WebView.
 */
public class FullReduceWebViewClient extends WebViewClient {

	public FullReduceWebViewClient(FullReduceAct activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
