/*
 * Shows a full-screen popup whose bottom sheet offers sharing a titled link to a WeChat chat or to
 * WeChat Moments through ShareSDK. create inflates the layout, fills in the share fields and wires
 * every touch and click listener. show2 slides the sheet in from the bottom; if the activity
 * window is not yet active, it tries once more after 600 ms. dismiss plays an exit animation and
 * only then closes the window through dismissWindow. ShareSDK results reach onComplete, onError
 * and onCancel, which post what=2 messages; handleMessage turns these into short-lived status
 * notifications and later cancels them through what=3 messages.
 */
package com.dorrilor.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.constant.Constant;
import com.mob.tools.utils.R;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * Implements Handler.Callback so the messages it sends through UIHandler come back to
 * handleMessage, and PlatformActionListener to receive share results.
 */
@SuppressLint("NewApi")
public class ShareActionSheet extends PopupWindow implements Handler.Callback, PlatformActionListener {

	private Button sessionButton;
	private Button momentsButton;
	private Button cancelButton;
	View contentView;
	private View actionView;
	/**
	 * Set on the first dismiss and never cleared, so a sheet runs its exit animation only once; a
	 * new sheet comes from create each time.
	 */
	private boolean dismissing = false;
	String title, content, imageUrl, url;
	/**
	 * Static, so every sheet, including the delayed show in DelayedShowTask, uses the activity
	 * from the latest create call.
	 */
	static Activity activity;

