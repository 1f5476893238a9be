/*
 * Lists reviews, one FragCommentBean.CommentBean per row, showing the reviewer's name and avatar,
 * a star rating, the text, the time added and the finish time. setComments swaps in a new list and
 * redraws, and clear empties the current one. Tapping any row passes that row's element to the
 * listener given at construction, found through the position stored in the row's holder.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragCommentBean;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.utill.CircleImageView;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.StarLevelView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragCommentAdaper extends BaseAdapter {
	List comments;
	private Context context;
	private View.OnClickListener clickListener;

	public FragCommentAdaper(Context context, final MyOnItemClickListener listener) {

		// Built before comments is assigned, which works because the field is read only when a
		// click happens.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Viewholder) v.getTag()).position;
				// Passes the list element itself, not its position.
				listener.onItemClick(comments.get(position));
			}
		};

		this.context = context;
		comments = new ArrayList();
	}

	public void clear() {
		comments.clear();
		notifyDataSetChanged();
	}


	/**
	 * The rank arrives as text and is parsed, so "4.5" reaches setLevel as 4.5; text that is not a
	 * number makes Double.valueOf throw.
	 */
	public void bindRank(Viewholder holder, String rank) {
		Double rankDouble=Double.valueOf(rank);
		holder.ratingView.setLevel(rankDouble);

	}


	/**
	 * Kept by reference, so a later clear() empties the caller's list as well.
	 */
	public void setComments(List comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FragCommentBean.CommentBean bean = (FragCommentBean.CommentBean) comments.get(position);
		Viewholder holder;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null, false);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_useravatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.addTimeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ratingView = (StarLevelView) convertView.findViewById(R.id.rb_usersatisfaction);
			holder.finishTimeView = (TextView) convertView.findViewById(R.id.tv_eattime);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
			// Set again on each bind because the shared click listener reads it from views that
			// get recycled.
			holder.position = position;
		}
		bindRank(holder, bean.getRank());
		holder.nameView.setText(bean.getPerson());
		// Empty text hides the view with GONE so no blank line is left in the row.
		if (!StringUtill.isEmpty(bean.getContent())) {

			holder.contentView.setText(bean.getContent());
			holder.contentView.setVisibility(View.VISIBLE);
		} else {
			holder.contentView.setVisibility(View.GONE);

		}
		holder.finishTimeView.setText(bean.getFinish_time());
		holder.addTimeView.setText(bean.getAdd_time());
		if (!TextUtils.isEmpty(bean.getHead_img_url())) {
			// The placeholder shows until the avatar arrives.
			Picasso.with(context).load(bean.getHead_img_url()).placeholder(R.drawable.placeholder_iamge_big).into(holder.avatarView);

		} else {
			// A load still pending for the row's earlier review would land on it later.
			Picasso.with(context).cancelRequest(holder.avatarView);
			holder.avatarView.setImageResource(R.drawable.placehead);
		}
		convertView.setOnClickListener(clickListener);
		return convertView;
	}


	/********************************************** Holder **************************************************/
	class Viewholder {
		CircleImageView avatarView;
		TextView nameView;
		TextView contentView;
		TextView addTimeView;
		StarLevelView ratingView;
		TextView finishTimeView;
		int position;
	}


}
