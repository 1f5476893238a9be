/*
 * Horizontal bar of five star images built in the constructor, each tagged with its rank from 1 to
 * 5. A tap lights every star up to the tapped one, dims the rest and, if a listener is set,
 * reports the rank together with this view's id so one listener can tell several bars apart.
 */
package com.dorrilor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars the user taps to rate. Tapping star n lights stars 1..n and reports n with
 * this view's id.
 */
public class RateBarView extends LinearLayout implements View.OnClickListener {

	public interface IRateChangeListener {
		void onRateChanged(int id, int rate);
	}

	private static final int STAR_COUNT = 5;
	private IRateChangeListener rateChangeListener;

	public RateBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(android.R.drawable.btn_star_big_off);
			// Ranks are 1-based so the tag can be used as the rate directly in onClick.
			star.setTag(i + 1);
			star.setOnClickListener(this);
			addView(star);
		}
	}

	public void setRateChangeListener(IRateChangeListener listener) {
		this.rateChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		int rate = (Integer) v.getTag();
		// Star i lights when i < rate, e.g. tapping the third star gives rate 3, lighting indices
		// 0, 1 and 2 and dimming 3 and 4.
		for (int i = 0; i < STAR_COUNT; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < rate ? android.R.drawable.btn_star_big_on
					: android.R.drawable.btn_star_big_off);
		}
		if (rateChangeListener != null) {
			// getId is View.NO_ID when the bar was given no id.
			rateChangeListener.onRateChanged(getId(), rate);
		}
	}
}
