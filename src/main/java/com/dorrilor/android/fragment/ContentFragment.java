/*
 * Shows one image as a pager page. newInstance puts an image bean into the arguments Bundle, and
 * onCreate reads it back under the same "image" key. onCreateView inflates the page, caches the
 * location and device ids, and attaches a click listener to the image. onActivityCreated runs
 * after the view exists and loads the picture: a non-empty URL goes through Picasso with a
 * placeholder, and an empty one shows the placeholder drawable directly.
 */
package com.dorrilor.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.squareup.picasso.Picasso;

public class ContentFragment extends BaseFragment {
	private View rootView;
	private ImageView imageView;
	FragStoreStoreBean.ImageBean imageBean;
	String locationId;
	String deviceId;

	public static ContentFragment newInstance(FragStoreStoreBean.ImageBean imageBean) {
		ContentFragment f = new ContentFragment();
		Bundle args = new Bundle();
		// The bean is stored as a Serializable in the arguments, which Android keeps when it
		// re-creates the fragment.
		args.putSerializable("image", imageBean);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The image view is only set in onCreateView, so nothing is loaded if no view was created.
		if (imageView != null) {
			Constant.log("ContentFragment", "onActivityCreated", imageBean.getPic_url());
			if (!TextUtils.isEmpty(imageBean.getPic_url())) {
				Picasso.with(getActivity()).load(imageBean.getPic_url()).placeholder(R.drawable.welcome_bg).into(imageView);
			} else {
				imageView.setImageResource(R.drawable.welcome_bg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageBean = (FragStoreStoreBean.ImageBean) (getArguments() != null ? getArguments().getSerializable("image") : null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pager_item, container, false);
		// A failure reading the stored location village is only printed, which leaves locationId
		// null instead of breaking view creation.
		try {
			locationId = SharedPreferenceUtill.getInstance(getActivity()).getLocationVillage().getLocation_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Strips outer whitespace and then every space and newline, e.g. " ab c\n" becomes "abc".
		deviceId = AppUtil.getDeviceId().trim().replace(" ", "").replace("\n", "");
		imageView = (ImageView) rootView.findViewById(R.id.pager_item_image);
		imageView.setOnClickListener(new PagerImageClickListener(this));
		return rootView;
	}

}
