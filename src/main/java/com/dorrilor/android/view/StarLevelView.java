/*
 * Draws a horizontal row of star images for a rating value. init reads the star count, size,
 * margin and the empty, partial and full star drawables from styled attributes, then builds one
 * ImageView per star. setLevel fills stars from the left according to the whole part of the level,
 * puts the partial image on the next star if there is a fraction, and leaves the rest empty. A
 * view built with only a Context has no stars, so setLevel changes nothing on it.
 */
package com.dorrilor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrilor.android.mdshc.R;

import java.util.ArrayList;
import java.util.List;

public class StarLevelView extends LinearLayout {

	private int starCount = 0;
	private int emptyStarRes = 0;
	private int partialStarRes = 0;
	private int fullStarRes = 0;
	private int starSize = 0;
	private int starMargin = 0;

	/**
	 * Holds the star images in left-to-right order; setLevel indexes them by star position.
	 */
	private List<ImageView> starViews = new ArrayList<ImageView>();
	private double level = 0;

	public StarLevelView(Context context) {
		super(context);
	}

	public StarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public StarLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.attrsUpperC, 0, 0);
		// The count defaults to 5, size and margin to 0 px, and images to 0.
		starCount = array.getInt(R.styleable.attrsUpperC_starCount, 5);
		starSize = array.getDimensionPixelSize(R.styleable.attrsUpperC_starSize, 0);
		starMargin = array.getDimensionPixelSize(R.styleable.attrsUpperC_starMargin, 0);
		emptyStarRes = array.getResourceId(R.styleable.attrsUpperC_starEmpty, 0);
		partialStarRes = array.getResourceId(R.styleable.attrsUpperC_starHalf, 0);
		fullStarRes = array.getResourceId(R.styleable.attrsUpperC_starFull, 0);
		array.recycle();
		// Clears the list so it matches exactly the star views created by this init.
		starViews.clear();
		for (int i = 0; i < starCount; ++i) {
			ImageView imgView = new ImageView(context);
			// The empty drawable is set as the background; setLevel later places the full, partial
			// or empty image over it as the foreground.
			imgView.setBackgroundResource(emptyStarRes);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			starViews.add(imgView);
			addView(imgView);
			// After addView these are LinearLayout.LayoutParams, so the cast holds and width and
			// height can be set to the star size.
			LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
			imgParams.width = starSize;
			imgParams.height = starSize;
			// Only stars other than the last get a margin, so the row is count*size +
			// (count-1)*margin wide. For example, 5 stars of 20 px with a 4 px margin give 116 px.
			if(i != starCount-1) {
				imgParams.rightMargin = starMargin;
			}
			imgView.setLayoutParams(imgParams);
		}
	}

	public void setLevel(double level) {
		this.level = level;
		// A negative level is clamped to 0, which leaves every star empty.
		if (this.level < 0) {
			this.level = 0;
		}
		int full = (int) Math.floor(this.level);
		for (int i = 0; i < starViews.size() && i < full; i++) {
			starViews.get(i).setImageResource(fullStarRes);
		}
		// For example, with 5 stars and level 2.3, full is 2: stars 0 and 1 become full and star 2
		// gets the partial image. With level 2.0 star 2 is set empty instead. With level 7 every
		// star is full, and both branches are skipped because full is past the end.
		if(this.level > full && full < starViews.size()) {
			starViews.get(full).setImageResource(partialStarRes);
		}else if(full < starViews.size()){
			starViews.get(full).setImageResource(emptyStarRes);
		}
		// Resets the stars after the boundary star, so lowering the level also clears stars that
		// were filled by an earlier, higher level.
		for(int i=full+1; i < starViews.size(); i++) {
			starViews.get(i).setImageResource(emptyStarRes);
		}
	}
}
