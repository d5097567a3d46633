/*
 * Forwards calls for web pages, each identified by an int type, to WebViewContainer. Int-returning
 * methods give -1 until setAvatarView supplies a container, and otherwise pass on the container's
 * result. JavaScript interfaces are added through a Handler bound to the constructing thread, so
 * they are attached on that thread.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;

public class MyAvatar {
	WebViewContainer mView = null;
	Context mContext;

	private final Handler mHandler = new Handler();

	public MyAvatar(Context context) {
		mContext = context;
	}

	/**
	 * Static, so shared by all instances; it stays null until setExtData runs.
	 */
	private static String mBaseDir;

	/**
	 * 1 MiB = 1,048,576 bytes, the size of each reply buffer AvatarJSObj passes to
	 * Runtime.AvatarJavaScript.
	 */
	static final int BUFFER_SIZE = 1 * 1024 * 1024;

	public void setAvatarView(WebViewContainer view) {
		mView = view;
	}

	public void setExtData(String version, String extDataDir) {
		// E.g. "/sdcard/ext" and "2" give "/sdcard/ext/2"; webViewErrorPage appends baseURL
		// directly, so baseURL needs a leading "/".
		mBaseDir = extDataDir + "/" + version;
	}

	public void stop() {
	};

	public void webViewAddJavascriptInterface(final int type, final String interfaceName) {
		if (mView != null) {
			mHandler.post(new Runnable() {
				public void run() {
					WebViewContainer.addJsInterface(type, interfaceName, new AvatarJSObj(MyAvatar.this, type));
				}
			});
		}
	}

	public void webViewDestroy(int type) {
		if (mView != null) {
			mView.releasePage(type);
		}
	}

	public int webViewErrorPage(int type, String baseURL, String eventCode) {
		int r;
		if (mView == null) {
			r = -1;
		} else {
			r = WebViewContainer.setPageUrls(type, "file://" + mBaseDir + baseURL, eventCode);
		}
		return r;
	}

	public int webViewGetError(int type) {
		int r;
		if (mView == null) {
			r = -1;
		} else {
			r = WebViewContainer.consumeCount(type);
		}
		return r;
	}

	public void webViewLoadUrl(int type, String baseURL) {
		if (mView != null) {
			mView.loadUrl(type, baseURL);
		}
	}

	public int webViewSetVisibility(int type, int visibility) {
		int r;
		if (mView == null) {
			r = -1;
		} else {
			r = mView.setPageVisibility(type, visibility);
		}
		return r;
	}

	public int webviewCreate(int type) {
		int r;
		if (mView == null) {
			r = -1;
		} else {
			r = 0;
			// Same as the five-argument form called with 0, 0, -1, -1.
			WebViewContainer.setupPage(type, 0, 0, -1, -1);
		}
		return r;
	}

	public int webviewCreate(int type, int x, int y, int width, int height) {
		int r;
		if (mView == null) {
			r = -1;
		} else {
			r = 0;
			WebViewContainer.setupPage(type, x, y, width, height);
		}
		return r;
	}
}
