/*
 * Builds a bottom-anchored dialog menu from items collected in a Builder: each item becomes a
 * centered text row with an optional left icon, followed by a fixed cancel row. Builder.show
 * constructs a fresh sheet from the collected list and shows it. A tap on an item row dismisses
 * the sheet and then calls that item's listener; the cancel row and a tap outside only dismiss.
 */
package com.dorrilor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sliding up from the bottom of the screen: one row per added item and a cancel row. A tap
 * on an item closes the sheet and calls that item's listener.
 */
public class ActionSheet extends Dialog {

	public interface GPopupMenuListener {
		void onMenuItemClick(MenuItem item);
	}

	/**
	 * Plain holder for one row's title, icon and click callback; the icon may be null.
	 */
	public static class MenuItem {
		String title;
		Drawable icon;
		GPopupMenuListener listener;

		MenuItem(String title, Drawable icon, GPopupMenuListener listener) {
			this.title = title;
			this.icon = icon;
			this.listener = listener;
		}
	}

	/**
	 * Collects items in order; each show call builds a new sheet from the same list, so items keep
	 * accumulating across shows.
	 */
	public static class Builder {
		private Context context;
		private List<MenuItem> items = new ArrayList<MenuItem>();

		public Builder(Context context) {
			this.context = context;
		}

		public void addMenuItem(String title, Drawable icon, GPopupMenuListener listener) {
			items.add(new MenuItem(title, icon, listener));
		}

		public void show() {
			new ActionSheet(context, items).show();
		}
	}

	private ActionSheet(Context context, List<MenuItem> items) {
		super(context);
		// Must run before setContentView, which Dialog requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (final MenuItem item : items) {
			TextView row = addRow(content, item.title);
			row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling the listener; a null listener throws after the
					// sheet is already closed.
					dismiss();
					item.listener.onMenuItemClick(item);
				}
			});
		}
		// The cancel row is always added last, below every item.
		addRow(content, "取消").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(content);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// The transparent window background leaves only the white rows visible, and together with
		// bottom gravity and full width makes the sheet span the screen's bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView addRow(LinearLayout content, String title) {
		TextView row = new TextView(getContext());
		// 14dp converted to pixels and truncated, e.g. density 2.0 gives 28px on every side.
		int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(16);
		row.setText(title);
		content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
