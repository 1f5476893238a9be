package com.dorrilor.android.view;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.constant.Constant;

final class ShareActionSheet$4 implements View.OnClickListener {
	final Activity activity;
	final ShareActionSheet sheet;

	ShareActionSheet$4(Activity activity, ShareActionSheet sheet) {
		this.activity = activity;
		this.sheet = sheet;
	}

	@Override
	public void onClick(View v) {
		// Only the session button records this analytics event.
		AVAnalytics.onEvent(activity, "event_pay_result_share_session_btn_click");
		// The exit animation starts before the share request is built.
		sheet.dismiss();
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(sheet.title);
		// Without an image URL, the local path in Constant.tag is used as both the image and the
		// file.
		if (sheet.imageUrl != null && sheet.imageUrl.length() > 0) {
			sp.setImageUrl(sheet.imageUrl);
		} else {
			sp.setImagePath(Constant.tag);
			sp.setFilePath(Constant.tag);
		}
		sp.setUrl(sheet.url);
		sp.setText(sheet.content);
		sp.setTitleUrl(sheet.url); // 标题的超链接
		// Shared as a webpage, with url as both the link and the title link.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weChat = ShareSDK.getPlatform(activity, Wechat.NAME);
		weChat.share(sp);
	}
}
