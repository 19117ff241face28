/*
 * Shows one course's details fetched from the server by id, lets a logged-in user favourite it or
 * sign up, and lets any user dial its phone. preparedCreate takes the id from the serialized
 * "course" extra, initView binds views and listeners, and initData starts GetCourseDetailByIdTask,
 * whose result dealData writes into the text views and the WebView. The course field is shared
 * state: it holds the intent's course until the fetch replaces it, and the collect and sign tasks
 * read its id and collected flag. finish may start SplashActivity when the screen was launched
 * with the APNActivity.INTENT_IS_APN flag.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.MenuActivity;
import com.welvivex.client.R;
import com.welvivex.client.SplashActivity;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.apn.APNActivity;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.GetCourseDetailByIdTask;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.ui.util.AppCustomDialogUtil;
import com.welvivex.client.ui.util.CourseSignConfirmInputDialogListener;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**  
* @Title:  CourseDetailActivity.java   
* @Package com.welvivex.client.ui.course   
* @Description: 课程详情界面
*/   
public class CourseDetailActivity extends BaseCommonActivity implements View.OnClickListener{
	/**
	 * Holds this activity, so the dialog and the toasts in the inner task classes can use it.
	 */
	private Context context;
	private FyApplication mApp;
	private View goback;
	private TextView tv_title;
	private ImageView imgv_collect;
	private View imgv_share;
	private TextView tv_price;
	private WebView webView;
	private TextView tv_startdate;
	private TextView tv_class_hours;
	private TextView tv_suit_level;
	private TextView tv_school;
	private TextView tv_address;
	private TextView tv_praises;
	private View tvbtn_sign;//报名
	private View tvbtn_consult;//咨询
	/**
	 * Stays null when the intent has no "course" extra; the detail task is then started with a
	 * null id.
	 */
	private String course_id;
	private Course course;
	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.course_detail);
		context=this;
		mApp= (FyApplication) getApplication();
		course=(Course) getIntent().getSerializableExtra("course");
		if(course!=null)
			course_id=course.getC_id();
	}

	@Override
	protected void initView() {
		// The WebView is set up before the other views are found, so it is ready when the detail
		// result arrives.
		initWebView();
		goback=findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        tv_title=(TextView)findViewById(R.id.tv_title);
        imgv_collect=(ImageView)findViewById(R.id.imgv_collect);
        imgv_share=findViewById(R.id.imgv_share);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_startdate=(TextView)findViewById(R.id.tv_startdate);
        tv_class_hours=(TextView)findViewById(R.id.tv_class_hours);
        tv_suit_level=(TextView)findViewById(R.id.tv_suit_level);
        tv_school=(TextView)findViewById(R.id.tv_school);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_praises=(TextView)findViewById(R.id.tv_praises);
        tvbtn_sign=findViewById(R.id.tvbtn_sign);
        tvbtn_consult=findViewById(R.id.tvbtn_consult);
        
        setListener();
	}

	@Override
	protected void initData() {
		getCourseDetailById();
	}
	private void setListener() {
		imgv_collect.setOnClickListener(this);
		imgv_share.setOnClickListener(this);
		tvbtn_sign.setOnClickListener(this);
		tvbtn_consult.setOnClickListener(this);
	}
	private void initWebView() {
		webView=(WebView) findViewById(R.id.webview);
		// A transparent background lets the layout behind show through the HTML description.
		webView.setBackgroundColor(0);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebView.HitTestResult hit = view.getHitTestResult();
				if (hit == null
						|| !(hit.getType() == WebView.HitTestResult.IMAGE_TYPE || hit.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || hit
								.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			// downTime and upTime live in the listener, not in onTouch, so they persist from
			// ACTION_DOWN to ACTION_UP; the tap check passes only for presses shorter than 500 ms.
			long downTime, upTime;
			public boolean onTouch(View v, MotionEvent event) {
				float x = 0, y = 0; // 初始化原始X、Y坐标
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis(); // 获得用户触摸时间
					x = event.getRawX(); // 获得用户初始触摸坐标X
					y = event.getRawY(); // 获得用户初始触摸坐标Y
					break;
				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis(); // 获得用户松手时间
					WebView wvBrowse = (WebView) v;
					wvBrowse.getHitTestResult();

					// 过滤非法触摸事件
					if (upTime - downTime < 500
							&& x - event.getX() < 5.0f
							&& y - event.getY() < 5.0f) {
						WebView.HitTestResult hit = wvBrowse.getHitTestResult();
						if (hit != null
								&& (hit.getType() == WebView.HitTestResult.IMAGE_TYPE
										|| hit.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || hit
										.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
							// 图片，图片链接
							hit.getExtra().toString();
						}
					}
					break;
				}
				// Returning false leaves every event to the WebView, so scrolling and link taps
				// keep working.
				return false;
			}
		});
	}
	private void getCourseDetailById(){
		new GetCourseDetailByIdTask(this,new DealResultListener<Course>() {
			
			@Override
			public void dealResult(Course result) {
				dealData(result);
			}
		},course_id).execute();
	}
	/**
	 * Replaces course with the fetched result and renders it. The collect icon shows the collected
	 * state only when iscollected is exactly "1"; any other value, null included, shows the
	 * uncollected icon.
	 */
	private void dealData(Course result) {
		this.course=result;
		if(!StringUtils.isEmpty(course.getIscollected())&&"1".equals(course.getIscollected()))
			imgv_collect.setImageResource(R.drawable.icon_collected);
		else
			imgv_collect.setImageResource(R.drawable.icon_collect);
		tv_title.setText(course.getTitle());
		tv_price.setText(course.getPrice());
		tv_startdate.setText(course.getStartdate());
		tv_class_hours.setText(course.getClass_hours());
		tv_suit_level.setText(course.getSuit_level());
		tv_school.setText(course.getSchool());
		tv_address.setText(course.getAddress());
		// The praises text view shows the course's views count.
		tv_praises.setText(course.getViews());
		// The HTML description is loaded only when it is non-empty, as UTF-8 text with no base
		// URL, so relative links have nothing to resolve against.
		if (!TextUtils.isEmpty(course.getDesc()))
			webView.loadDataWithBaseURL(null, course.getDesc(),"text/html", "UTF-8", null);
	}
	
	private void needLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	 @Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.imgv_collect:
				// Collect and sign both require login. When logged out, LoginActivity opens and
				// nothing else happens; when logged in but course is null, the tap is ignored.
				if(mApp.isLogin()){
					if(course!=null)
						doCollect();
				}else{
					needLogin();
				}
				
				break;
			case R.id.imgv_share:
				// The share button opens the course list screen.
				Intent intent=new Intent(thisInstance, CourseListActivity.class);
				startActivity(intent);
				break;
			case R.id.tvbtn_sign:
				if(mApp.isLogin()){
					if(course!=null)
						doSign();
				}else{
					needLogin();
				}
				break;
			case R.id.tvbtn_consult:
				if(course!=null){
					// Dialing is offered only when the SIM state is READY; otherwise, or when the
					// course has no phone number, a toast says why.
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
						if (!TextUtils.isEmpty(course.getTel()))
							startActivity(IntentUtil.getDialIntent(course.getTel()));
						else 
							ActivityUtil.showToast(this,"抱歉，号码为空！");
					}
					else
						ActivityUtil.showToast(this,"抱歉，sim卡不可用！");	
				}
				break;
			default:
				break;
			}
		}
	/**
	 * 课程报名 
	 */
	private void doSign(){
		// The dialog's Bundle carries "name" and "cellphone" keys. These are copied, with the
		// course id, into a ConsultSignBean and submitted. A null bundle or a cancel sends
		// nothing.
		AppCustomDialogUtil.showSignCustomerInputDialog(context, "填写报名信息",
				"确定", "取消", new CourseSignConfirmInputDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog, Bundle bundleData) {
						if(bundleData!=null){
							String name=bundleData.getString("name");
							String cellphone=bundleData.getString("cellphone");
							ConsultSignBean bean=new ConsultSignBean();
							bean.setC_id(course.getC_id());
							bean.setName(name);
							bean.setTel(cellphone);
							new SubmitSignTask(thisInstance,bean).execute();
						}
					}
					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}
	/**
	 * 收藏/取消收藏
	 */
	private void doCollect(){
		// The task sends the opposite of the current collected flag and updates the flag from the
		// server's answer.
		new SubmitCollectTask(thisInstance).execute();
	}
	private class SubmitCollectTask extends FYAsyncTask<HasHeadResult> {
		public SubmitCollectTask(Context context) {
			super(context, R.string.text_submiting);
		}
		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			if (r != null) {
				// Only a result code of 1 flips the local flag between "1" and "0"; with any other
				// code the flag stays. Either way the icon is redrawn and the server's message is
				// shown.
				if (r.getResult() == 1){
					if("1".equals(course.getIscollected()))
						course.setIscollected("0");
					else
						course.setIscollected("1");
				}
					
				if(!StringUtils.isEmpty(course.getIscollected())&&"1".equals(course.getIscollected())){
					imgv_collect.setImageResource(R.drawable.icon_collected);
				}else{
					imgv_collect.setImageResource(R.drawable.icon_collect);
				}
				ActivityUtil.showToast(context, r.getMsg());
			} else
				ActivityUtil.showToast(context, R.string.msg_load_error);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,	HttpParseException {
			HasHeadResult result = null;
			try {
				// op_type mirrors the flip: a course flagged "1" sends "0", and any other value,
				// null included, sends "1".
				String op_type="1";
				if("1".equals(course.getIscollected()))
					op_type="0";
				
				result = ((HttpApi) mApp.getApi()).submitCollectCourse(course.getC_id(),op_type);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	private class SubmitSignTask extends FYAsyncTask<HasHeadResult> {
		private ConsultSignBean bean;
		public SubmitSignTask(Context context,ConsultSignBean bean) {
			super(context, R.string.text_submiting);
			this.bean=bean;
		}
		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			if (r != null) {
				// The server's message is shown whatever its result code; only a null result gets
				// the generic error.
				ActivityUtil.showToast(context, r.getMsg());
			} else
				ActivityUtil.showToast(context, R.string.msg_load_error);
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,	HttpParseException {
			HasHeadResult result = null;
			try {
				// An UnsupportedEncodingException here also leaves result null, which leads to the
				// load-error toast.
				result = ((HttpApi) mApp.getApi()).submitCourseSign(bean);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish. When the launching intent has INTENT_IS_APN set to true and
		// MenuActivity is not in the foreground, SplashActivity is started. Without the flag,
		// finish behaves as usual.
		if(getIntent()!=null&& getIntent().getBooleanExtra(APNActivity.INTENT_IS_APN, false)){
			if(!ActivityUtil.isAppOnForeground(this,MenuActivity.class.getName())){
				Intent intent=new Intent(this,SplashActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the base onDestroy. This relies on initView having set
		// webView.
		webView.destroy();
		super.onDestroy();
	}
	
}
