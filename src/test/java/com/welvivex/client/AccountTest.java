/*
 * Drives the login, register and password recovery screens against the test server: it types into
 * fields, clicks, and waits on toasts or on the activity finishing. code() asks for a verification
 * code and reads it back from the server, so register and recovery tests can submit a real one.
 * login() calls the API directly to confirm which password the server now accepts.
 */
package com.welvivex.client;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welvivex.client.ui.user.GetBackPwdActivity;
import com.welvivex.client.ui.user.RegisterActivity;

import org.junit.Test;

public class AccountTest extends ServerTestCase {

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String code(Activity a, final String phone) throws Exception {
		type(a, R.id.phone_num, phone);
		a.findViewById(R.id.get_verifycode).performClick();
		// The code is read only after the sent toast, so the server has stored it by then.
		waitFor(() -> "验证码已发送".equals(toast()));
		return server.lastAuthCode(phone);
	}

	static void refused(Activity a, final String msg) throws Exception {
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> msg.equals(toast()));
		// A refused submit leaves the screen open.
		assertFalse(a.isFinishing());
	}

	static void done(final Activity a) throws Exception {
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
	}

	static int login(String phone, String pwd) throws Exception {
		return app().getApi().login(phone, pwd, false).getResult();
	}

	@Test
	public void loginStoresAccountAndCloses() throws Exception {
		final LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.username, "13800000000");
		type(a, R.id.password, "123456");
		a.findViewById(R.id.login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("登录成功！", toast());
		assertEquals("1", app().getUser_2().getU_id());
		assertEquals("13800000000", app().getUsername());
		assertEquals("123456", app().getPassword());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyField() throws Exception {
		final LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.username, "13800000000");
		a.findViewById(R.id.login).performClick();
		// The empty-field check gives its toast without any wait, so it runs before any request is
		// made.
		assertEquals("请输入用户名和密码", toast());
		type(a, R.id.password, "12345");
		a.findViewById(R.id.login).performClick();
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		// A failed login leaves no user in the app.
		assertNull(app().getUser_2());
	}

	@Test
	public void storedAccountLogsInWhenLoginOpens() throws Exception {
		// A stored account makes the login screen fill in the name and log in by itself.
		app().setUserPass("13800000000", "123456");
		final LoginActivity a = start(LoginActivity.class, null);
		assertEquals("13800000000", text(a.findViewById(android.R.id.content), R.id.username));
		waitFor(() -> a.isFinishing());
		assertEquals("1", app().getUser_2().getU_id());
	}

	@Test
	public void splashAutoLoginJumpsOnce() throws Exception {
		app().setUserPass("13800000000", "123456");
		final SplashActivity a = start(SplashActivity.class, null);
		waitFor(() -> app().isLogin());
		// After the splash delay exactly one screen, the guide, is started; the further 3000 ms
		// idle confirms there is no second start.
		idleFor(2100);
		assertEquals(UserGuideActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		idleFor(3000);
		assertNull(nextStarted(a));
	}

	@Test
	public void registerWithCodeLogsInAndClosesLogin() throws Exception {
		final LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.register).performClick();
		// Starting it from login's intent lets the test check that a successful register also
		// finishes the login screen.
		final RegisterActivity a = start(RegisterActivity.class, nextStarted(login));
		type(a, R.id.verify_code, code(a, "13600000001"));
		type(a, R.id.password, "abc123");
		done(a);
		assertEquals("13600000001", app().getUser_2().getU_username());
		assertTrue(login.isFinishing());
		assertEquals(1, login("13600000001", "abc123"));
	}

	@Test
	public void registerRefusesTakenPhoneAndWrongCode() throws Exception {
		final RegisterActivity a = start(RegisterActivity.class, null);
		type(a, R.id.phone_num, "13800000000");
		// The taken phone is refused first; changing only the phone then reaches the code check,
		// which 000000 fails.
		type(a, R.id.verify_code, "000000");
		type(a, R.id.password, "abc123");
		refused(a, "该手机号已注册");
		type(a, R.id.phone_num, "13600000002");
		refused(a, "验证码错误或已过期");
		assertNull(app().getUser_2());
	}

	@Test
	public void getBackPasswordChangesLogin() throws Exception {
		final GetBackPwdActivity a = start(GetBackPwdActivity.class, null);
		type(a, R.id.verify_code, code(a, "13900000000"));
		type(a, R.id.password, "newpw1");
		type(a, R.id.confirm_password, "newpw2");
		// Mismatched passwords are refused before anything is sent.
		refused(a, "两次输入的密码不一致");
		type(a, R.id.confirm_password, "newpw1");
		done(a);
		assertEquals(1, login("13900000000", "newpw1"));
		// The old password no longer logs in after the change.
		assertNotEquals(1, login("13900000000", "654321"));
	}
}
