/*
 * Test screen that loads a fixed page into a WebView with JavaScript enabled. It exposes a
 * DemoBridge object to the page's scripts under the name "demo" and wires button1 to
 * TestClickListener.
 */
package com.dorrilor.android.test;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.mdshc.R;

public class TestAct extends BaseActivity{
    WebView webView = null;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test);
        webView = (WebView) findViewById(R.id.myWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it
        // off to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new TestWebChromeClient(this));
        // DemoBridge declares no methods, so page scripts see "demo" as an object with nothing to
        // call.
        webView.addJavascriptInterface(new DemoBridge(), "demo");
        webView.loadUrl("http://api.example/activity/activitylist/test");
        button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new TestClickListener(this));
    }

    class DemoBridge {}

    private Button button = null;
}