	/**
	 * Private, so instances are built only through create, which also sets the fields and
	 * listeners.
	 */
	private  ShareActionSheet(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	/**
	 * The window is focusable and fills the screen, so a touch anywhere outside the sheet lands on
	 * the full-screen root view.
	 */
	public static ShareActionSheet create(final Activity activity,
			String title, String content, String imageUrl, String url) {
		View anchor = LayoutInflater.from(activity).inflate(
				com.dorrilor.android.mdshc.R.layout.share_select, null);
		ShareActionSheet window = new ShareActionSheet(anchor,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		ShareActionSheet.activity = activity;
		window.title = title;
		window.content = content;
		window.imageUrl = imageUrl;
		window.url = url;
		window.actionView = anchor;
		window.contentView = anchor.findViewById(com.dorrilor.android.mdshc.R.id.action_sheet);
		window.sessionButton = (Button) anchor.findViewById(com.dorrilor.android.mdshc.R.id.share_session);
		window.momentsButton = (Button) anchor.findViewById(com.dorrilor.android.mdshc.R.id.share_moments);
		window.cancelButton = (Button) anchor.findViewById(com.dorrilor.android.mdshc.R.id.cancel);

		// The full-screen root dismisses the sheet on any touch down that the sheet itself does
		// not consume.
		window.actionView.setOnTouchListener(new DismissOnTouchListener(window));

		// Consuming touches on the sheet keeps them from reaching the root, which would otherwise
		// dismiss it.
		window.contentView.setOnTouchListener(new ConsumeTouchListener());

		window.cancelButton.setOnClickListener(new CancelClickListener(window));
		window.sessionButton.setOnClickListener(new ShareToSessionListener(activity, window));

		window.momentsButton.setOnClickListener(new ShareToMomentsListener(window, activity));

		// A transparent background keeps the full-screen window see-through around the sheet.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 动画效果 从底部弹起
		window.setAnimationStyle(com.dorrilor.android.mdshc.R.style.mypopwindow_anim_style);
		return window;
	}

	private static final class DismissOnTouchListener implements View.OnTouchListener {
		final ShareActionSheet sheet;

		DismissOnTouchListener(ShareActionSheet sheet) {
			this.sheet = sheet;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sheet.dismiss();
			}
			return true;
		}
	}

	private static final class ConsumeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	private static final class CancelClickListener implements View.OnClickListener {
		final ShareActionSheet sheet;

		CancelClickListener(ShareActionSheet sheet) {
			this.sheet = sheet;
		}

		@Override
		public void onClick(View v) {
			sheet.dismiss();
		}
	}

	private static final class ShareToSessionListener implements View.OnClickListener {
		final Activity activity;
		final ShareActionSheet sheet;

		ShareToSessionListener(Activity activity, ShareActionSheet sheet) {
			this.activity = activity;
			this.sheet = sheet;
		}

		@Override
		public void onClick(View v) {
			// Only the chat button logs an analytics event; the Moments button does not.
			AVAnalytics.onEvent(activity, "event_pay_result_share_session_btn_click");
			// dismiss only starts the exit animation, so the share call below runs while the sheet
			// is still sliding out.
			sheet.dismiss();
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(sheet.title);
			// Without an image URL, the local path in Constant.SHARE_IMAGE_PATH is used as both the image and the
			// file.
			if (sheet.imageUrl != null && sheet.imageUrl.length() > 0) {
				sp.setImageUrl(sheet.imageUrl);
			} else {
				sp.setImagePath(Constant.SHARE_IMAGE_PATH);
				sp.setFilePath(Constant.SHARE_IMAGE_PATH);
			}
			sp.setUrl(sheet.url);
			sp.setText(sheet.content);
			sp.setTitleUrl(sheet.url); // 标题的超链接
			// Shares as a web page card that combines the title, text, image and link set above.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			Platform weChat = ShareSDK.getPlatform(activity, Wechat.NAME);
			weChat.share(sp);
		}
	}

	private static final class ShareToMomentsListener implements View.OnClickListener {
		final ShareActionSheet sheet;
		final Activity activity;

		ShareToMomentsListener(ShareActionSheet sheet, Activity activity) {
			this.sheet = sheet;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same parameters as the chat share, sent to Moments and without an analytics event.
			sheet.dismiss();
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(sheet.title);
			// Without an image URL, the local path in Constant.SHARE_IMAGE_PATH is used as both the image and the
			// file.
			if (sheet.imageUrl != null && sheet.imageUrl.length() > 0) {
				sp.setImageUrl(sheet.imageUrl);
			} else {
				sp.setImagePath(Constant.SHARE_IMAGE_PATH);
				sp.setFilePath(Constant.SHARE_IMAGE_PATH);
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

	/** 显示通知栏提示 */
	private void showNotification(Context context, long cancelTime, String text) {
		// Any failure while building or posting the notification is printed and swallowed.
		try {
			Context app = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, together with the cancel just below, keeps at most one share
			// notification on screen.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);
			long when = System.currentTimeMillis();

			int icon = com.dorrilor.android.mdshc.R.drawable.ic_launcher;
			Notification notification = new Notification(icon, text, when);

			String title = "我的分享";
			Intent it = new Intent();
			// The PendingIntent wraps an empty Intent, so the notification has no real target;
			// FLAG_AUTO_CANCEL removes it once tapped.
			PendingIntent pi = PendingIntent.getActivity(app, 0, it, 0);
			notification.setLatestEventInfo(app, title, text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// Schedules a what=3 message that handleMessage uses to cancel this id. For example, a
			// cancelTime of 2000 removes the notification after about two seconds; 0 or less
			// leaves it up.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void show2() {
		// Shows the sheet only while the activity window is active; otherwise it tries once more
		// after 600 ms.
		if (activity.getWindow().isActive()) {
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			Animation animation = AnimationUtils.loadAnimation(activity, com.dorrilor.android.mdshc.R.anim.anim_bottom_in);
			animation.setFillEnabled(true);
			// Fill-after keeps the sheet at the animation's end position instead of snapping back.
			animation.setFillAfter(true);
			contentView.startAnimation(animation);
		} else {
			// If the window is still inactive when the retry runs, DelayedShowTask does nothing
			// and the sheet is never shown.
			new Handler().postDelayed(new DelayedShowTask(this), 600);
		}
	}

	private static class DelayedShowTask implements Runnable {
		final ShareActionSheet sheet;

		DelayedShowTask(ShareActionSheet sheet) {
			this.sheet = sheet;
		}

		@Override
		public void run() {
			if (ShareActionSheet.activity.getWindow().isActive()) {
				sheet.showAtLocation(ShareActionSheet.activity.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				Animation animation = AnimationUtils.loadAnimation(ShareActionSheet.activity,
						com.dorrilor.android.mdshc.R.anim.anim_bottom_in);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				sheet.contentView.startAnimation(animation);
			}
		}
	}

	/**
	 * Closes the window at once, skipping the animated dismiss override below; the exit animation
	 * calls it when it ends.
	 */
	public void dismissWindow() {
		super.dismiss();
	}

	/**
	 * Animates the sheet out and closes the window only once the animation ends; repeated calls
	 * are ignored.
	 */
	@Override
	public void dismiss() {
		if (!dismissing) {
			dismissing = true;
			Animation animation = AnimationUtils.loadAnimation(activity, com.dorrilor.android.mdshc.R.anim.anim_bottom_out);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setAnimationListener(new ExitAnimationListener(this));
			contentView.startAnimation(animation);
		}
	}

	private static class ExitAnimationListener implements Animation.AnimationListener {
		final ShareActionSheet sheet;

		ExitAnimationListener(ShareActionSheet sheet) {
			this.sheet = sheet;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the sheet so it cannot reappear in the moment between the end of the animation
			// and the window closing.
			sheet.contentView.setVisibility(View.INVISIBLE);
			// Posting defers the real dismissal until after this animation callback has returned.
			new Handler().post(new DismissWindowTask(this));
		}

		private static class DismissWindowTask implements Runnable {
			final ExitAnimationListener outer;

			DismissWindowTask(ExitAnimationListener outer) {
				this.outer = outer;
			}

			@Override
			public void run() {
				// Any exception thrown while closing the window is ignored.
				try {
					outer.sheet.dismissWindow();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Message codes are: what=1 shows msg.obj as a toast, what=2 reports a share result by arg1 (1
	 * success, 2 failure, 3 cancel), and what=3 cancels notification id arg1 through the
	 * NotificationManager in obj. It always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: {
			// 成功或者失败的通知
			switch (msg.arg1) {
			case 1: { // 成功
				// A resource id of 0 or less is treated as missing, and no notification is shown.
				int resId = R.getStringRes(activity, "share_completed");
				if (resId > 0) {
					showNotification(activity, 2000, activity
							.getString(resId));
				}
			}
				break;
			case 2: {// 失败
				// The failure kind is identified by the simple class name of the Throwable in obj.
				// For example, a WechatClientNotExistException selects the
				// wechat_client_inavailable string.
				String text = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(text)
						|| "WechatTimelineNotSupportedException".equals(text)
						|| "WechatFavoriteNotSupportedException".equals(text)) {
					int resId = R.getStringRes(activity,"wechat_client_inavailable");
					if (resId > 0) {
						showNotification(activity, 2000, activity.getString(resId));
					}
				} else if ("GooglePlusClientNotExistException".equals(text)) {
					int resId = R.getStringRes(activity,"google_plus_client_inavailable");
					if (resId > 0) {
						showNotification(activity, 2000, activity.getString(resId));
					}
				} else if ("QQClientNotExistException".equals(text)) {
					int resId = R.getStringRes(activity, "qq_client_inavailable");
					if (resId > 0) {
						showNotification(activity, 2000, activity.getString(resId));
					}
				} else if ("YixinClientNotExistException".equals(text) || "YixinTimelineNotSupportedException".equals(text)) {
					int resId = R.getStringRes(activity,"yixin_client_inavailable");
					if (resId > 0) {
						showNotification(activity, 2000, activity.getString(resId));
					}
				} else {
					int resId = R.getStringRes(activity, "share_failed");
					if (resId > 0) {
						showNotification(activity, 2000, activity
								.getString(resId));
					}
				}
			}
				break;
			case 3: {
				int resId = R.getStringRes(activity, "share_canceled");
				if (resId > 0) {
					showNotification(activity, 2000, activity
							.getString(resId));
				}
			}
				break;
			}
		}
			break;
		case 3: {
			// This is the delayed cancel scheduled by showNotification.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	/**
	 * The three result callbacks pack the outcome into a what=2 message for handleMessage; arg2
	 * carries the action code, which handleMessage does not read.
	 */
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the success and cancel callbacks, obj holds the Throwable, because handleMessage
		// reads its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		// 分享失败的统计
		ShareSDK.logDemoEvent(4, platform);
	}
}
