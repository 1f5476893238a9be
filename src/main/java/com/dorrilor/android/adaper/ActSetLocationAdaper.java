/*
 * Lists saved locations with their district names, drawing a null entry in the list as a
 * clear-history row instead. Location rows share one click listener that finds the row index
 * through the Viewholder in the tag and passes that location to the MyOnItemClickListener; the
 * clear-history row forwards presses to an optional ClearHistoryListener. Both kinds of content
 * live in one layout, and getView toggles which part is visible.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.listener.MyOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActSetLocationAdaper extends BaseAdapter {
	public interface ClearHistoryListener {
		void onClearHistory();
	}
	
    /**
     * May hold null entries; each null marks where the clear-history row appears. An entry that is
     * neither null nor an ActSetLocationVillageBean fails the cast in getView.
     */
    List locations;
    private OnClickListener itemClickListener;
    private Context context;
    ClearHistoryListener clearHistoryListener;
    
    public ActSetLocationAdaper(Context context, final MyOnItemClickListener listener) {
    	this.context = context;
    	this.locations = new ArrayList();
    	this.itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Viewholder holder = (Viewholder) v.getTag();
				listener.onItemClick(locations.get(holder.position));
			}
		};
    }
    
    public void clear() {
    	this.locations.clear();
    	notifyDataSetChanged();
    }
    
    public void setClearHistoryListener(ClearHistoryListener listener) {
    	this.clearHistoryListener = listener;
    }
    
    public void setLocations(List locations) {
    	this.locations = locations;
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return this.locations.size();
	}

	@Override
	public Object getItem(int position) {
		return this.locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		
		final ActSetLocationVillageBean location = (ActSetLocationVillageBean) this.locations.get(position);
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.actsetlocation_item, null, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			holder.districtText = (TextView) convertView.findViewById(R.id.txt_district);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.relative_layout);
			holder.clearHistoryText = (TextView) convertView.findViewById(R.id.txt_clear_hisroty);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		
		// Refreshed on every bind because a recycled holder keeps the index of the row it showed
		// before.
		holder.position = position;
		
		// Each branch sets both visibilities, since a recycled row may last have been drawn in the
		// other mode.
		if (location != null) {
			holder.contentLayout.setVisibility(LinearLayout.VISIBLE);
			holder.clearHistoryText.setVisibility(TextView.GONE);
			holder.nameText.setText(location.getLocation_name());
			holder.districtText.setText(location.getDistrict_name());
			
			convertView.setOnClickListener(itemClickListener);
		} else {
			holder.contentLayout.setVisibility(LinearLayout.GONE);
			holder.clearHistoryText.setVisibility(TextView.VISIBLE);
			holder.clearHistoryText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checked when clicked, so pressing the row before setClearHistoryListener is
					// called does nothing instead of throwing.
					if (clearHistoryListener != null) {
						clearHistoryListener.onClearHistory();
					}
					
				}
			});
		}
		
		
		return convertView;
	}
	
	class Viewholder {
		TextView nameText;
		TextView districtText;
		LinearLayout contentLayout;
		TextView clearHistoryText;
		int position = 0;
	}
}
