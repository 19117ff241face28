/*
 * Shows the logged-in user's profile from the application's shared user object, and opens edit
 * screens or replaces the avatar. The avatar flow chains activity results. A camera shot written
 * to tempfile, or an album pick, goes to a crop intent that writes back to tempfile. The
 * PHOTO_RESULT that follows starts UpdateUserInfoTask to upload that file. On success the task
 * stores the returned avatar on the shared user and broadcasts ACTION_USER_REFRESH, which this
 * screen's own receiver also answers by refilling the fields. tempfile is set in initData, so the
 * photo actions rely on initData having run.
 */
package com.welvivex.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.User;
import com.welvivex.client.ui.view.CircularImage;

import java.io.File;

public class UserBaseinfoActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private HeadNavigateView head_view;
	private CircularImage headView;
	private TextView tv_nickname, tv_realname, tv_id, tv_mobile;
	private User user;

	private FyApplication mApp;

	/**
	 * Listens for "com.welvivex.action.refresh_user", which this screen also sends after an avatar
	 * upload, so the fields are reread from the application's user.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserData();
		}
	};

	/**
	 * Scratch image that both the camera and the crop write to, and the file uploaded as the new
	 * avatar; its fixed name means each new photo overwrites the last.
	 */
	private File tempfile;
	private String tempfilepath;

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration in preparedCreate.
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me_baseinfo);
		mApp = (FyApplication) mApplication;
		registerReceiver(refresh_receiver, new IntentFilter(
				ActionCode.ACTION_USER_REFRESH));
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
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBaseinfoActivity.this,
						EditUserActivity.class);
				startActivity(intent);
			}
		});

		headView = (CircularImage) findViewById(R.id.head);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);

		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_realname).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_changepassword).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// One fixed path under the app's temp directory, reused by every camera, crop and upload
		// step.
		tempfilepath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfile = new File(tempfilepath);
		fillUserData();
	}

	public void fillUserData() {
		// The user is read again from the application on each call, so a refresh broadcast shows
		// the values just stored there. The mobile row shows the username.
		user = mApp.getUser_2();
		tv_realname.setText(user.getU_realname());
		tv_mobile.setText(user.getU_username());
		tv_nickname.setText(user.getU_nickname());
		if (!TextUtils.isEmpty(user.getU_avatar())) {
			// A non-empty avatar value is loaded with head_default as the fallback drawable; an
			// empty one shows the default image directly.
			setImage(headView, user.getU_avatar(), R.drawable.head_default, 1);
		} else {
			headView.setImageResource(R.drawable.head_default);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_realname:
			Intent intent = new Intent(this, EditUserActivity.class);
			// edit_type tells EditUserActivity which field to edit; the header's right button
			// opens the same screen with no edit_type.
			intent.putExtra("edit_type", "realname");
			startActivity(intent);

			break;
		case R.id.layout_nickname:
			Intent intent2 = new Intent(this, EditUserActivity.class);
			intent2.putExtra("edit_type", "nickname");
			startActivity(intent2);
			break;
		case R.id.layout_avatar:
			ActivityUtil.showPhotoChooseDialog(UserBaseinfoActivity.this,
					new ActivityUtil.PhotoDialogOnChooseListener() {

						@Override
						public void choosePhoto(DialogInterface dialog) {
							// Camera output goes to tempfile, and its PHOTO_CAMERA result then
							// starts cropping that same file.
							startActivityForResult(
									IntentUtil.getCameraIntent(tempfile),
									ActionCode.PHOTO_CAMERA);
						}

						@Override
						public void chooseAlbum(DialogInterface dialog) {
							startActivityForResult(IntentUtil.getAlbumIntent(),
									ActionCode.PHOTO_ALBUM);
						}
					});
			break;
		case R.id.layout_mobile:
			Intent mobile = new Intent(this, ResetMobileActivity.class);
			startActivity(mobile);
			break;
		case R.id.layout_changepassword:
			Intent pwdIntent = new Intent(this, ResetPwdActivity.class);
			startActivity(pwdIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled camera, album or crop step, ends the chain
		// here with nothing uploaded.
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
			// The camera and crop results are read from tempfile, not from data, so a null intent
			// still goes on to cropping or uploading.
			if (requestCode == ActionCode.PHOTO_CAMERA) {
				startActivityForResult(IntentUtil.startPhotoZoom(
						Uri.fromFile(tempfile), Uri.fromFile(tempfile)),
						ActionCode.PHOTO_RESULT);
			} else {
				// Guards the data.getData() call in the album branch. A missing intent returns
				// early for any request except PHOTO_RESULT.
				if (data == null && requestCode != ActionCode.PHOTO_RESULT) {
					return;
				}

				// 截取图片
				if (requestCode == ActionCode.PHOTO_ALBUM) {
					// Crops the picked image into tempfile; its result comes back later as
					// PHOTO_RESULT, which starts the upload below.
					startActivityForResult(IntentUtil.startPhotoZoom(
							data.getData(), Uri.fromFile(tempfile)),
							ActionCode.PHOTO_RESULT);

				}

				// 修改用户头像
				if (requestCode == ActionCode.PHOTO_RESULT) {
					// Shows msg_edit_loading while the cropped file is uploaded.
					UpdateUserInfoTask updateTask = new UpdateUserInfoTask(
							this, R.string.msg_edit_loading);
					updateTask.execute();
				}

			}
		}
	}

	private class UpdateUserInfoTask extends
			CommonAsyncTask<CommonResultInfo> {

		public UpdateUserInfoTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo v) {
			// Result 1 means success; v.getData() is then taken as the new avatar and stored on
			// the shared user before the image is redrawn.
			if (v.getResult() == 1) {
				try {
					mApp.getUser_2().setU_avatar(v.getData());
					setImage(headView, mApp.getUser_2().getU_avatar(),
							R.drawable.head_default, 1);
					showToast(R.string.text_update_success);
					Intent intent = new Intent(
							ActionCode.ACTION_USER_REFRESH);
					// Listeners, including this screen's own receiver, reload the user; the
					// receiver refills every field from the user just updated.
					sendBroadcast(intent);
				} catch (Exception e) {
					// Any exception during the update is logged through CorePreferences.ERROR
					// rather than passed on.
					CorePreferences.ERROR(e);
				}
			} else {
				showToast(v.getMsg());
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs in the background and uploads whatever the crop step last wrote to tempfile.
			return ((HttpApi) mApp.getApi()).updateUserAvatar(tempfile);
		}

	}

}
