/*
 * Binds refund rows to list-item views: callers replace or empty the backing list, each change
 * calls notifyDataSetChanged, and getView casts each entry to ActMyBackMoneyBean.Rows and fills a
 * row through a ViewHolder cached in the view's tag. An entry of any other type fails that cast.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ActMyBackMoneyBean;

import java.util.ArrayList;
import java.util.List;

public class ActMyBackMoneyAdapter extends BaseAdapter {	
	private Context context;
	/**
	 * Raw list; setItems keeps the caller's list reference itself, so the caller's later edits to
	 * it appear on screen only after another notify.
	 */
	private List items;
	
	public ActMyBackMoneyAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList();
	}
	
	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}
	
	public void setItems(List items) {
		this.items = items;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		ActMyBackMoneyBean.Rows item = (ActMyBackMoneyBean.Rows) items.get(position);
		// A new row is inflated and its views looked up once, then the holder is stored in the
		// tag; recycled rows take the holder back from the tag, which keeps findViewById out of
		// scrolling.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_back_money_item, null, false);
			holder.storeName = (TextView) convertView.findViewById(R.id.txt_store_name);
			holder.statusText = (TextView) convertView.findViewById(R.id.txt_status);
			holder.moneyText = (TextView) convertView.findViewById(R.id.txt_money);
			holder.orderIdText = (TextView) convertView.findViewById(R.id.txt_order_id);
			holder.refundNoticeText = (TextView) convertView.findViewById(R.id.txt_refund_notice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.storeName.setText(item.getStore_name() + "（" + item.getCommunity() + "）");
		
		// Status "0" and "1" map to two fixed labels; any other value leaves whatever status text
		// a recycled row last showed.
		if ("0".equals(item.getStatus())) {
			
			holder.statusText.setText("未完成");
			
		} else if ("1".equals(item.getStatus())) {
			
			holder.statusText.setText("已完成");
			
		}
		
		holder.moneyText.setText("¥ " + item.getMoney());
		
		holder.orderIdText.setText(item.getOrder_id());
		
		holder.refundNoticeText.setText("所付款会在3-7工作日内按照付款方式原路退回");
		
		return convertView;
	}
	
	class ViewHolder {
		TextView storeName;
		TextView statusText;
		TextView moneyText;
		TextView orderIdText;
		TextView refundNoticeText;
	}
}
