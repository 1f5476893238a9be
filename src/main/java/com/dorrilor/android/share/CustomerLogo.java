/*
 * Public fields pair a custom share entry's label, icon and click listener.
 */
package com.dorrilor.android.share;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义分享图标 */
public class CustomerLogo {
	
	public String label;
	public Bitmap icon;
	public View.OnClickListener onClickListener;
	
}
