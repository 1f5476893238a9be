/*
 * Shows nearby location names in a list and hands the tapped row's ActSetNearbyLocationBean.Rows
 * entry to a MyOnItemClickListener. One click listener is shared by all rows; it finds a row's
 * index through the ViewHolder kept in the view's tag.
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
import com.dorrilor.android.bean.ActSetNearbyLocationBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActNearbyLocationAdapter extends BaseAdapter {
    List locations;
    
    private Context context;
    private OnClickListener itemClickListener;
    
    public ActNearbyLocationAdapter(Context context, final MyOnItemClickListener listener) {
    	this.context = context;
    	this.locations = new ArrayList();
    	this.itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder's position is rewritten on each bind, so a recycled row reports the
				// index it currently shows.
				ViewHolder holder = (ViewHolder) v.getTag();
				listener.onItemClick(locations.get(holder.position));
			}
		};
    }
    
    /**
     * Keeps the caller's list reference rather than copying it, then redraws.
     */
    public void setLocations(List locations) {
    	this.locations = locations;
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ActSetNearbyLocationBean.Rows location = (ActSetNearbyLocationBean.Rows) this.locations.get(position);
		
		// A fresh holder is made on every call but kept only when a row is inflated; for a
		// recycled row it is replaced by the holder from the tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_nearby_location, null, false);
			holder.locationText = (TextView) convertView.findViewById(R.id.txt_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.position = position;
		holder.locationText.setText(location.getLocation_name());
		
		convertView.setOnClickListener(itemClickListener);
		return convertView;
	}
	
	class ViewHolder {
		TextView locationText;
		int position;
	}
}
