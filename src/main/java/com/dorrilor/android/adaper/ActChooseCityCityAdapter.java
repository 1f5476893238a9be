/*
 * Binds a list of city entries into rows that show the city and, above the first row of each run
 * sharing a sort value, a sort header. setItems swaps in a new list and refreshes. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag and writes the row's position into it.
 * One shared click listener reads that position back and passes the entry to the caller's
 * MyOnItemClickListener.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragStoreCityMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActChooseCityCityAdapter extends BaseAdapter{

	List items;
	private Context context;
	
	public ActChooseCityCityAdapter(Context context,MyOnItemClickListener listener){
		this.context = context;
		items = new ArrayList();
		
		// A single listener serves every row: it looks up the position that getView last stored in
		// the clicked row's tag, so a recycled row reports the item it currently shows.
		this.itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				listener.onItemClick(items.get(vh.position));
			}
		};
	}
	
	public void setItems(List list){
		// The list is kept by reference, not copied, so later changes to it appear only after
		// another notifyDataSetChanged.
		this.items = list;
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
		// Every item is cast to FragStoreCityBean, so a list holding any other type throws
		// ClassCastException here.
		FragStoreCityMainBean.FragStoreCityBean bean = (FragStoreCityMainBean.FragStoreCityBean) items.get(position);
		ViewHolder vh = new ViewHolder();
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.act_choose_city_city_item, null,false);
			vh.sortText = (TextView) view.findViewById(R.id.tv_city_sort);
			vh.cityText = (TextView) view.findViewById(R.id.tv_city_city);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		// Rewritten on every bind because a recycled row may have shown a different index before.
		vh.position = position;
		// show the sort header only on the first item of each group
		if(position == 0){
			vh.sortText.setText(bean.getSort());
			vh.sortText.setVisibility(View.VISIBLE);
		}else{
			FragStoreCityMainBean.FragStoreCityBean previous = (FragStoreCityMainBean.FragStoreCityBean) items.get(position-1);
			// The header depends on the previous item, so items must arrive grouped by sort. For
			// sorts A, A, B, headers show at 0 and 2 only.
			if(bean.getSort().equals(previous.getSort())){
				// The header must be hidden explicitly, because a recycled row may still show one
				// from an earlier position.
				vh.sortText.setVisibility(View.GONE);
			}else{
				vh.sortText.setText(bean.getSort());
				vh.sortText.setVisibility(View.VISIBLE);
			}
		}
		vh.cityText.setText(bean.getCity());
		view.setOnClickListener(itemClickListener);
		return view;
	}

	class ViewHolder{
		int position;
		TextView sortText;
		TextView cityText;
	}
}
