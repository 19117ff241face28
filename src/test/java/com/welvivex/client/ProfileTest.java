package com.welvivex.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static View root(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	@Test
	public void avatarUploadIsShown() throws Exception {
		MeTest.logIn("13800000000", "123456");
		final UserBaseinfoActivity a = start(UserBaseinfoActivity.class, null);
		assertEquals("张明", text(root(a), R.id.tv_realname));
		a.findViewById(R.id.layout_avatar).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(12, cam.requestCode);
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "修改成功".equals(toast()));
		String url = app().getUser_2().getU_avatar();
		assertEquals(url, app().getApi().login("13800000000", "123456", false).getData().getU_avatar());
		final ImageView head = (ImageView) a.findViewById(R.id.head);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 300);
	}

	@Test
	public void editNicknameIsSavedAndShown() throws Exception {
		MeTest.logIn("13800000000", "123456");
		final UserBaseinfoActivity p = start(UserBaseinfoActivity.class, null);
		p.findViewById(R.id.layout_nickname).performClick();
		final EditUserActivity a = start(EditUserActivity.class, shadowOf(p).getNextStartedActivity());
		type(a, R.id.et_nickname, "明明");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("明明", text(root(p), R.id.tv_nickname));
		assertEquals("明明", app().getApi().login("13800000000", "123456", false).getData().getU_nickname());
	}

	@Test
	public void resetMobileChecksPasswordThenChangesLogin() throws Exception {
		MeTest.logIn("13700000000", "111111");
		final UserBaseinfoActivity p = start(UserBaseinfoActivity.class, null);
		p.findViewById(R.id.layout_mobile).performClick();
		final ResetMobileActivity a = start(ResetMobileActivity.class, shadowOf(p).getNextStartedActivity());
		type(a, R.id.phone_num, "13600000009");
		a.findViewById(R.id.get_verifycode).performClick();
		waitFor(() -> server.lastAuthCode("13600000009") != null);
		type(a, R.id.verify_code, server.lastAuthCode("13600000009"));
		type(a, R.id.password, "111112");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		type(a, R.id.password, "111111");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("13600000009", text(root(p), R.id.tv_mobile));
		assertEquals(1, app().getApi().login("13600000009", "111111", false).getResult());
		assertNotEquals(1, app().getApi().login("13700000000", "111111", false).getResult());
	}

	@Test
	public void changePasswordChecksOldPassword() throws Exception {
		MeTest.logIn("13900000000", "654321");
		final UserBaseinfoActivity p = start(UserBaseinfoActivity.class, null);
		p.findViewById(R.id.layout_changepassword).performClick();
		final ResetPwdActivity a = start(ResetPwdActivity.class, shadowOf(p).getNextStartedActivity());
		type(a, R.id.old_password, "000000");
		type(a, R.id.password, "abcdef");
		type(a, R.id.confirm_password, "abcdef");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "原密码错误".equals(toast()));
		type(a, R.id.old_password, "654321");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(1, app().getApi().login("13900000000", "abcdef", false).getResult());
		assertEquals("abcdef", app().getPassword());
	}
}
