/*
 * Drives the settings screen: two checkboxes write application flags, and the other rows open web
 * pages or the feedback screen, start an upgrade check, or clear the cache. initData measures the
 * app directory on a background task and shows the formatted size. Clearing asks for confirmation
 * first, then runs on a worker thread. When it finishes it posts CLEAR_CACHE_OK to the handler,
 * which on the main thread shows a toast, closes the loading dialog and blanks the size label.
 */
package com.welvivex.client.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.taldeno.app.analyse.HouseAnalyse;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.task.UpgradeTask;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.core.util.PackageUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.apn.PushServiceUtil;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.tools.CustomDialogUtil;
import com.welvivex.client.ui.user.FeedbackActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import java.io.File;

/**
 * 设置界面
 */
public class SettingActivity extends BaseCommonActivity implements View.OnClickListener {

	private HeadNavigateView head_view;
	private TextView txt_version;
	private CheckBox enable_img_box;
	private CheckBox pushMsgBox;
	private TextView cacheSize;
	/**
	 * This is the message code the worker thread sends when clearing ends. handleMessage acts only
	 * on this value.
	 */
	private final int CLEAR_CACHE_OK = 1;
	/**
	 * The same object as mApplication, cast in preparedCreate to reach the app's push and cache
	 * methods.
	 */
	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();

			}
		});
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText("当前版本:" + PackageUtil.getVersion(this));
		
		enable_img_box = (CheckBox) findViewById(R.id.enable_img_box);
		// The box is inverted, so checked means images are off. For example, if isEnableImg() is
		// true the box starts unchecked, and checking it calls enableImg(false).
		enable_img_box.setChecked(!mApplication.isEnableImg());
		enable_img_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean check) {
				mApplication.enableImg(!check);
			}
		});
		
		pushMsgBox = (CheckBox) findViewById(R.id.push_msg_box);
		pushMsgBox.setChecked(mApplication.isEnablePushNotification());
		pushMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean check) {
				// The preference is stored first. Then checking starts the push service with this
				// activity and mApp, and unchecking removes the pull service manager.
				mApplication.enablePushNotification(check);
				if(check){
					new PushServiceUtil().startPNService(SettingActivity.this, mApp);
				}else{
					mApp.removePullServiceManager();
				}
			}
		});
		

		cacheSize = (TextView) findViewById(R.id.txt_clear_cache);

		// All of these rows share this activity's onClick, which dispatches on the view id.
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.share_app).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		calculateCacheSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xieyi:
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_URL,
					"http://www.learning-site.example/touch.php?c=about&m=xieyi");
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "示例平台用户协议");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			break;
		case R.id.check_version:
			// Starts the core library's upgrade task with this activity as its context.
			new UpgradeTask(this, false).execute();
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		// 意见反馈
		case R.id.feedback:
			Intent intent_feed = new Intent(this, FeedbackActivity.class);
			startActivity(intent_feed);
			break;
		case R.id.about:
			Intent intent_about = new Intent(this, CommonWebActivity.class);
			intent_about.putExtra(CommonWebActivity.INTENT_URL,
					"http://www.learning-site.example/touch.php?c=about&c=about");
			intent_about.putExtra(CommonWebActivity.INTENT_TITLE, "关于我们");
			intent_about.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent_about.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent_about);
			break;
		default:
			break;
		}
	}

	private void calculateCacheSize() {

		new CommonAsyncTask<Long>(this) {
			@Override
			public Long onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				// Runs on the background thread and sums the size of the app directory whose path
				// comes from CorePreferences.
				File file = new File(CorePreferences.getAppSDPath());
				return FileUtil.getDirSize(file);
			}

			@Override
			public void onAfterDoInBackgroup(Long result) {
				String size = FileUtil.convertFileSize(result);
				size = "" + size;
				// If the formatted size is "0 B", the label keeps whatever text it had, so an
				// empty cache shows no figure.
				if (!("0 B".equals(size))) {
					cacheSize.setText(size);
				}
			}

		}.execute();
	}
	
	
	private void clearCache(){

		CustomDialogUtil.showCustomerDialog(SettingActivity.this,
				R.string.app_name, R.string.text_clear_dialog_msg, R.string.dialog_button_ok, R.string.dialog_button_cancel,
				new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						// The loading dialog appears before the worker starts, and only the
						// handler dismisses it.
						SettingActivity.this
								.showLoadingDialog(R.string.text_more_cache_clearing);
						// 清理缓存的一些工作
						new Thread() {
							public void run() {
								// Clears the preference cache, stored files, the disk cache and
								// the cache service one after another, off the main thread.
								mApp.clearPrefsCache();
								mApp.cleanAllFile();
								mApp.getDiskCache().clear();
								mApp.getCacheService().clearCache();
								// The message is built only after all four clearing calls have
								// returned, so the toast follows finished work.
								Message msg = new Message();
								msg.what = CLEAR_CACHE_OK;
								handler.sendMessage(msg);
							};
						}.start();
						// The analytics click is logged right after the thread starts, without
						// waiting for it to finish.
						HouseAnalyse.onViewClick(SettingActivity.this,
								"清除缓存", "设置",null);

					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where views
	 * may be updated.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_CACHE_OK:
				// 由于上面的清理缓存是在子线程里做的,在这里返回到主线程
				showToast(R.string.text_clear);
				dismissLoadingDialog();
				// Blanks the size label after clearing instead of measuring the directory again.
				cacheSize.setText("");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
