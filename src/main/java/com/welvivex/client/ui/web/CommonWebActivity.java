/*
 * Shows one web page in a WebView, taking the URL, header title, share button and toolbar
 * visibility from intent extras. initView wires the header back button, the WebView clients and
 * the toolbar buttons. initData then reads the extras and loads the page, so it relies on the
 * views found in initView. The toolbar and the hardware back key walk the WebView's history before
 * leaving the activity.
 */
package com.welvivex.client.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.ui.util.ShareOperation;

/**
 * 通用网页
 */
public class CommonWebActivity extends BaseCommonActivity implements View.OnClickListener {

	/**
	 * Extra keys callers put on the starting intent: title and url are strings, and the two no_
	 * flags are booleans that default to false.
	 */
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_URL = "url";
	public static final String INTENT_NO_SHARE = "no_share";
	public static final String INTENT_NO_TOOLBAR = "no_toolbar";

	private HeadNavigateView head_view;
	private WebView webView;
	private View web_toolbar;

	/**
	 * Title from the intent, kept so that the page's own title is used only when none was passed.
	 */
	private String title;
	private String url;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_common_web);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		// Pages run JavaScript, and the default encoding applies to pages that declare none.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前页面中打开链接
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// 未传标题时显示网页标题
				if (TextUtils.isEmpty(title) && pageTitle != null) {
					head_view.setTvTitleText(pageTitle);
				}
			}
		});

		web_toolbar = findViewById(R.id.web_toolbar);
		findViewById(R.id.web_back).setOnClickListener(this);
		findViewById(R.id.web_forward).setOnClickListener(this);
		findViewById(R.id.web_refresh).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title = getIntent().getStringExtra(INTENT_TITLE);
		url = getIntent().getStringExtra(INTENT_URL);
		boolean noShare = getIntent().getBooleanExtra(INTENT_NO_SHARE, false);
		boolean noToolbar = getIntent().getBooleanExtra(INTENT_NO_TOOLBAR, false);

		if (!TextUtils.isEmpty(title)) {
			head_view.setTvTitleText(title);
		}

		// 标题栏右边按钮为分享，取用时才显示
		if (!noShare) {
			// The share text is the URL alone when there is no title, otherwise title, a space and
			// the URL; for example, title A and url u give "A u".
			String text = TextUtils.isEmpty(title) ? url : title + " " + url;
			ShareOperation.shareMessage(this, findViewById(android.R.id.content), text, text, "", url,
					head_view.getBtn_right(), mApplication);
		}

		// no_toolbar true removes the back, forward and refresh bar.
		web_toolbar.setVisibility(noToolbar ? View.GONE : View.VISIBLE);

		// Without a URL nothing is loaded and the view stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			// The canGoBack and canGoForward guards make taps at either end of the history do
			// nothing.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.web_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.web_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先退回上一个网页
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Other keys, and back when there is no page history, go to the default handling, which
		// closes the activity on back.
		return super.onKeyDown(keyCode, event);
	}

}
