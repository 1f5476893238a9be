/*
 * Pages through a fixed list of fragments with optional titles. It tracks the fragment the pager
 * reports as primary and, after each update finishes, moves the user-visible hint to it from the
 * previously visible one.
 */
package com.dorrilor.android.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MyFragAdapter extends FragmentStatePagerAdapter {
	
	List<Fragment> fragments;
	String[] titles;
	/**
	 * primaryItem is whatever setPrimaryItem last reported. visibleItem is the fragment that
	 * currently holds the true hint.
	 */
	private Fragment primaryItem, visibleItem;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primaryItem = (Fragment) object;
	}

	/**
	 * The pages load in setUserVisibleHint, which support-v4 r7 never calls, so the shown page gets
	 * the hint here, once its transaction has run.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// Checks identity, so the hint changes only when the primary page changes. For example,
		// swiping from page 0 to page 1 sends false to page 0 and then true to page 1.
		if (primaryItem != visibleItem) {
			if (visibleItem != null)
				visibleItem.setUserVisibleHint(false);
			visibleItem = primaryItem;
			visibleItem.setUserVisibleHint(true);
		}
	}
	

	public MyFragAdapter(FragmentManager fm,List<Fragment> fragments,String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The count follows the list, and getItem returns the fragments from that list rather than
		// creating new ones.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With titles present, the array needs at least getCount entries, or
		// ArrayIndexOutOfBoundsException is thrown. A null array gives every page a null title.
		if(titles!=null){
			return titles[position];
		}
		return null;
	}

}
