/*
 * Robolectric tests of reporting a prospective student for a commission and of the list of
 * reported students. They use MeJobsCase helpers to type, click and read rows, and also cover the
 * path that sends a guest to login.
 */
package com.welvivex.client.me;

import static org.junit.Assert.assertEquals;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.ui.me.MyReportedEarnTuitionListActivity;
import com.welvivex.client.ui.tuition.EarnTuitionReportActivity;

import org.junit.Test;

public class EarnTuitionJobsTest extends MeJobsCase {

	@Test
	public void aReportedStudentIsStoredAndListedFirst() throws Exception {
		EarnTuitionReportActivity r = start(EarnTuitionReportActivity.class, null);
		type(r, R.id.et_name, "周同学");
		type(r, R.id.et_cellphone, "13611110009");
		type(r, R.id.et_content, "想学日语");
		r.findViewById(R.id.submit).performClick();
		waitToast("提交成功，审核通过后将发放佣金");
		// A successful submit clears the name field.
		assertEquals("", shown(r, R.id.et_name));
		final MyReportedEarnTuitionListActivity l = start(MyReportedEarnTuitionListActivity.class, null);
		// The new report joins the existing four, listed first and pending review.
		waitFor(() -> rows(l, R.id.list) == 5);
		assertEquals("周同学", cell(l, R.id.list, 0, R.id.tv_name));
		assertEquals("电话：13611110009", cell(l, R.id.list, 0, R.id.tv_tel));
		assertEquals("状态：待审核", cell(l, R.id.list, 0, R.id.tv_stauts_desc));
	}

	@Test
	public void theHubOpensReportedStudentsWithStatusAndCommission() throws Exception {
		final MyReportedEarnTuitionListActivity l = fromHub(R.id.my_earn_tuition, MyReportedEarnTuitionListActivity.class);
		waitFor(() -> rows(l, R.id.list) >= 4);
		// The oldest report is listed last, settled with a commission of 200.
		int last = rows(l, R.id.list) - 1;
		assertEquals("赵同学", cell(l, R.id.list, last, R.id.tv_name));
		assertEquals("状态：已结算", cell(l, R.id.list, last, R.id.tv_stauts_desc));
		assertEquals("佣金200", cell(l, R.id.list, last, R.id.tv_salary));
		assertEquals("说明：已报名启明英语精品班", cell(l, R.id.list, last, R.id.tv_remarks));
	}

	@Test
	public void theReportRefusesEmptyFieldsAndGuestsAreSentToLogin() throws Exception {
		EarnTuitionReportActivity r = start(EarnTuitionReportActivity.class, null);
		assertEquals("请输入学员姓名", click(r, R.id.submit));
		type(r, R.id.et_name, "周同学");
		type(r, R.id.et_cellphone, "12345");
		assertEquals("请输入11位手机号码", click(r, R.id.submit));
		type(r, R.id.et_cellphone, "13611110009");
		// Without a user, both submit and the hub's account entry open LoginActivity.
		app().setUser(null);
		r.findViewById(R.id.submit).performClick();
		assertEquals(LoginActivity.class.getName(), next(r));
		assertEquals(LoginActivity.class.getName(), next(hub(R.id.layout_account)));
	}
}
