package com.dorrilor.android.view;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorrilor.android.constant.Constant;

final class ShareActionSheet$5 implements View.OnClickListener {
	final ShareActionSheet sheet;
	final Activity activity;

	ShareActionSheet$5(ShareActionSheet sheet, Activity activity) {
		this.sheet = sheet;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Same share parameters as the session button, sent to moments, with no analytics event.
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
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform moments = ShareSDK.getPlatform(activity,
				WechatMoments.NAME);
		moments.share(sp);
	}
}
