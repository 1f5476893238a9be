/*
 * Lists Time entries as single-text rows and reports the tapped entry to MyOnItemClickListener.
 * setItems replaces the backing list and refreshes. getView inflates a row only when none is
 * recycled and keeps its TextView in a ViewHolder tag. The shared click listener resolves the
 * entry from the position that getView stored in that holder.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActCommitOrderSendTimeAdapter extends BaseAdapter{

	private Context context;
	List items;
	
	public ActCommitOrderSendTimeAdapter(Context context,
			MyOnItemClickListener listener) {
		this.context = context;
		items = new ArrayList();
		
		// Shared by all rows. It reads the clicked row's holder and fetches the item at its stored
		// position from the current list.
		itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				listener.onItemClick(items.get(vh.position));
			}
		};
	}
	
	public void setItems(List list){
		// A later setItems call replaces the list the click listener reads from, because the
		// listener looks up items at click time.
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
		// Fails with ClassCastException unless every element is a Time.
		ActCommitOrderMainBean.Time bean = (ActCommitOrderMainBean.Time) items.get(position);
		ViewHolder vh = new ViewHolder();
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.act_commit_order_pop_send_time_item, null,false);
			vh.timeText = (TextView) view.findViewById(R.id.act_commit_order_pop_send_time_text);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		// Refreshed on each bind so a recycled row reports its current index on click.
		vh.position = position;
		vh.timeText.setText(bean.getTime());
		view.setOnClickListener(itemClickListener);
		return view;
	}
	
	class ViewHolder{
		int position;
		TextView timeText;
	}
}
