/*
 * Acts as the JavaScript bridge for one web page, identified by an int type, that MyAvatar
 * attaches to a WebViewContainer page. Page calls either start activities through the avatar's
 * context or go to Runtime. proxy sends a function name and a string value to
 * Runtime.AvatarJavaScript, which fills a 1 MiB buffer, and turns only certain replies into a
 * string.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

class AvatarJSObj {
	final MyAvatar avatar;
	final int type;

	AvatarJSObj(MyAvatar avatar, int type) {
		this.avatar = avatar;
		this.type = type;
	}

	public void avatar_browserLaunch(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			avatar.mContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * url must have the form "package/class", and only the first two slash-separated parts are
	 * used. With fewer parts, or if the activity cannot start, the code opens orgUrl as a VIEW
	 * intent instead, and any failure there is ignored.
	 */
	public void avatar_launchApp(String url, String orgUrl) {
		try {
			String strs[] = url.split("/");
			String pkg = strs[0];
			String clas = strs[1];
			Intent intent = new Intent();
			intent.setClassName(pkg, clas);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			avatar.mContext.startActivity(intent);
		} catch (Exception e) {
			// 引数urlが破損パッケージ名の場合は、どうあるべきか？
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orgUrl));
			try {
				avatar.mContext.startActivity(intent);
			} catch (Exception f) {

			}
		}
	}

	public void avatar_launchGameByID(String appid) {
		Runtime.launchRuntime(appid);
	}

	public void avatar_storeLaunch(String appid) {
		Runtime.launchMarket(appid);
	}

	public void close() {
		Runtime.AvatarJavaScript(type, "close", "", new byte[MyAvatar.BUFFER_SIZE]);
	}

	/**
	 * Returns "" unless the page is visible. "tabTouched" is forwarded only once per page: the
	 * first call marks it and later calls skip. Only getCaptureImage and getWearingItemList return
	 * data: the first size bytes are decoded as ISO-8859-1, which maps each byte to one char, so a
	 * reply of size 3 becomes a 3-char string.
	 */
	public String proxy(String func, String val) {
		String r = "";
		if (WebViewContainer.isVisible(type)) {
			if (!(func.equals("tabTouched") && WebViewContainer.isTabTouched(type))) {
				int size;
				byte[] writeVal = new byte[MyAvatar.BUFFER_SIZE];
				if (func.equals("tabTouched")) {
					WebViewContainer.markTabTouched(type);
				}
				size = Runtime.AvatarJavaScript(type, func, val, writeVal);
				if (func.equals("getCaptureImage") && size > 0) { // キャプチャ取得
					try {
						r = new String(writeVal, 0, size, "ISO-8859-1");
					} catch (UnsupportedEncodingException u) {
					}
				}
				if (func.equals("getWearingItemList") && size > 0) { // 着せ替えを取得
					try {
						r = new String(writeVal, 0, size, "ISO-8859-1");
					} catch (UnsupportedEncodingException u) {
					}
				}
			}
		}
		return r;
	}

	public void reloadStart() {
		WebViewContainer.reloadPage(type);
	}
}
