/*
 * Shows a three-page introduction pager: initViews inflates the guide1, guide2 and guide3 layouts
 * into a list, hands them to GuideViewPagerAdapter with this activity, and attaches the adapter
 * and this page-change listener to the ViewPager. The three page callbacks have empty bodies, so
 * paging has no side effects here.
 */
package com.dorrilor.android.mdshc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrilor.android.adaper.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private GuideViewPagerAdapter guideAdapter;
	private List<View> pageViews;

	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(this);

		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide1, null));
		pageViews.add(inflater.inflate(R.layout.guide2, null));
		pageViews.add(inflater.inflate(R.layout.guide3, null));

		guideAdapter = new GuideViewPagerAdapter(pageViews, this);
		viewPager = (ViewPager) findViewById(R.id.guideViewPager);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up guideViewPager in it.
		setContentView(R.layout.guide_activity); 
		initViews();
	}

}
