/*
 * Shows past search terms in a list and reports a tapped term through OnHistoryClickListener.
 * Terms are kept in histories in the order they were added. addHistories appends and
 * clearHistories empties, and each tells the list to rebind. getView recycles rows through a
 * tagged ViewHolder, and bindView writes the term at that position.
 */
package com.dorrilor.android.mdshc.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.mdshc.R;

import java.util.ArrayList;

public class SearchProductHistoryAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> histories = new ArrayList<>();
	
	OnHistoryClickListener listener;

	public SearchProductHistoryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void bindView(ViewHolder holder, int position) {
		final String history = getHistory(position);
		
		holder.historyTv.setText(history);
		
		// The listener is replaced on each bind, so a recycled row reports its current term and
		// not one it showed earlier.
		holder.historyLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onHistoryClick(history);
				}
			}
		});
	}

	public String getHistory(int position) {
		// Returns null outside 0 to size-1, for example at any position of an empty list.
		if(position >= 0 && position <= histories.size() - 1){
			return histories.get(position);
		}else{
			return null;
		}
	}

	public void clearHistories(){
		histories.clear();
		notifyDataSetChanged();
	}
	
	public void setOnHistoryClickListener(OnHistoryClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * 添加搜索历史
	 * 
	 * @param tmpHistories
	 */
	public void addHistories(ArrayList<String> tmpHistories){
		// Duplicates are not filtered, so a term added twice appears twice.
		histories.addAll(tmpHistories);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list. Changing it directly skips notifyDataSetChanged, so the list
	 * view will not refresh.
	 */
	public ArrayList<String> getHistories() {
		return histories;
	}
	
	public static interface OnHistoryClickListener{
		public void onHistoryClick(String searchTxt);
	}

	@Override
	public int getCount() {
		return this.histories.size();
	}

	@Override
	public Object getItem(int position) {
		return getHistory(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after clearHistories.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_history, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, position);
		return convertView;
	}

	static class ViewHolder {
		TextView historyTv;
		LinearLayout historyLl;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
