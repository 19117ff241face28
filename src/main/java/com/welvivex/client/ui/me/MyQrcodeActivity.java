/*
 * Shows the current user's QR code card. initData starts GetQrcodeInfoById, which asks the API for
 * the user's QR content. The resulting string goes to the initData(String) overload, which renders
 * it with ZXingUtil into a bitmap and puts it in the ImageView. The bitmap is kept in a field so
 * that onDestroy can recycle it.
 */
package com.welvivex.client.ui.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;
import com.welvivex.client.ui.util.ZXingUtil;

/**
 * 显示当前用户的二维码名片
 */
public class MyQrcodeActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private ImageView imgv_qrcode;
	private FyApplication app;
	/**
	 * Held so that onDestroy can free it. It stays null until the QR task delivers its result.
	 */
	private Bitmap qrcode_bitmap;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_qrcode);
		app = (FyApplication) getApplication();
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
		imgv_qrcode = (ImageView) findViewById(R.id.imgv_qrcode);

		initListener();

	}

	private void initListener() {

	}

	@Override
	protected void initData() {
		getQrcodeInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the screen closes before the result arrives no bitmap was made, so the null check
		// keeps recycle from being called on null.
		if (qrcode_bitmap != null) {
			qrcode_bitmap.recycle();
		}
	}

	/**
	 * Overload of the framework initData(). It is called from the task's result listener with the
	 * QR content string.
	 */
	void initData(String o_qrcode) {
		qrcode_bitmap = ZXingUtil.createQRImage(o_qrcode);
		imgv_qrcode.setImageBitmap(qrcode_bitmap);
	}

	private void getQrcodeInfo() {
		new GetQrcodeInfoById(this, new DealResultListener<String>() {

			@Override
			public void dealResult(String result) {
				initData(result);
			}
		}, new String()).execute();
	}

	class GetQrcodeInfoById extends HasHeadAsyncTask<String> {

		public GetQrcodeInfoById(Context context,
				DealResultListener<String> listener, String instance) {
			// Passes R.string.loading as the loading resource id. The constructor also calls
			// setNotShowSuccessError(true), so every instance has it set.
			super(context, R.string.loading, listener, instance);
			setNotShowSuccessError(true);
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reaches the API through FyApplication.getInstance() rather than the activity's app
			// field, and calls getMyQrCodeInfo without a cast to HttpApi.
			return FyApplication.getInstance().getApi().getMyQrCodeInfo();
		}
	}

}
