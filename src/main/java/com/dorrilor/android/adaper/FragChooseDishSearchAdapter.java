/*
 * Fills search result rows with dish titles and reports the tapped FragChooseDishDishBean to
 * MyOnItemClickListener. setItems replaces the list and refreshes. getView reuses recycled rows
 * through a ViewHolder tag and records each row's position there, which the shared click listener
 * uses to find the tapped item.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FragChooseDishSearchAdapter extends BaseAdapter{
	
	/**
	 * Initialized here rather than in the constructor, so getCount returns 0 before the first
	 * setItems.
	 */
	List items = new ArrayList();
	private Context context;

	public FragChooseDishSearchAdapter(Context context,
			MyOnItemClickListener listener) {
		this.context = context;

		// One listener for all rows. It relies on vh.position being current, which getView
		// guarantees on every bind.
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				listener.onItemClick(items.get(vh.position));
			}
		};
	}

	public void setItems(List list) {
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View.OnClickListener itemClickListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each element must be a FragChooseDishDishBean, or the cast throws.
		FragChooseDishDishBean bean = (FragChooseDishDishBean) items.get(position);
		ViewHolder vh;
		
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.frag_choose_dish_dialog_search_item,null,false);
			vh.titleText = (TextView) convertView.findViewById(R.id.tv_frag_choose_dish_dialog_item);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Rewritten each time, since the holder may come from a row that showed another index.
		vh.position = position;
		vh.titleText.setText(bean.getTitle());
		
		// The listener is reattached on every bind. Reattaching is harmless because it is the same
		// instance each time.
		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}

	class ViewHolder {
		int position = 0;
		TextView titleText;
	}
}
