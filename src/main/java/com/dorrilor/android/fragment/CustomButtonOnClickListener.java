package com.dorrilor.android.fragment;

/**
 * Tap on an entry of MainActivityAlertDialog: its position, page url and title.
 */
public interface CustomButtonOnClickListener {
	void onButtonOnClickListener(int id, String url, String title);
}
