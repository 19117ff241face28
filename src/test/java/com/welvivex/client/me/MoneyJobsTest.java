/*
 * Drives the logged-in user's wallet screens against the test server: the account totals and tabs,
 * the bill list with its income and expense filters, adding and deleting bank cards, and cashing
 * out. Expected amounts come either from the live server balance or from seeded rows that the
 * tests depend on. cashForm is the shared setup for the cash-out tests. It waits for the balance
 * to load and chooses a card through the card picker, handing the picker's result back to the form
 * by hand.
 */
package com.welvivex.client.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.ui.me.MyBillListActivity;
import com.welvivex.client.ui.user.AddCardActivity;
import com.welvivex.client.ui.user.CardListActivity;
import com.welvivex.client.ui.user.SelectCardListActivity;
import com.welvivex.client.ui.user.UserCashActivity;
import com.welvivex.client.ui.user.UserMoneyActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MoneyJobsTest extends MeJobsCase {

	private static HttpApi api() {
		return app().getApi();
	}

	private static SelectCardListActivity cards() throws Exception {
		final SelectCardListActivity s = start(SelectCardListActivity.class, null);
		// Waits for at least one card row, so callers can read row 0.
		waitFor(() -> rows(s, R.id.list) > 0);
		return s;
	}

	/** Opens 提现 from the hub once its balance shows, and picks the first card. */
	private static UserCashActivity cashForm() throws Exception {
		final UserCashActivity u = fromHub(R.id.my_cash, UserCashActivity.class);
		final String balance = balance() + "元";
		// Waits until the shown balance equals the server's, so later checks against the balance
		// do not run on an unloaded screen.
		waitFor(() -> balance.equals(shown(u, R.id.tv_allmoney)));
		u.findViewById(R.id.tv_card).performClick();
		Intent pick = nextStarted(u);
		final SelectCardListActivity s = start(SelectCardListActivity.class, pick);
		waitFor(() -> rows(s, R.id.list) > 0);
		list(s, R.id.list).performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());
		// The picker's result intent is passed to the form through receiveResult, and that is what
		// fills the card line checked next.
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("张明  招商银行  尾号:5678", shown(u, R.id.tv_card));
		return u;
	}

	@Test
	public void theAccountShowsBalancePendingSalaryAndItsTabs() throws Exception {
		final UserMoneyActivity m = fromHub(R.id.layout_account, UserMoneyActivity.class);
		// Waits on both conditions in one poll, so neither assertion runs against a half-loaded
		// screen.
		waitFor(() -> "80元".equals(shown(m, R.id.tv_undone_money)) && rows(m, R.id.list) == 3);
		assertEquals(balance() + "元", shown(m, R.id.tv_allmoney));
		assertEquals("推荐钱同学报名成功", cell(m, R.id.list, 1, R.id.tv_content));
		assertEquals("已结算", cell(m, R.id.list, 1, R.id.tv_status_str));
		m.findViewById(R.id.radioTypeUndone).performClick();
		waitFor(() -> rows(m, R.id.list) == 1);
		assertEquals("未结算", cell(m, R.id.list, 0, R.id.tv_status_str));
		m.findViewById(R.id.radioTypeCash).performClick();
		// Reads the last data row, at index rows minus one, and waits until it holds a cash record
		// marked complete before checking its time.
		waitFor(() -> "完成".equals(cell(m, R.id.list, rows(m, R.id.list) - 1, R.id.tv_status)));
		assertEquals("提现时间:2025-04-06 15:00", cell(m, R.id.list, rows(m, R.id.list) - 1, R.id.tv_title));
	}

	@Test
	public void billsShowBalanceAndFilterIncomeAndExpense() throws Exception {
		final MyBillListActivity b = start(MyBillListActivity.class, null);
		// Requires at least three rows and the currency sign, so both the header and the list have
		// loaded before the balance is compared.
		waitFor(() -> rows(b, R.id.listView) >= 3 && shown(b, R.id.tv_balance).startsWith("￥"));
		assertEquals("￥ " + balance(), shown(b, R.id.tv_balance));
		final int all = rows(b, R.id.listView);
		b.findViewById(R.id.rb_income).performClick();
		waitFor(() -> rows(b, R.id.listView) == 2);
		assertEquals("+￥200", cell(b, R.id.listView, 1, R.id.tv_money));
		b.findViewById(R.id.rb_expand).performClick();
		// The expense filter must show every row except the two income rows; the minus sign on row
		// 0 shows that the list really switched away from income.
		waitFor(() -> rows(b, R.id.listView) == all - 2 && cell(b, R.id.listView, 0, R.id.tv_money).startsWith("-"));
		assertEquals("提现", cell(b, R.id.listView, 0, R.id.tv_desc));
	}

	@Test
	public void anAddedCardShowsInBothListsAndADeletedOneLeaves() throws Exception {
		final CardListActivity c = fromHub(R.id.my_card, CardListActivity.class);
		// One card is expected to exist before adding.
		waitFor(() -> rows(c, R.id.list) == 1);
		((HeadNavigateView) c.findViewById(R.id.head_view)).getBtn_right().performClick();
		AddCardActivity add = open(c, AddCardActivity.class);
		type(add, R.id.et_name, "张明");
		type(add, R.id.et_depositname, "工商银行");
		type(add, R.id.et_banknumber, "6222020012349999");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", toast());
		waitFor(() -> rows(c, R.id.list) == 2);
		// The new card becomes row 0 and its number is masked, keeping the first four and the last
		// four digits.
		assertEquals("6222*******9999", cell(c, R.id.list, 0, R.id.tv_banknumber));
		// The card picker must list the new card as well.
		assertEquals("工商银行", cell(cards(), R.id.list, 0, R.id.tv_depositname));
		list(c, R.id.list).performItemClick(null, 0, 0);
		// Tapping a card row asks for confirmation, and the positive button deletes the card.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(c, R.id.list) == 1);
		assertEquals("招商银行", cell(c, R.id.list, 0, R.id.tv_depositname));
		assertEquals(1, rows(cards(), R.id.list));
	}

	@Test
	public void aCardNeedsHolderAndAValidNumber() throws Exception {
		AddCardActivity add = start(AddCardActivity.class, null);
		assertEquals("请输入持卡人姓名", click(add, R.id.submit));
		type(add, R.id.et_name, "张明");
		type(add, R.id.et_depositname, "工商银行");
		type(add, R.id.et_banknumber, "62220");
		add.findViewById(R.id.submit).performClick();
		// Once name and bank are filled, the short number gets past them, and its message is
		// waited for instead of read right after the click.
		waitToast("请输入正确的银行卡号");
	}

	@Test
	public void aCashOutLowersTheBalanceAndAddsACashRecordAndABill() throws Exception {
		final UserCashActivity u = cashForm();
		int before = Integer.parseInt(balance());
		type(u, R.id.et_money, "100");
		u.findViewById(R.id.get_verifycode).performClick();
		waitToast("验证码已发送");
		// Uses the code that the test server issued for this phone.
		type(u, R.id.et_verify_code, server.lastAuthCode("13800000000"));
		u.findViewById(R.id.submit).performClick();
		waitFor(u::isFinishing);
		assertEquals("申请提现成功！", toast());
		// The balance is integer text, so a balance of 500 must become "400".
		assertEquals(String.valueOf(before - 100), balance());
		// The newest cash record, the first row of page 1, is expected to have status 1.
		assertEquals(1, api().getCashList(3, 1, 10).get(0).getStatus());
		// The newest bill in that list must record the amount of 100.
		assertEquals("100", api().getMyBillList("2", 1).get(0).getNum());
	}

	@Test
	public void aBalanceWithCentsIsShownAndCanAllBeCashedOut() throws Exception {
		Map<String, Object> salary = server.rows("salaries").get(0);
		Object num = salary.get("num");
		// Appends ".5" to the seeded salary, for example 80 becoming "80.5", so that the balance
		// has cents.
		salary.put("num", num + ".5");
		try {
			UserCashActivity u = cashForm();
			assertTrue(shown(u, R.id.tv_allmoney).endsWith(".5元"));
			type(u, R.id.et_money, balance());
			// Cashing out the full balance passes the amount check, so the missing-code message is
			// the one that appears.
			assertEquals("请输入验证码", click(u, R.id.submit));
		} finally {
			// Restores the seeded value in finally, so later tests see it even when an assertion
			// fails.
			salary.put("num", num);
		}
	}

	@Test
	public void theCodeButtonWithoutALoggedInUserOpensLogin() throws Exception {
		// Clears the user that MeJobsCase logged in.
		app().setUser(null);
		UserCashActivity u = start(UserCashActivity.class, null);
		u.findViewById(R.id.get_verifycode).performClick();
		assertEquals(LoginActivity.class.getName(), next(u));
	}

	@Test
	public void aCashOutIsRefusedOverTheBalanceWithoutACardOrWithAWrongCode() throws Exception {
		final UserCashActivity plain = start(UserCashActivity.class, null);
		waitFor(() -> shown(plain, R.id.tv_allmoney).endsWith("元"));
		type(plain, R.id.et_money, "1");
		// With no card chosen, the card check refuses the amount of 1.
		assertEquals("请添加提现银行卡信息", click(plain, R.id.submit));
		UserCashActivity u = cashForm();
		type(u, R.id.et_money, "100000");
		assertEquals("您提现金额超出了账户金额", click(u, R.id.submit));
		type(u, R.id.et_money, "1");
		type(u, R.id.et_verify_code, "000000");
		u.findViewById(R.id.submit).performClick();
		waitToast("验证码错误或已过期");
		// Calls the API directly with an amount over the balance, checking the server's own
		// refusal apart from the form's local check.
		assertEquals("余额不足", api().applyCash("9999", "000000", "张明", "招商银行", "6225880012345678").getMsg());
	}
}
