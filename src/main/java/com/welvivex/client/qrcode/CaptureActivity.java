/*
 * Scans QR codes from the camera preview. The camera opens only once both the permission and the
 * preview surface exist, so openCamera is tried from surfaceCreated, onResume and the permission
 * result. Each frame is decoded until text is found, after which the handled flag stops decoding.
 * Web addresses open in CommonWebActivity and end the scan; other text shows in a dialog whose OK
 * resumes scanning.
 */
package com.welvivex.client.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.view.HeadNavigateView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvivex.client.R;
import com.welvivex.client.ui.web.CommonWebActivity;

import java.util.List;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseCommonActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 1;

	private HeadNavigateView head_view;
	private SurfaceView surfaceView;

	private Camera camera;
	private int previewWidth, previewHeight;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume and the permission result open
	 * the camera only when this is set.
	 */
	private boolean hasSurface;
	/** 已得到扫描结果，结果处理完之前不再解码 */
	private boolean handled;

	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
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
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void initData() {
		// Without permission the request is made here, and the camera opens later from the
		// permission result, because openCamera returns at once until then.
		if (!hasCameraPermission()) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before pausing so other apps can use it; onResume reopens it if
		// the surface survived.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// An empty grantResults, as on a cancelled request, counts as a denial and ends the
			// screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (hasSurface) {
					openCamera(surfaceView.getHolder());
				}
			} else {
				showToast(R.string.text_camera_error);
				finish();
			}
		}
	}

	private boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void openCamera(SurfaceHolder holder) {
		// Returns early when a camera is already open, since surfaceCreated and onResume or the
		// permission result can both reach this, and when permission is still missing.
		if (camera != null || !hasCameraPermission()) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The preview size is read back after setting parameters and kept for decode, which
			// needs the frame's width and height.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// 竖屏预览
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			closeCamera();
			showToast(R.string.text_camera_error);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arriving after a result are dropped until the dialog's OK clears handled; both
		// run on the main thread, where the camera was opened.
		if (handled) {
			return;
		}
		String text = decode(data, previewWidth, previewHeight);
		if (text != null) {
			handled = true;
			handleResult(text);
		}
	}

	/**
	 * 从一帧预览数据(YUV)中识别二维码
	 * 
	 * @return 二维码内容，未识别到时为null
	 */
	public String decode(byte[] data, int width, int height) {
		// Only the first width times height bytes are read as luminance, which is the Y plane of
		// the default NV21 preview format; the crop covers the whole frame, unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decode(bitmap);
			return result.getText();
		} catch (NotFoundException | ChecksumException | FormatException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * 网址用网页打开，其他内容弹框显示
	 */
	private void handleResult(String text) {
		// Only http and https addresses open the web screen. The activity then finishes, and
		// handled stays true, so no further frames are decoded meanwhile.
		if (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text)) {
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_URL, text);
			startActivity(intent);
			finish();
		} else {
			// The dialog cannot be cancelled, so its OK button is the only way to resume scanning.
			new AlertDialog.Builder(this).setTitle(R.string.text_capture_result).setMessage(text)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 继续扫描
							handled = false;
						}
					}).show();
		}
	}

}
