/*
 * Shows the category column, with one selected position highlighted by a visible divider and its
 * own text and background colors. Tapping a row takes the position stored in its holder, makes it
 * the selection, reports the position and category to the listener given at construction, and
 * redraws so the old highlight clears. setSelectedPosition moves the highlight from outside
 * without calling the listener.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragChooseDishLeftCatBean;
import com.dorrilor.android.listener.MyOnItemClickListener3;

import java.util.ArrayList;
import java.util.List;

public class FragChooseDishLeftAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first category is highlighted before any tap; the value is never checked
	 * against the list size.
	 */
	int selectedPosition = 0;

	private Context context;

	List<FragChooseDishLeftCatBean> categories;
	private View.OnClickListener itemClickListener;

	public FragChooseDishLeftAdapter(Context context,
			final MyOnItemClickListener3 listener) {
		this.context = context;
		categories = new ArrayList<FragChooseDishLeftCatBean>();

		// One listener serves every row and finds the tapped row through the holder tag, not
		// through a captured position.
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChildViewHolder holder = (ChildViewHolder) v.getTag();
				selectedPosition = holder.position;
				listener.onItemClick(selectedPosition,
						categories.get(selectedPosition));
				// Redraws so the row that was selected before loses its highlight.
				notifyDataSetChanged();

			}
		};

	}

	public void clear() {
		categories.clear();
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	/**
	 * Kept by reference, so a later clear() empties the caller's list as well.
	 */
	public void setCategories(List<FragChooseDishLeftCatBean> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder holder;

		FragChooseDishLeftCatBean category = categories.get(position);
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_left_cate, null, false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_catname);
			holder.divider = convertView.findViewById(R.id.divider_active);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
			// Set again on every bind because a recycled view may have shown another position, and
			// the click listener reads this field.
			holder.position = position;
		}
		holder.nameView.setText(category.getSort_name());
		// Both branches set the divider, the text color and the background, so a recycled row
		// never keeps the highlight from its earlier position.
		if (selectedPosition == position) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.white));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.bkg_activitiesbtn_middle));
		} else {
			holder.divider.setVisibility(View.INVISIBLE);
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_black));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.bottombanner));
		}

		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}

	class ChildViewHolder {
		TextView nameView;
		View divider;
		int position;
	}

}
