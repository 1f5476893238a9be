/*
 * Shows community entries as name rows. An entry whose flag is set gets a fixed prefix label and
 * the location color, and the others are shown in black. Clicks pass both the entry and its index
 * to MyOnItemPositionClickListener, using the position that getView stored in the row's
 * ViewHolder. clearItems empties the current list in place, while setItems swaps in another one.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.listener.MyOnItemPositionClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActSearchCommunityAdapter extends BaseAdapter{

	List items;
	private Context context;
	
	public ActSearchCommunityAdapter(Context context,MyOnItemPositionClickListener listener){
		this.context = context;
		items = new ArrayList();
		
		itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Viewholder vh = (Viewholder) v.getTag();
				// Unlike the other adapters, the index is passed along with the object.
				listener.onItemPositionClick(items.get(vh.position),vh.position);
			}
		};
	}
	
	public void clearItems(){
		// Clears whichever list setItems last handed over, so the caller's own list is emptied
		// too. An unmodifiable list throws UnsupportedOperationException here.
		items.clear();
		notifyDataSetChanged();
	}
	
	public void setItems(List list){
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
	public View getView(int position, View view, ViewGroup parent) {
		ChooseCommunityBean bean = (ChooseCommunityBean) items.get(position);
		Viewholder vh;
		if(view == null){
			// A holder is created only when a new row is inflated. Recycled rows reuse the one in
			// their tag.
			vh = new Viewholder();
			view = LayoutInflater.from(context).inflate(R.layout.act_choose_community_search_item, null,false);
			vh.nameText = (TextView) view.findViewById(R.id.tv_act_search_community_item);
			view.setTag(vh);
		}else{
			vh = (Viewholder) view.getTag();
		}
		vh.position = position;
		// Both branches set the text and the color, because recycled rows keep the last color
		// applied to them.
		if(bean.isFlag()){
			vh.nameText.setText("(当前)"+bean.getName());
			vh.nameText.setTextColor(context.getResources().getColor(R.color.location));
		}else{
			vh.nameText.setText(bean.getName());
			vh.nameText.setTextColor(context.getResources().getColor(R.color.black));
		}
		view.setOnClickListener(itemClickListener);
		return view;
	}
	
	class Viewholder{
		int position;
		TextView nameText;
	}

}
