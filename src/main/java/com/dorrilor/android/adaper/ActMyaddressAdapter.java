/*
 * Lists delivery addresses, ticks the one whose id matches selectedAddressId, and reports taps,
 * long presses and edit-button presses to listeners. Row taps and long presses share two listeners
 * built in the constructor; each reads the row index from the ViewHolder in the view's tag, which
 * getView refreshes on every bind. The MyAddressOnItemClickListener gets code 1 for a tap and 2
 * for a long press, together with the address and its index.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ActGetAddressBean;
import com.dorrilor.android.listener.MyAddressOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActMyaddressAdapter extends BaseAdapter {	
	public interface EditAddressLintener {
		void onEditAddress(ActGetAddressBean.Address address);
	}
	
	/**
	 * Replaced wholesale by setAddresses; the click listeners read this field at click time, so
	 * they index into whatever list is current.
	 */
	List addresses;
	private Context context;
	private OnClickListener itemClickListener;
	private OnLongClickListener itemLongClickListener;
	EditAddressLintener editAddressListener;
	/**
	 * Compared with each address id through TextUtils.equals, which counts two nulls as equal, so
	 * while this is null an address with a null id is drawn as checked.
	 */
	private String selectedAddressId;
	
	public ActMyaddressAdapter(Context context, final MyAddressOnItemClickListener listener) {
		this.addresses = new ArrayList();
		this.context = context;
		this.itemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				listener.onAddressItemClick(1, addresses.get(holder.position), holder.position);
				
			}
		};
		
		this.itemLongClickListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				listener.onAddressItemClick(2, addresses.get(holder.position), holder.position);
				// Consumed, so releasing the press does not also report a tap.
				return true;
			}
		};
		
		notifyDataSetChanged();
	}
	
	public void clear() {
		this.addresses.clear();
		notifyDataSetChanged();
	}
	
	public void setEditAddressListener(EditAddressLintener listener) {
		this.editAddressListener = listener;
	}
	
	/**
	 * Does not notify the adapter; the check marks change only when rows are next bound, such as
	 * after notifyDataSetChanged.
	 */
	public void setSelectedAddressId(String select) {
		this.selectedAddressId = select;
	}
	
	public void setAddresses(List addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActGetAddressBean.Address address = (ActGetAddressBean.Address) this.addresses.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_myaddress_item, null, false);
			holder.uncheckedIcon = (ImageView) convertView.findViewById(R.id.img_unchecked);
			holder.checkedIcon = (ImageView) convertView.findViewById(R.id.img_checked);
			holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
			holder.mobileText = (TextView) convertView.findViewById(R.id.txt_mobile);
			holder.detailAddressText = (TextView) convertView.findViewById(R.id.txt_detail_address);
			holder.labelText = (TextView) convertView.findViewById(R.id.txt_label);
			holder.editButton = (TextView) convertView.findViewById(R.id.txt_edit_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, not just on inflate, because a recycled holder still carries the
		// index of the row it showed before.
		holder.position = position;
		
		holder.nameText.setText("收货人:" + address.getName());
		holder.mobileText.setText(address.getMobile());
		holder.detailAddressText.setText(address.getDetail_address());
		
		if (TextUtils.equals(address.getAddress_id(), this.selectedAddressId)) {
			holder.uncheckedIcon.setVisibility(View.GONE);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.uncheckedIcon.setVisibility(View.VISIBLE);
			holder.checkedIcon.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(itemClickListener);
		convertView.setOnLongClickListener(itemLongClickListener);
		
		// A new listener per bind captures this row's address directly instead of using the holder
		// position; editAddressListener is read when clicked, so one set after binding still
		// receives the event.
		holder.editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editAddressListener != null) {
					editAddressListener.onEditAddress(address);
				}
				
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView uncheckedIcon;
		ImageView checkedIcon;
		TextView nameText;
		TextView mobileText;
		TextView detailAddressText;
		TextView labelText;
		TextView editButton;
		int position = 0;
	}
}
