/*
 * Shows an about screen with a top bar that has a back arrow, the app version read through
 * AppUtil, and three rows. Each row logs an AVAnalytics event and opens InnerWebViewAct on a URL
 * taken from Constant, with a fixed title. onCreate sets the layout before initDialog and
 * onDataLoaded, because onDataLoaded looks up views and registers this activity as their click
 * listener.
 */
package com.dorrilor.android.mdshc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.AppUtil;

public class AboutWeAct extends BaseActivity {
	
	@Override
	public void initDialog(){
		super.initDialog();
	}
	
	@Override
	public void onDataLoaded(){
		super.onDataLoaded();
		// The version name gets the app title as a prefix, so a version name of 2.1 shows as
		// 美到生活v2.1.
		String version = AppUtil.getVersionName(this);
		setTopBar(R.drawable.arrow_left, View.VISIBLE, "关于我们", "", View.INVISIBLE);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_app_version)).setText("美到生活v" + version);
		View companyLay = findViewById(R.id.rl_company);
		View helpLay = findViewById(R.id.rl_help);
		View collaborationLay = findViewById(R.id.rl_collaboration);
		
		companyLay.setOnClickListener(this);
		helpLay.setOnClickListener(this);
		collaborationLay.setOnClickListener(this);
		
	}
	
	public void openCompanyProfile(){
		// Each opener reads its URL from a new Constant instance; the three openers differ only in
		// URL and title.
		InnerWebViewAct.start(this, new Constant().companyUrl, "公司简介");
	}
	
	public void openHelpManual(){
		InnerWebViewAct.start(this, new Constant().helpUrl, "帮助手册");
	}
	
	public void openBusinessCooperation(){
		InnerWebViewAct.start(this, new Constant().collaborationUrl, "商家合作");
	}
	
	@Override
	public void onClick(View v){
		// The base handler runs first, then the view id picks the action; ids not listed fall to
		// default and do nothing.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.rl_company:
			AVAnalytics.onEvent(this, "event_about_company_profile_click");
			openCompanyProfile();
			break;
		case R.id.rl_help:
			AVAnalytics.onEvent(this, "event_about_help_manual_click");
			openHelpManual();
			break;
		case R.id.rl_collaboration:
			AVAnalytics.onEvent(this, "event_about_business_cooperation_click");
			openBusinessCooperation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we);
		initDialog();
		onDataLoaded();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are reported in the matching lifecycle callbacks.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

}
