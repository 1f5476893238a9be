package com.dorrilor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root LinearLayout of the menu page (frag_choose_dish), which ChooseDishFrag looks up by its type.
 */
public class ResizeLinerLayout extends LinearLayout {

	public ResizeLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
