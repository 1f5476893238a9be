/*
 * Lists phone number strings, inflating a new row for every position and storing that position as
 * an Integer in the row's tag. The constructor's click listener reads that tag back as
 * selectedPosition, passes the phone at that index to the MyOnItemClickListener and redraws the
 * list.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActOrderDetailShowPhone extends BaseAdapter {
	/**
	 * Starts at 0 and is overwritten from the clicked view's Integer tag.
	 */
	int selectedPosition = 0;
    List phones;
    
    private Context context;
    private OnClickListener itemClickListener;
    
    public ActOrderDetailShowPhone(Context context, final MyOnItemClickListener listener) {
    	this.context = context;
    	this.phones = new ArrayList();
    	this.itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				
				listener.onItemClick(phones.get(selectedPosition));
				notifyDataSetChanged();
			}
		};
    }
    
    public void setPhones(List phones) {
    	this.phones = phones;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String phone = (String) this.phones.get(position);
		// convertView is ignored and a new row inflated each time, so no holder is needed and the
		// tag holds only the position.
		convertView = LayoutInflater.from(context).inflate(R.layout.actorderdetail_phones_dialog_phone_item, null, false);
		((TextView) convertView.findViewById(R.id.txt_phone)).setText(phone);
		convertView.setTag(position);
		
		return convertView;
	}
}
