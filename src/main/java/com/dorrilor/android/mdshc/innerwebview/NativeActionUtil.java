package com.dorrilor.android.mdshc.innerwebview;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class NativeActionUtil {

	public static boolean handleNativeAction(InnerWebViewAct act, String url) {
		boolean isNeedUrlTransfer = false;
		if (!TextUtils.isEmpty(url) && url.startsWith("mdshaction://")) {
			NativeUrlParse nativeUrlParse = new NativeUrlParse(url);
			String task = nativeUrlParse.getPath();
			HashMap<String, String> params = nativeUrlParse.getParams();
			// data with a bad percent escape makes URLDecoder throw: the action is dropped, and the
			// link still counts as handled.
			try {
			if (!TextUtils.isEmpty(task)) {
				if ("showToast".equals(task)) {

					String toastText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						toastText = URLDecoder.decode(params.get("data"));
					}
					if (!TextUtils.isEmpty(toastText)) {
						act.showToast(toastText);
					}
				} else if ("showLoading".equals(task)) {

					String loadingText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						loadingText = URLDecoder.decode(params.get("data"));
					}
					act.showLoading(loadingText);
				} else if ("hideLoading".equals(task)) {

					act.hideLoading2();
				} else if ("canShare".equals(task)) {

					String shareText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						shareText = URLDecoder.decode(params.get("data"));
					}
					act.setShareButtonVisible(shareText);
				} else if ("showAlert".equals(task)) {

					String alertText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						alertText = URLDecoder.decode(params.get("data"));
					}
					String alertcallback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						alertcallback = params.get("sign");
					}
					act.showAlert(alertText, alertcallback);
				} else if ("loginRegist".equals(task)) {

					act.loginIfNeeded();
				} else if ("close".equals(task)) {

					act.finishPage();
				} else if ("addProductInShopCar".equals(task)) {

					String product1Text = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						product1Text = URLDecoder.decode(params.get("data"));
					}
					String product1Callback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						product1Callback = params.get("sign");
					}
					act.buyAgain(product1Text, product1Callback);
				} else if ("removeShopCar".equals(task)) {

					String car1Text = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						car1Text = URLDecoder.decode(params.get("data"));
					}
					String car1Callback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						car1Callback = params.get("sign");
					}

					act.removeFromShopCar(car1Text, car1Callback);
				} else if ("delProductFromShopCar".equals(task)) {

					String product2Text = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						product2Text = URLDecoder.decode(params.get("data"));
					}
					String product2Callback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						product2Callback = params.get("sign");
					}
					act.updateProductCount(product2Text, product2Callback);
				} else if ("gotoStore".equals(task)) {

					String storeText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						storeText = URLDecoder.decode(params.get("data"));
					}
					act.openStoreDetail(storeText);
				} else if ("gotoPay".equals(task)) {

					String orderText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						orderText = URLDecoder.decode(params.get("data"));
					}
					act.commitOrder(orderText);
				} else if ("gotoMyCoupon".equals(task)) {

					act.openCoupon();
				} else if ("gotoMyRefund".equals(task)) {

					act.openBackMoney();
				} else if ("gotoInviteFriends".equals(task)) {

					act.openInviteFriends();
				} else if ("gotoOrderDetail".equals(task)) {

					String opder1Text = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						opder1Text = URLDecoder.decode(params.get("data"));
					}
					act.openOrderDetail(opder1Text);
				} else if ("share".equals(task)) {

					String shareTxt = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						shareTxt = URLDecoder.decode(params.get("data"));
					}
					String shareCallback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						shareCallback = params.get("sign");
					}
					act.shareProduct(shareTxt, shareCallback);
				} else if ("getVersion".equals(task)) {

					act.notifyVersion();
				}
			}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			isNeedUrlTransfer = true;
		}
		return isNeedUrlTransfer;
	}

	private static class NativeUrlParse {
		private String url;
		private String path;
		private HashMap<String, String> params;

		public NativeUrlParse(String url) {
			this.url = url.trim();
			parse();
		}

		private void putParams(String[] strs) {
			if (strs != null && strs.length > 0) {
				if (this.params == null) {
					this.params = new HashMap<>();
				}
				for (String str : strs) {
					// 61 is '='
					int chPos = str.indexOf(61);
					if (chPos > 0 && chPos < str.length() - 1) {
						this.params.put(str.substring(0, chPos), str.substring(chPos + 1));
					}
				}
			}
		}

		public String getPath() {
			return this.path;
		}

		public HashMap<String, String> getParams() {
			return this.params;
		}

		public void parse() {
			if (!TextUtils.isEmpty(this.url)) {
				String content = this.url.substring("mdshaction://".length());
				int qmPos = content.indexOf("?");
				if (qmPos >= 0) {
					this.path = content.substring(0, qmPos);
					putParams(content.substring(qmPos + 1).split("&"));
					return;
				}
				this.path = content;
				this.params = new HashMap<>();
			}
		}
	}

}
