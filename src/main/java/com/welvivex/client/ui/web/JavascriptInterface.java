/*
 * Object a WebView page can call. login() moves from the thread running the JavaScript call to the
 * activity's UI thread, then tells the OnLoginListener, which must be set before the page calls
 * it.
 */
package com.welvivex.client.ui.web;

import android.app.Activity;

import com.welvivex.client.application.FyApplication;

/**
 * 网页中的js对象: 网页调用login()时请求客户端登录
 */
public class JavascriptInterface {
	private Activity activity;
	private OnLoginListener onLoginListener;

	public JavascriptInterface(Activity activity, FyApplication app) {
		this.activity = activity;
	}

	public void setOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}

	/**
	 * This annotation is what exposes the method to page JavaScript on newer Android versions.
	 */
	@android.webkit.JavascriptInterface
	public void login() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onLoginListener.onLogin();
			}
		});
	}

	public interface OnLoginListener {
		void onLogin();
	}
}
