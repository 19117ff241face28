/*
 * Base screen for fragment activities. onCreate caches the application and registers a receiver
 * that finishes the screen on the logged-out broadcast. It then applies the optional opening
 * animation and runs the three subclass hooks in a fixed order. Animations come from overridable
 * getters. The toast, image and loading-dialog helpers share one lazily created progress dialog.
 */
package cn.taldeno.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.util.ImageLoader;

public abstract class BaseCommonActivity extends FragmentActivity {
	protected BaseApplicationWithMapService<?> mApplication;
	protected Activity thisInstance;
	private LoggedOutReceiver loggedOutReceiver;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the application class extends
		// BaseApplicationWithMapService.
		mApplication = (BaseApplicationWithMapService<?>) getApplication();
		thisInstance = this;
		loggedOutReceiver = new LoggedOutReceiver(this);
		// Registered here and unregistered in onDestroy, so each instance holds exactly one
		// registration.
		loggedOutReceiver.register();
		applyAnim(getStartAnim());
		// The hooks always run in this order, so initData runs after the views from initView
		// exist.
		preparedCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		loggedOutReceiver.unregister();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied right after super.finish, because overridePendingTransition only affects the
		// transition that has just been started.
		applyAnim(getFinishAnim());
	}

	protected abstract void preparedCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * 打开界面时的动画，为null时不设置
	 */
	public AnimBean getStartAnim() {
		return null;
	}

	/**
	 * 关闭界面时的动画，为null时不设置
	 */
	public AnimBean getFinishAnim() {
		return null;
	}

	private void applyAnim(AnimBean anim) {
		// Resource ids of 0 or below mean no animation, so a bean such as (0, 0) keeps the system
		// default.
		if (anim != null && anim.getIn() > 0 && anim.getOut() > 0) {
			overridePendingTransition(anim.getIn(), anim.getOut());
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void setImage(ImageView view, String url, int defaultResId, int x) {
		ImageLoader.getInstance(this).display(view, url, defaultResId);
	}

	public void showLoadingDialog(int resId) {
		// One dialog is reused per activity; a second call only replaces the message.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setMessage(getString(resId));
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public AlertDialog.Builder getAlertDialog() {
		return new AlertDialog.Builder(this);
	}
}
