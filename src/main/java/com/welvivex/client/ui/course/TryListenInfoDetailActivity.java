/*
 * Shows the detail page of one trial-listening course entry. The entry arrives serialized in the
 * launching intent under "trylisteninfo", and its id is used to fetch a fresh copy through
 * GetTryListenInfoDetailByIdTask. dealData then fills the text views and renders the HTML detail
 * in the WebView, so it relies on initView having bound those views first. The sign button
 * requires login and opens an input dialog, whose name and phone are posted by SubmitSignTask. The
 * consult button dials the entry's phone number when the SIM is ready.
 */
package com.welvivex.client.ui.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.TryListenInfo;
import com.welvivex.client.task.GetTryListenInfoDetailByIdTask;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.ui.util.AppCustomDialogUtil;
import com.welvivex.client.ui.util.CourseSignConfirmInputDialogListener;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 详情
 */
public class TryListenInfoDetailActivity extends BaseCommonActivity implements View.OnClickListener{
	private View goback;
	private Context context;
	/**
	 * Id handed to the detail task; it stays null when the intent carries no entry.
	 */
	private String tryL_id;
	private TextView tv_title,tv_category,tv_school,tv_address,tv_views;
	private View tvbtn_sign,tvbtn_consult;
	/**
	 * Holds the intent copy first and is replaced by the fetched copy in dealData; sign and
	 * consult act only while it is non-null.
	 */
	private TryListenInfo tryListenInfo;
	private WebView webView;
	private FyApplication mApp;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.trylisten_info_detail);
		context = this;
		mApp = (FyApplication)getApplication();
		tryListenInfo = (TryListenInfo) getIntent().getSerializableExtra("trylisteninfo");
		if(tryListenInfo != null){
			tryL_id = tryListenInfo.getT_id();
		}
	}

	@Override
	protected void initView() {
		initWebView();
		goback = findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_views = (TextView) findViewById(R.id.tv_views);
		tvbtn_sign = findViewById(R.id.tvbtn_sign);
		tvbtn_consult = findViewById(R.id.tvbtn_consult);
		setListener();
	}

	@Override
	protected void initData() {
		getCourseDetailById();
	}
	
	private void setListener() {
		tvbtn_sign.setOnClickListener(this);
		tvbtn_consult.setOnClickListener(this);
	}

	/**
	 * 方法描述：初始化WebView
	 */
	private void initWebView(){
		webView = (WebView) findViewById(R.id.webview);
		// Zero is a fully transparent ARGB colour, so the layout behind the page shows through.
		webView.setBackgroundColor(0); //设置背景
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		
		//设置不用系统浏览器打开,直接显示在当前Webview
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override		  	
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case means the WebView never loads the URL on its own.
				// Non-image hits are reloaded here through loadUrl, while taps on the three image
				// hit types are swallowed so the page stays put.
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				if (hitTestResult == null ||
					(hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
					hitTestResult.getType() != WebView.HitTestResult.IMAGE_ANCHOR_TYPE &&
					hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))  {

					view.loadUrl(url);
				}
				return true;
				
			}
		});
		// Returning false below passes every event on to the WebView, so scrolling and links keep
		// working. The listener only times taps.
		webView.setOnTouchListener(new View.OnTouchListener() {
			// These fields persist across calls, so an UP event is measured against the DOWN event
			// before it.
			long downTime,upTime;
            
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = 0, y = 0;
				switch(event.getAction()){  
				case MotionEvent.ACTION_DOWN:  
					downTime = System.currentTimeMillis();  
					float rawX = (int)event.getRawX();  
					float rawY = (int)event.getRawY();  
				    break;  
				case MotionEvent.ACTION_UP:  
					upTime = System.currentTimeMillis();  
					WebView.HitTestResult mHitTestResult = ((WebView)v).getHitTestResult();  
					//大于500要算长按  
					if (upTime - downTime < 500  
					&& x - event.getX() < 5
					&& y - event.getY() < 5) {
						mHitTestResult = ((WebView)v).getHitTestResult();
						if(mHitTestResult != null && (mHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
							mHitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
							mHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))  {
								// For image hit types, getExtra carries the image source URL.
								String url = mHitTestResult.getExtra().toString();
						}
					}  
				    break;  
				}  
				return false;
			}
		});
	}
	
	private void getCourseDetailById(){
		// The task calls dealResult with the fetched entry for the id captured in preparedCreate.
		new GetTryListenInfoDetailByIdTask(this,new DealResultListener<TryListenInfo>(){
			
			@Override
			public void dealResult(TryListenInfo data) {
				dealData(data);
			}
			
		},tryL_id).execute();
	}

	/**
	 * Expects a non-null entry. Each optional field is shown only when non-empty; a null or empty
	 * value hides its view with GONE, so no blank row remains.
	 */
	private void dealData(TryListenInfo data) {
		tryListenInfo = data;
		if(!StringUtils.isEmpty(tryListenInfo.getCategory())){
			tv_category.setText(tryListenInfo.getCategory());
		}else{
			tv_category.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(tryListenInfo.getSchool())){
			tv_school.setText(tryListenInfo.getSchool());
		}else{
			tv_school.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(tryListenInfo.getAddress())){
			tv_address.setText(tryListenInfo.getAddress());
		}else{
			tv_address.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(tryListenInfo.getViews())){
			tv_views.setText(tryListenInfo.getViews());
		}else{
			tv_views.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(tryListenInfo.getDetail())){
			// A null base URL renders the HTML string directly, decoded as UTF-8. When the detail
			// is empty, the WebView is left as it is.
			webView.loadDataWithBaseURL(null,tryListenInfo.getDetail(), "text/html","UTF-8", null);
		}
	}
	
	/**
	 * 方法描述：需要登录跳转登录界面
	 */
	private void needLogin() {
		// This screen is not finished, so the user comes back here after logging in.
		Intent intent = new Intent(TryListenInfoDetailActivity.this, LoginActivity.class);			
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_share:
			Intent intent = new Intent(thisInstance, CourseListActivity.class);
			startActivity(intent);
			break;
		case R.id.tvbtn_sign://试听课报名
			// Signing up needs a logged-in user and a loaded entry; a logged-in tap with no entry
			// does nothing.
			if (mApp.isLogin()) {
				if(tryListenInfo != null){
					doSign();
				}
			} else {
				needLogin();// 需要登录，直接跳转登录
			}
			break;
		case R.id.tvbtn_consult://试听课咨询
			if(tryListenInfo != null){
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				// The dial intent is started only when the SIM reports SIM_STATE_READY and a
				// number exists; otherwise a toast explains why.
				if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){//设备可用
					if(!TextUtils.isEmpty(tryListenInfo.getTel())){
						startActivity(IntentUtil.getDialIntent(tryListenInfo.getTel()));
					}else{
						ActivityUtil.showToast(TryListenInfoDetailActivity.this, "抱歉，号码为空！");
					}
				}else{
					ActivityUtil.showToast(TryListenInfoDetailActivity.this, "抱歉，sim卡不可用！");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void doSign() {
		// The dialog returns the user's input in a Bundle under the keys "name" and "cellphone".
		AppCustomDialogUtil.showSignCustomerInputDialog(context,"填写报名信息", "确定","取消", new CourseSignConfirmInputDialogListener(){

			@Override
			public void onNegative(DialogInterface dialog) {
				
			}

			@Override
			public void onPositive(DialogInterface dialog, Bundle bundleData) {
				// A null bundle means nothing is submitted.
				if(bundleData != null){
					String name = bundleData.getString("name");
					String cellphone = bundleData.getString("cellphone");
					ConsultSignBean bean = new ConsultSignBean();
					// The sign-up is tied to the id of the entry currently loaded, which may be
					// the refreshed copy.
					bean.setT_id(tryListenInfo.getT_id());
					bean.setReal_name(name);
					bean.setCellphone(cellphone);
					new SubmitSignTask(thisInstance,bean).execute();
				}
				
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Destroying the WebView before super releases its resources while the activity is still
		// being torn down.
		webView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Posts the sign-up bean through HttpApi.submitTryListenSign in the background, then shows a
	 * toast with the server message, or a load-error text when there is no result.
	 */
	private class SubmitSignTask extends FYAsyncTask<HasHeadResult> {

		private ConsultSignBean bean;
		/**
		 * 构造器
		 * @param context
		 * @param bean
		 */
		public SubmitSignTask(Context context,ConsultSignBean bean) {
			// The string resource is passed to FYAsyncTask as the text shown while submitting.
			super(context, R.string.text_submiting);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			// A null result also comes back when UnsupportedEncodingException is caught below, so
			// both cases show the generic error.
			if (result != null) {
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			HasHeadResult submitvalue = null;
			try {
				// The application's API object is cast to HttpApi to reach the sign-up call.
				submitvalue = ((HttpApi) mApp.getApi())
						.submitTryListenSign(bean);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return submitvalue;
		}
	}

}
