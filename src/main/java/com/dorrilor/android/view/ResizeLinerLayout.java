package com.dorrilor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrilor.android.listener.OnResizeListener;

/**
 * LinearLayout that reports its size changes, for example when the soft keyboard opens.
 */
public class ResizeLinerLayout extends LinearLayout {

	private OnResizeListener resizeListener;

	public ResizeLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.resizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeListener != null) {
			int marginLeft = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
					? ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin : 0;
			resizeListener.onResize(w, marginLeft, oldw, marginLeft);
		}
	}
}
