/*
 * Shows each Volume_list entry as a row with its value, expiry time and title, styled by whether
 * its disable field is "1". setItems replaces the list and refreshes, and getView reuses recycled
 * rows through a ViewHolder kept in the tag. A single click listener maps the clicked row back to
 * its entry through the position stored in the holder and forwards the entry to
 * MyOnItemClickListener. The listener is set on every row, so entries styled as unavailable are
 * reported too.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActCommitOrderJuanAdapter extends BaseAdapter{
	
	private Context context;
	List items;
	
	public ActCommitOrderJuanAdapter(Context context,
			MyOnItemClickListener listener) {
		this.context = context;
		items = new ArrayList();
		
		// Built once in the constructor and shared by all rows. The holder's position is the only
		// link from a clicked view back to items.
		itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				listener.onItemClick(items.get(vh.position));
			}
		};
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
		// Each element must be a Volume_list, or the cast throws ClassCastException.
		ActCommitOrderMainBean.Volume_list bean = (ActCommitOrderMainBean.Volume_list) items.get(position);
		ViewHolder vh = new ViewHolder();
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.act_commit_order_pop_juan_item, null,false);
			// All six views are looked up once, when the row is inflated, and cached in the holder
			// so later binds skip findViewById.
			vh.layout = (LinearLayout) view.findViewById(R.id.ll_act_commit_order_juan_item);
			vh.unitText = (TextView) view.findViewById(R.id.tv_act_commit_order_juan_item_unit);
			vh.valueText = (TextView) view.findViewById(R.id.tv_act_commit_order_juan_item_value);
			vh.prefixText = (TextView) view.findViewById(R.id.tv_act_commit_order_juan_item_prefix);
			vh.expireText = (TextView) view.findViewById(R.id.tv_act_commit_order_juan_item_time);
			vh.titleText = (TextView) view.findViewById(R.id.tv_act_commit_order_juan_item_name);
			view.setTag(vh);
		}else{
			vh = (ViewHolder) view.getTag();
		}
		// Set on every bind because a recycled row may have held another index.
		vh.position = position;
		vh.valueText.setText(bean.getValue());
		vh.expireText.setText(bean.getExpire_time());
		vh.titleText.setText(bean.getTitle());
		
		// Only the exact string "1" selects the unavailable style. Null or any other value, for
		// example "0", falls to the else branch, and calling equals on the literal avoids a
		// NullPointerException on null.
		if("1".equals(bean.getIs_disable())){//不可用
			// Both branches set the background and all five text colors, because a recycled row
			// keeps the previous entry's styling. Leaving one out in either branch would show
			// stale colors. unitText and prefixText get only colors here, never text.
			vh.layout.setBackgroundResource(R.drawable.act_commit_order_juan_item_unavailable); 
			vh.unitText.setTextColor(context.getResources().getColor(R.color.act_commit_order_juan_text_gray));
			vh.valueText.setTextColor(context.getResources().getColor(R.color.act_commit_order_juan_text_gray));
			vh.prefixText.setTextColor(context.getResources().getColor(R.color.act_commit_order_juan_text_gray));
			vh.expireText.setTextColor(context.getResources().getColor(R.color.act_commit_order_juan_text_gray));
			vh.titleText.setTextColor(context.getResources().getColor(R.color.act_commit_order_juan_text_gray));
		}else{
			vh.layout.setBackgroundResource(R.drawable.act_commit_order_juan_item_available);
			vh.unitText.setTextColor(context.getResources().getColor(R.color.red));
			vh.valueText.setTextColor(context.getResources().getColor(R.color.red));
			vh.prefixText.setTextColor(context.getResources().getColor(R.color.gray));
			vh.expireText.setTextColor(context.getResources().getColor(R.color.red));
			vh.titleText.setTextColor(context.getResources().getColor(R.color.juan_item_title_text));
		}
		// Attached on every bind whether or not the entry is disabled.
		view.setOnClickListener(itemClickListener);
		return view;
	}
	
	class ViewHolder{
		int position;
		LinearLayout layout;
		TextView unitText,valueText,prefixText,expireText,titleText;
	}

}
