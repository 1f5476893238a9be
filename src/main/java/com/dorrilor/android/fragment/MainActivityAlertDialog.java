/*
 * Builds a popup whose content is a vertical LinearLayout inside a ScrollView. Both views are made
 * in the constructor, and onCreate sets them as the content. Callers fill the items with clear and
 * addItems, then call refresh to inflate one row per item. A tap on a row reports its position and
 * the item's h5 url to the listener set through setCustomButtonOnClickListener.
 */
package com.dorrilor.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.customer.MyAlertDialog;
import com.dorrilor.android.mdshc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page popup listing the main activities, one picture row each (the activity button row
 * of ActivityBtnsAdapter). A tap hands the row's h5 page to the CustomButtonOnClickListener.
 */
public class MainActivityAlertDialog extends MyAlertDialog {

	/**
	 * addItems appends to this list, so unless clear is called first, earlier entries stay and
	 * show again on the next refresh.
	 */
	private List<FragStoreStoreBean.ActivityList> items = new ArrayList<FragStoreStoreBean.ActivityList>();
	private LinearLayout container;
	private ScrollView contentView;
	private CustomButtonOnClickListener customButtonOnClickListener;

	public MainActivityAlertDialog(Context context) {
		super(context);
		// The views exist from construction, so refresh can fill container even before onCreate
		// sets the ScrollView as content.
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		contentView = new ScrollView(context);
		contentView.addView(container);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

	public void setCustomButtonOnClickListener(CustomButtonOnClickListener listener) {
		this.customButtonOnClickListener = listener;
	}

	public void clear() {
		items.clear();
	}

	public void addItems(List<FragStoreStoreBean.ActivityList> list) {
		items.addAll(list);
	}

	/**
	 * Rebuilds the rows from the current items.
	 */
	public void refresh() {
		// Removing the old rows first means that calling refresh twice on the same items still
		// gives exactly one row per item.
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < items.size(); i++) {
			// Copied into final locals so that each row's click listener captures that row's own
			// position and item, not the loop counter.
			final int position = i;
			final FragStoreStoreBean.ActivityList item = items.get(i);
			View row = inflater.inflate(R.layout.adapter_activity_btn, container, false);
			ImageView icon = (ImageView) row.findViewById(R.id.activity_btn_iv);
			// The shared row layout is used picture-only here, so its title view is hidden.
			row.findViewById(R.id.activity_btn_title).setVisibility(View.GONE);
			// With an empty or null picture url, Picasso is not called and the icon keeps what the
			// layout gives it.
			if (!TextUtils.isEmpty(item.getPic_url())) {
				Picasso.with(getContext()).load(item.getPic_url()).placeholder(R.drawable.placeholder_special).into(icon);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title is always passed empty. The position is the row index, so the
					// third row reports 2.
					customButtonOnClickListener.onButtonOnClickListener(position, item.getH5_url(), "");
				}
			});
			container.addView(row);
		}
	}
}
