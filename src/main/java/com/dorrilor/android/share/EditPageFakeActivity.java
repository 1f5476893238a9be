/*
 * Builds an edit page on FakeActivity whose state is injected through setters: the target
 * platforms, the share parameters and a view. markFinished sets the finished flag for subclasses
 * to read, and onFinish drops the cache list before the superclass finishes.
 */
package com.dorrilor.android.share;

import android.view.View;

import cn.sharesdk.framework.Platform;

import com.mob.tools.FakeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditPageFakeActivity extends FakeActivity {

	protected List<Platform> platforms;
	protected HashMap<String, Object> params;
	protected boolean finished;
	protected View view;
	private ArrayList<Object> cache;

	public void markFinished() {
		finished = true;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public void setPlatforms(List<Platform> platforms) {
		this.platforms = platforms;
	}

	@Override
	public boolean onFinish() {
		cache = null;
		return super.onFinish();
	}

}
