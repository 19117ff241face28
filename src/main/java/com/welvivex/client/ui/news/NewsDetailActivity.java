/*
 * Shows one news article: initData takes the article id and type from the launching intent,
 * GetNewsDetailByIdTask fetches the full article, and its callback passes the result to
 * showContent. showContent fills the title, date and source views and loads the HTML body into the
 * WebView, so initView must have found those views before a result arrives. The WebView keeps link
 * navigation inside itself and ignores taps that land on images. When the screen was opened from a
 * push notification, finishing it can also start the splash screen.
 */
package com.welvivex.client.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.MonitorableScrollView;

import com.welvivex.client.MenuActivity;
import com.welvivex.client.R;
import com.welvivex.client.SplashActivity;
import com.welvivex.client.apn.APNActivity;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.News;
import com.welvivex.client.task.GetNewsDetailByIdTask;

import org.apache.commons.lang.StringUtils;

/**
 * 新闻详情
 * 
 */
public class NewsDetailActivity extends BaseCommonActivity implements MonitorableScrollView.OnScrollListener {

	private static final boolean DEBUG = true;

	private static final String TAG = "NewsDetailActivity";

	/**
	 * Intent extra keys. INTENT_NEWS carries a serialized News; when it is present, its id
	 * replaces the one given under INTENT_NEWS_ID.
	 */
	public static final String INTENT_NEWS = "news";
	public static final String INTENT_NEWS_ID = "news_id";
	public static final String INTENT_NEWS_TYPE = "news_type";
	public static final String INTENT_CHANNEL = "channel";
	public static final String INTENT_SHARE_THUMB_PIC = "share_thumb_pic";
	/**
	 * Id sent to the detail fetch, taken either from the INTENT_NEWS_ID extra or from the
	 * serialized News.
	 */
	String news_id;
	private News news;
	String news_type;
	int channel;
	/**
	 * Starts as the intent extra and is overwritten by the fetched article's thumbnail in
	 * showContent, even when that thumbnail is null.
	 */
	String share_thumb_pic;

	private TextView news_title, news_views, news_date, news_source;
	private WebView webView;

	private HeadNavigateView head_view;
	private MonitorableScrollView mScrollView;
	private InputMethodManager imm;

	private Handler mHandler;
	/**
	 * Set in initData from the screen width and density.
	 */
	private int imgWidth;
	private int currY;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news_detail_layout);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// webView is assigned in initWebView, so this teardown assumes initView has run.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		// Only applies to push-opened screens. The splash screen is started after super.finish()
		// when ActivityUtil.isAppOnForeground reports false for MenuActivity.
		if (getIntent() != null && getIntent().getBooleanExtra(APNActivity.INTENT_IS_APN, false)) {// 由推送打开的activity
			if (!ActivityUtil.isAppOnForeground(this, MenuActivity.class.getName())) {
				startActivity(new Intent(this, SplashActivity.class));
			}

		}
	}

	@Override
	protected void initView() {
		mHandler = new Handler();
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		news_title = (TextView) findViewById(R.id.news_title);

		initWebView();

		initQuickMenuView();

	}

	private void initQuickMenuView() {
		mScrollView = (MonitorableScrollView) findViewById(R.id.srcollView);
		mScrollView.setOnScrollListener(this);
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);

		// Fully transparent ARGB, so the layout's background shows behind the article.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Taps on any of the three image hit types are consumed without loading anything.
				// Every other URL is loaded into this same WebView, and because every branch
				// returns true, the WebView never follows a link by itself.
				WebView.HitTestResult result = view.getHitTestResult();

				if (result != null) {
					// 点击图片时不跳转
					if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
							|| result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
							|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						return true;
					} else {
						view.loadUrl(url);
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});

		news_date = (TextView) findViewById(R.id.news_date);
		news_source = (TextView) findViewById(R.id.news_source);

		// On a press it records the time. On release, a touch shorter than 500 ms that lands on an
		// image looks up the image's hit result.
		webView.setOnTouchListener(new View.OnTouchListener() {
			long downTime;
			long upTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = 0, y = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis();
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis();
					WebView.HitTestResult result1 = ((WebView) v).getHitTestResult();
					if ((upTime - downTime) < 500 && (x - event.getX()) < 5
							&& (y - event.getY()) < 5) {
						WebView.HitTestResult result = ((WebView) v).getHitTestResult();
						if (result != null) {
							if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
									|| result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
									|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
								// For image hit types, getExtra holds the image's URL.
								String url = result.getExtra().toString();
							}
						}
					}

					break;
				}
				// Returning false lets the WebView still receive every event, so scrolling and
				// link clicks work as usual.
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		int screenWidth = mApplication.getScreenWidth();
		// Four fifths of the screen width in density-independent units. For example, width 1080
		// and density 3 give (1080 - 216) / 3 = 288.
		imgWidth = (int) ((screenWidth - screenWidth / 5) / mApplication.getDensity());

		news = (News) getIntent().getSerializableExtra(INTENT_NEWS);
		news_id = getIntent().getStringExtra(INTENT_NEWS_ID);
		news_type = getIntent().getStringExtra(INTENT_NEWS_TYPE);
		// A serialized News takes precedence over the plain id extra.
		if (news != null) {
			news_id = news.getN_id();
		}
		// Defaults to 0 when the extra is absent.
		channel = getIntent().getIntExtra(INTENT_CHANNEL, 0);
		share_thumb_pic = getIntent().getStringExtra(INTENT_SHARE_THUMB_PIC);
		// The fetch is asynchronous and the views are filled later in showContent.
		getNewsDetailById();

	}

	private void showContent(News news) {
		this.share_thumb_pic = news.getThumb();
		View view = findViewById(android.R.id.content);
		news_title.setText(news.getTitle());
		news_date.setText(news.getAddtime());
		// When the article has no source, a fixed label is shown instead.
		if (!StringUtils.isEmpty(news.getFrom())) {
			news_source.setText(news.getFrom());
		} else {
			news_source.setText("示例课堂");
		}
		// Empty content leaves the WebView unchanged. With a null base URL, relative links in the
		// HTML have no site to resolve against.
		if (!TextUtils.isEmpty(news.getContent())) {
			webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "UTF-8", null);
		}
	}

	private void getNewsDetailById() {
		// Uses the news_id and news_type fixed in initData and passes the task's result unchanged
		// to showContent.
		new GetNewsDetailByIdTask(this, new DealResultListener<News>() {

			@Override
			public void dealResult(News result) {
				showContent(result);
			}
		}, news_id, news_type).execute();
	}

	@Override
	public AnimBean getStartAnim() {
		// The new screen slides in from the right while the previous one stays fixed.
		// getFinishAnim reverses this.
		return new AnimBean(R.anim.slide_in_right, R.anim.slide_fix);
	}

	@Override
	public AnimBean getFinishAnim() {
		return new AnimBean(R.anim.slide_fix, R.anim.slide_out_right);
	}

	/**
	 * The scroll view registers this listener in initQuickMenuView, but none of the three
	 * callbacks does anything.
	 */
	@Override
	public void onScroll(int scrollY) {
	}

	@Override
	public void onHead() {
	}

	@Override
	public void onBottom() {
	}

}
