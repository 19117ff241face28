/*
 * Exercises the profile screen and the screens it opens: avatar upload, nickname, mobile change
 * and password change. Each test logs in through the app's API and then checks both the profile
 * screen and what the server returns on a fresh login. open() logs in, starts the profile, clicks
 * one of its rows and starts the activity that click requested, keeping the profile in a field so
 * shown() can read it after the sub-screen is done. The helpers type, done, refused, code and
 * login are imported statically from AccountTest.
 */
package com.welvivex.client;

import static com.welvivex.client.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.ui.user.EditUserActivity;
import com.welvivex.client.ui.user.ResetMobileActivity;
import com.welvivex.client.ui.user.ResetPwdActivity;
import com.welvivex.client.ui.user.UserBaseinfoActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends ServerTestCase {

	/**
	 * Set by open(); shown() reads from it, so it must not be called before open().
	 */
	private UserBaseinfoActivity profile;

	private <T extends Activity> T open(String phone, String pwd, int row, Class<T> type) throws Exception {
		logIn(phone, pwd);
		profile = start(UserBaseinfoActivity.class, null);
		profile.findViewById(row).performClick();
		// The started activity receives the exact intent the profile's click produced, including
		// any extras the profile put in it.
		return start(type, shadowOf(profile).getNextStartedActivity());
	}

	private String shown(int id) {
		return text(profile.findViewById(android.R.id.content), id);
	}

	@Test
	public void avatarUploadIsShown() throws Exception {
		logIn("13800000000", "123456");
		final UserBaseinfoActivity a = start(UserBaseinfoActivity.class, null);
		assertEquals("张明", text(a.findViewById(android.R.id.content), R.id.tv_realname));
		a.findViewById(R.id.layout_avatar).performClick();
		// Item 0 of the avatar dialog leads to the camera, as the request code checked next shows.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActionCode.PHOTO_CAMERA, cam.requestCode);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs under Robolectric, so a real 300x300 JPEG is written to the file the app
		// asked the camera to fill. The 300-pixel width is what the last wait looks for on the
		// shown bitmap.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Accepting the camera result makes the app start a crop step, which is accepted in the
		// same way before the upload begins.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor(() -> "修改成功".equals(toast()));
		String url = app().getUser_2().getU_avatar();
		// A fresh login returns what the server stored, so this proves the uploaded avatar URL was
		// saved on the server and not only kept in the app.
		assertEquals(url, app().getApi().login("13800000000", "123456", false).getData().getU_avatar());
		final ImageView head = (ImageView) a.findViewById(R.id.head);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 300);
	}

	@Test
	public void editNicknameIsSavedAndShown() throws Exception {
		final EditUserActivity a = open("13800000000", "123456", R.id.layout_nickname, EditUserActivity.class);
		type(a, R.id.et_nickname, "明明");
		done(a);
		assertEquals("明明", shown(R.id.tv_nickname));
		assertEquals("明明", app().getApi().login("13800000000", "123456", false).getData().getU_nickname());
	}

	@Test
	public void resetMobileChecksPasswordThenChangesLogin() throws Exception {
		final ResetMobileActivity a = open("13700000000", "111111", R.id.layout_mobile, ResetMobileActivity.class);
		// The verification code is requested for the new number through AccountTest's helper.
		type(a, R.id.verify_code, code(a, "13600000009"));
		type(a, R.id.password, "111112");
		// A wrong password is tried first; refused() expects this error message, and the screen
		// stays open for the retry.
		refused(a, "密码错误");
		type(a, R.id.password, "111111");
		done(a);
		assertEquals("13600000009", shown(R.id.tv_mobile));
		// Afterwards the new number logs in with the unchanged password while the old number no
		// longer does.
		assertEquals(1, login("13600000009", "111111"));
		assertNotEquals(1, login("13700000000", "111111"));
	}

	@Test
	public void changePasswordChecksOldPassword() throws Exception {
		final ResetPwdActivity a = open("13900000000", "654321", R.id.layout_changepassword, ResetPwdActivity.class);
		type(a, R.id.old_password, "000000");
		type(a, R.id.password, "abcdef");
		type(a, R.id.confirm_password, "abcdef");
		refused(a, "原密码错误");
		type(a, R.id.old_password, "654321");
		done(a);
		assertEquals(1, login("13900000000", "abcdef"));
		// The app also keeps the new password locally, which later automatic logins depend on.
		assertEquals("abcdef", app().getPassword());
	}
}
