package com.dorrilor.android.mdshc.innerwebview;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class NativeActionUtil {

	public static boolean handleNativeAction(InnerWebViewAct act, String url) {
		boolean handled = false;
		if (!TextUtils.isEmpty(url) && url.startsWith("mdshaction://")) {
			NativeUrlParse nativeUrlParse = new NativeUrlParse(url);
			String task = nativeUrlParse.getPath();
			HashMap<String, String> params = nativeUrlParse.getParams();
			// data with a bad percent escape makes URLDecoder throw: the action is dropped, and the
			// link still counts as handled.
			try {
			if (!TextUtils.isEmpty(task)) {
				if ("showToast".equals(task)) {

					// Missing or empty data leaves the text empty, and an empty toast is skipped
					// entirely.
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
					// Unlike the toast, the loading indicator is shown even when no data text came
					// with the link.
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
						// sign is passed on exactly as it arrived, with no percent-decoding,
						// unlike data.
						alertcallback = params.get("sign");
					}
					act.showAlert(alertText, alertcallback);
				} else if ("loginRegist".equals(task)) {

					act.loginIfNeeded();
				} else if ("close".equals(task)) {

					act.finishPage();
				} else if ("addProductInShopCar".equals(task)) {

					String productsText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						productsText = URLDecoder.decode(params.get("data"));
					}
					String addCallback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						addCallback = params.get("sign");
					}
					act.buyAgain(productsText, addCallback);
				} else if ("removeShopCar".equals(task)) {

					String storeIdText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						storeIdText = URLDecoder.decode(params.get("data"));
					}
					String removeCallback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						removeCallback = params.get("sign");
					}

					act.removeFromShopCar(storeIdText, removeCallback);
				} else if ("delProductFromShopCar".equals(task)) {

					String productText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						productText = URLDecoder.decode(params.get("data"));
					}
					String delCallback = "";
					if (!TextUtils.isEmpty(params.get("sign"))) {
						delCallback = params.get("sign");
					}
					act.updateProductCount(productText, delCallback);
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

					String orderIdText = "";
					if (!TextUtils.isEmpty(params.get("data"))) {
						orderIdText = URLDecoder.decode(params.get("data"));
					}
					act.openOrderDetail(orderIdText);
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

					// A task name that matches none of these branches falls through silently.
					act.notifyVersion();
				}
			}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Set after the try, so a link whose data fails to decode still returns true.
			handled = true;
		}
		return handled;
	}

	/**
	 * Parses one mdshaction link into a path and params. parse runs from the constructor, so the
	 * getters can be used as soon as the object exists.
	 */
	private static class NativeUrlParse {
		private String url;
		private String path;
		private HashMap<String, String> params;

		public NativeUrlParse(String url) {
			// Only trailing whitespace can be removed here, because the caller has already checked
			// the prefix at the start.
			this.url = url.trim();
			parse();
		}

		/**
		 * Keeps key=value pieces, split at the first '=', so data=a=b gives data -> a=b. Pieces
		 * with no key or an empty value (=x, data=) are dropped, and a repeated key keeps its last
		 * value.
		 */
		private void putParams(String[] strs) {
			if (strs != null && strs.length > 0) {
				if (this.params == null) {
					this.params = new HashMap<>();
				}
				for (String str : strs) {
					int chPos = str.indexOf('=');
					if (chPos > 0 && chPos < str.length() - 1) {
						this.params.put(str.substring(0, chPos), str.substring(chPos + 1));
					}
				}
			}
		}

		public String getPath() {
			return this.path;
		}

		/**
		 * Never null after parsing a non-empty url: the branch without '?' creates an empty map,
		 * and split always yields at least one piece, so putParams creates one too.
		 */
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
