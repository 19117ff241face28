/*
 * Checks the invitation screen: copying the invite code, sharing it, listing users who registered
 * with it, the empty view and the rules page. open logs in and waits until the code has been
 * loaded into tv_code, so each test starts on a filled screen.
 */
package com.welvivex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.model.RegisterInfo;
import com.welvivex.client.ui.me.MyInvitationActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import org.junit.Test;

public class MyInvitationTest extends ServerTestCase {

	static MyInvitationActivity open(String phone, String pwd) throws Exception {
		logIn(phone, pwd);
		final MyInvitationActivity a = start(MyInvitationActivity.class, null);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_code).length() > 0);
		return a;
	}

	@Test
	public void tapOnCodeCopiesIt() throws Exception {
		MyInvitationActivity a = open("13800000000", "123456");
		a.findViewById(R.id.tv_code).performClick();
		// Tapping the code copies it to the clipboard and confirms with a toast.
		assertEquals("NJ8801", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("邀请码已经复制到粘贴板中...", toast());
	}

	@Test
	public void shareButtonOpensShareSheetWithTextAndLink() throws Exception {
		MyInvitationActivity a = open("13800000000", "123456");
		a.findViewById(R.id.btn_shensu).performClick();
		Intent chooser = nextStarted(a);
		// Sharing goes through a chooser, and the wrapped intent's text is the invite message
		// followed by a space and the link.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("我在用示例课堂找学校、领现金券，注册时填写我的邀请码NJ8801，双方各得现金券！ "
				+ "http://www.edu-client.example/index.php?m=touch&c=download&invite=NJ8801", text);
	}

	@Test
	public void usersRegisteredWithTheCodeAreListed() throws Exception {
		// Registers a new user with code NJ8802 through the API, so that code's owner has one
		// invited user.
		assertEquals(1, MeRecordsTest.api().getVerifyCode("13600000000", 1).getResult());
		RegisterInfo info = new RegisterInfo();
		info.setPhone("13600000000");
		info.setPassword("abc123");
		info.setCode(server.lastAuthCode("13600000000"));
		info.setInvite_me_code("NJ8802");
		assertEquals(1, MeRecordsTest.api().register(info).getResult());
		MyInvitationActivity a = open("13900000000", "654321");
		ListView lv = MeRecordsTest.list(a.getWindow().getDecorView());
		// The invited phone is shown with its middle four digits masked.
		assertEquals("136****0000", text(MeRecordsTest.row(lv, 1, 0), R.id.tv_username));
		// The team label appears when the list has users and is hidden in the empty case below.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_team_label).getVisibility());
	}

	@Test
	public void noInvitationShowsTheEmptyView() throws Exception {
		final MyInvitationActivity a = open("13700000000", "111111");
		// A user with no invitations gets the empty view once loading ends.
		waitFor(() -> a.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals("您还没有邀请记录哦!", text(a.getWindow().getDecorView(), R.id.tv_nodata));
		assertEquals(View.GONE, a.findViewById(R.id.tv_team_label).getVisibility());
	}

	@Test
	public void rulesButtonOpensTheRulesPage() throws Exception {
		MyInvitationActivity a = open("13800000000", "123456");
		((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right().performClick();
		// The rules page opens in CommonWebActivity; the test checks the loaded address and that
		// the toolbar is hidden, so the intent carries no_toolbar true.
		CommonWebActivity web = start(CommonWebActivity.class, nextStarted(a));
		assertEquals("http://www.school.example/api.php?method=invite.inviteRule",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.web_toolbar).getVisibility());
	}
}
