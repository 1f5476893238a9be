package com.dorrilor.android.fragment;

import android.text.TextUtils;
import android.view.View;

import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;

/**
 * Opens the link of a banner page's image, titled with the image's title.
 */
public class PagerImageClickListener implements View.OnClickListener {

	private ContentFragment fragment;

	public PagerImageClickListener(ContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(fragment.imageBean.getLink())) {
			InnerWebViewAct.start(fragment.getActivity(), fragment.imageBean.getLink(), fragment.imageBean.getTitle());
		}
	}
}
