package com.dorrilor.android.mdshc;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in FullReduceAct's progress bar, hiding it when done.
 */
public class FullReduceChromeClient extends WebChromeClient {

	private FullReduceAct activity;

	public FullReduceChromeClient(FullReduceAct activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
