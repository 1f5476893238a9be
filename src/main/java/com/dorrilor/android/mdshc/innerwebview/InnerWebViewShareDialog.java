/*
 * Shows a share sheet and sends one piece of web content to WeChat chat, WeChat Moments or Sina
 * Weibo through ShareSDK. The constructor inflates the layout and wires the three buttons, so
 * setShareData and setButtonsVisible can run before the dialog is shown. onCreate then installs
 * the view that was already inflated. Each button dismisses the dialog and calls its share method,
 * which reads the title, text, image URL and link stored by setShareData. The dialog registers
 * itself as the platform callback, and only a completed share reaches the ShareListener.
 */
package com.dorrilor.android.mdshc.innerwebview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.R;

import java.util.HashMap;

public class InnerWebViewShareDialog extends AlertDialog implements PlatformActionListener {

	/**
	 * Optional, and called only from onComplete, so it hears nothing when a share is cancelled or
	 * fails.
	 */
	private ShareListener shareListener;

	private String title;
	private String text;
	private String imageUrl;
	private String url;

	/**
	 * Inflated once in the constructor and kept so that onCreate can hand it to setContentView.
	 */
	private View contentView;
	private TextView titleTv;
	private LayoutInflater inflater;
	private LinearLayout shareLl;
	private LinearLayout visibilityLl;
	private LinearLayout shareTypeLl;

	protected InnerWebViewShareDialog(Context context) {
		super(context);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews(inflater);

		setCanceledOnTouchOutside(true);
	}

	private void initViews(LayoutInflater inflater) {
		// Inflated with no parent because the dialog window, not a view group, becomes its
		// container in onCreate.
		contentView = inflater.inflate(R.layout.dialog_inner_webview_share, null);
		titleTv = (TextView) contentView.findViewById(R.id.share_dialog_title_tv);

		shareLl = (LinearLayout) contentView.findViewById(R.id.share_ll);
		visibilityLl = (LinearLayout) contentView.findViewById(R.id.visibility_ll);
		shareTypeLl = (LinearLayout) contentView.findViewById(R.id.share_type_ll);

		contentView.findViewById(R.id.share_wechat_moments_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first closes the sheet before the share call runs, for each of the
				// three buttons.
				dismiss();
				shareToWechatMoments();
			}
		});
		contentView.findViewById(R.id.share_wechat_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				shareToWechat();
			}
		});
		contentView.findViewById(R.id.share_weibo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				shareToWeibo();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(contentView);
	}

	final void shareToWechatMoments() {
		// Each share method initialises ShareSDK itself, with the application context, before
		// asking it for a platform.
		ShareSDK.initSDK(getContext().getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle(title);
		// A non-empty remote image URL wins; a null or empty one falls back to the local file at
		// Constant.SHARE_IMAGE_PATH, which is set as both the image path and the file path.
		if (imageUrl != null && imageUrl.length() > 0) {
			sp.setImageUrl(imageUrl);
		} else {
			sp.setImagePath(Constant.SHARE_IMAGE_PATH);
			sp.setFilePath(Constant.SHARE_IMAGE_PATH);
		}
		sp.setUrl(url);
		sp.setText(text);
		sp.setTitleUrl(url);
		// The content is shared as a web page, with url as both its link and its title link.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechatMoments = ShareSDK.getPlatform(getContext(), WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(this);
		// The result arrives later through this dialog's PlatformActionListener methods.
		wechatMoments.share(sp);
	}

	final void shareToWechat() {
		ShareSDK.initSDK(getContext().getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle(title);
		if (imageUrl != null && imageUrl.length() > 0) {
			sp.setImageUrl(imageUrl);
		} else {
			sp.setImagePath(Constant.SHARE_IMAGE_PATH);
			sp.setFilePath(Constant.SHARE_IMAGE_PATH);
		}
		sp.setUrl(url);
		sp.setText(text);
		sp.setTitleUrl(url);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Same parameters as the Moments share; only the target platform differs.
		Platform wechat = ShareSDK.getPlatform(getContext(), Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}

	final void shareToWeibo() {
		ShareSDK.initSDK(getContext().getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle(title);
		sp.setText(text);
		if (imageUrl != null && imageUrl.length() > 0) {
			sp.setImageUrl(imageUrl);
		} else {
			sp.setImagePath(Constant.SHARE_IMAGE_PATH);
			sp.setFilePath(Constant.SHARE_IMAGE_PATH);
		}
		sp.setUrl(url);
		sp.setTitleUrl(url);
		sp.setSiteUrl(url);
		sp.setVenueName("示例应用");
		sp.setComment("示例应用");
		// Unlike the two WeChat methods, Weibo gets a text share, with the link also set as the
		// site URL and a fixed venue name and comment.
		sp.setShareType(Platform.SHARE_TEXT);
		Platform sinaWeibo = ShareSDK.getPlatform(getContext(), SinaWeibo.NAME);
		sinaWeibo.setPlatformActionListener(this);
		sinaWeibo.share(sp);
	}

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	/**
	 * The first argument only labels the dialog's own title view; shareTitle is what goes to the
	 * platforms. A null or empty shareImgUrl selects the local fallback image.
	 */
	public void setShareData(String title, String shareTitle, String shareTxt, String shareImgUrl, String shareUrl) {
		this.titleTv.setText(title);
		this.title = shareTitle;
		this.text = shareTxt;
		this.imageUrl = shareImgUrl;
		this.url = shareUrl;
	}

	/**
	 * Each flag toggles one container: showWechat drives visibilityLl, showWechatMoments drives
	 * shareLl and showWeibo drives shareTypeLl. Hidden containers use GONE, so the remaining ones
	 * close up.
	 */
	public void setButtonsVisible(boolean showWechat, boolean showWechatMoments, boolean showWeibo) {
		if (showWechat) {
			this.visibilityLl.setVisibility(View.VISIBLE);
		} else {
			this.visibilityLl.setVisibility(View.GONE);
		}

		if (showWechatMoments) {
			this.shareLl.setVisibility(View.VISIBLE);
		} else {
			this.shareLl.setVisibility(View.GONE);
		}

		if (showWeibo) {
			this.shareTypeLl.setVisibility(View.VISIBLE);
		} else {
			this.shareTypeLl.setVisibility(View.GONE);
		}
	}

	/**
	 * A cancelled share is ignored, so the listener is not called.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	/**
	 * Fires the listener for any completed action, whichever of the three platforms reports it.
	 */
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		if (shareListener != null) {
			shareListener.onShareComplete();
		}
	}

	/**
	 * Errors are swallowed, and the caller gets no callback.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable result) {

	}

	/**
	 * Implemented by the owner of the dialog to react after a successful share.
	 */
	public static interface ShareListener {
		public void onShareComplete();
	}
}
