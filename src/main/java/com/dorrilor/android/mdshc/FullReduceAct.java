/*
 * Hosts a web page in a WebView and lets the page's script send the user to a store or to the
 * login screen. initData reads the url and tag extras before any view is set up. The page is
 * loaded in onCreate and again on each onResume, and each load registers a fresh bridge that
 * script sees as "full". A tag of "1" makes back, whether from the title-bar button or the key,
 * start MainActivity before the activity finishes.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.FragStoreStoreBean;

import java.util.List;

public class FullReduceAct extends BaseActivity {
	private WebView webView;
	private String url;
	List<FragStoreStoreBean.Store> stores;
	ProgressBar progressBar;
	private String tag;
	private Handler handler = new Handler();

	private final int requestCode = 1008;

	@Override
	public void initData() {
		super.initData();
		url = getIntent().getStringExtra("url");
		tag = getIntent().getStringExtra("tag");
		stores = CApplication.getInstance().getStoreBean().getRows();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navi_layout_backIv:
			// With tag "1", MainActivity is started before finishing, so leaving this page lands
			// on the main screen.
			if (!TextUtils.isEmpty(tag) && "1".equals(tag)) {
				Intent intent = new Intent(FullReduceAct.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before super.onCreate and setContentView,
		// because a window feature cannot be requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_one_money);
		initData();
		webView = (WebView) findViewById(R.id.act_one_money_webview);

		findViewById(R.id.navi_layout_backIv).setOnClickListener(this);
		progressBar  = (ProgressBar) findViewById(R.id.progressBar);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
		});		
		webView.getSettings().setJavaScriptEnabled(true);
		// replaces the chrome client set above
		FullReduceChromeClient chromeClient = new FullReduceChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new FullReduceWebViewClient(this));
		webView.loadUrl(url);
		webView.addJavascriptInterface(new FullJsBridge(), "full");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the tag "1" case starts MainActivity here; the key is still passed to super, which
		// by default finishes the activity on back.
		if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(tag) && "1".equals(tag)) {
			Intent intent = new Intent(FullReduceAct.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(FullReduceAct.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(FullReduceAct.this);
		// Every resume reloads url from the start and registers a new bridge under the same name
		// "full", which replaces the earlier object.
		webView.loadUrl(url);
		webView.addJavascriptInterface(new FullJsBridge(), "full");
	}

	class FullJsBridge {
		@JavascriptInterface
		public void clickOnFullAndroid(final String storeImageUrl) {
			AVAnalytics.onEvent(FullReduceAct.this, "event_H5_goto_store_btn_click");
			if ("fullReduce".equals(storeImageUrl)) {
				showToast("请先登录");
				Intent intent = new Intent(FullReduceAct.this, LoginAndRegistActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
			} else {
				handler.post(new StoreClickTask(FullReduceAct.this, storeImageUrl));
			}
		}
	}
}
