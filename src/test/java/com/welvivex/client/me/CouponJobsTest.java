/*
 * Robolectric tests of the coupon flow using helpers from MeJobsCase: the list of my coupons and
 * their states, the claim form reached from a claimable row, its category and school popups, its
 * field checks, and the server's refusals. The popups are driven through pick, which taps a
 * position in a list of the popup currently shown. A successful claim is checked by reopening the
 * coupon list.
 */
package com.welvivex.client.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.welvivex.client.R;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.CouponBean;
import com.welvivex.client.ui.me.MyCouponListActivity;
import com.welvivex.client.ui.user.GetCouponActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CouponJobsTest extends MeJobsCase {

	private static MyCouponListActivity coupons() throws Exception {
		final MyCouponListActivity a = start(MyCouponListActivity.class, null);
		// The server's list holds 4 coupons; waiting for all of them keeps the row indices stable.
		waitFor(() -> rows(a, R.id.list) == 4);
		return a;
	}

	/** Taps 领取 on row i of my coupons. */
	private static GetCouponActivity claimForm(int i) throws Exception {
		MyCouponListActivity a = coupons();
		row(a, R.id.list, i).findViewById(R.id.tv_get_coupon).performClick();
		final GetCouponActivity g = open(a, GetCouponActivity.class);
		// The private categoryList field is read by reflection; a non-null value marks the
		// category data as loaded before tests open the popup.
		waitFor(() -> ReflectionHelpers.getField(g, "categoryList") != null);
		return g;
	}

	/**
	 * Taps a position with no view and id 0.
	 */
	private static void pick(int listId, int position) {
		((ListView) popup().getContentView().findViewById(listId)).performItemClick(null, position, 0);
	}

	@Test
	public void myCouponsShowTheirStateAndClaimableOnesOpenTheClaimForm() throws Exception {
		MyCouponListActivity a = coupons();
		assertEquals("已领取", cell(a, R.id.list, 0, R.id.tv_status));
		assertEquals("南京启明英语学校", cell(a, R.id.list, 0, R.id.tv_school_name));
		// A claimed coupon hides its claim button; row 2 is claimable and passes coupon 9001 to
		// the form.
		assertEquals(View.GONE, row(a, R.id.list, 0).findViewById(R.id.tv_get_coupon).getVisibility());
		assertEquals("已使用", cell(a, R.id.list, 3, R.id.tv_status));
		View claimable = row(a, R.id.list, 2).findViewById(R.id.tv_get_coupon);
		assertEquals(View.VISIBLE, claimable.getVisibility());
		claimable.performClick();
		assertEquals("9001", ((CouponBean) nextStarted(a).getSerializableExtra("coupon")).getC_id());
	}

	@Test
	public void aCouponIsClaimedForASchoolOfItsTypeAndCategory() throws Exception {
		final GetCouponActivity g = claimForm(1);
		g.findViewById(R.id.tv_category).performClick();
		// First-level position 3, then second-level position 0, selects the piano category.
		pick(R.id.lv_first, 3);
		pick(R.id.lv_second, 0);
		assertEquals("钢琴", shown(g, R.id.tv_category));
		g.findViewById(R.id.tv_school).performClick();
		// The school popup appears only after the schools for the chosen category arrive.
		waitFor(() -> popup().isShowing());
		pick(R.id.lv_first, 0);
		assertEquals("迈皋桥艺术培训学校", shown(g, R.id.tv_school));
		assertEquals("凭现金券报名立减，另赠试听课两节", shown(g, R.id.tv_invite_coupon_amount));
		type(g, R.id.et_name, "张明");
		g.findViewById(R.id.btn_submit).performClick();
		waitFor(g::isFinishing);
		assertEquals("领取成功，学校将尽快联系您", toast());
		MyCouponListActivity a = coupons();
		assertEquals("已领取", cell(a, R.id.list, 1, R.id.tv_status));
		assertEquals("迈皋桥艺术培训学校", cell(a, R.id.list, 1, R.id.tv_school_name));
		assertEquals("钢琴", cell(a, R.id.list, 1, R.id.tv_category_name));
	}

	@Test
	public void theClaimFormRefusesEmptyFieldsAndChoices() throws Exception {
		GetCouponActivity g = claimForm(2);
		// Checks run in this order: the school picker needs a category first, and submit checks
		// name, 11-digit phone, category, then school.
		assertEquals("请先选择意向分类的具体分类", click(g, R.id.tv_school));
		assertEquals("请输入真实姓名", click(g, R.id.btn_submit));
		type(g, R.id.et_name, "张明");
		type(g, R.id.et_cellphone, "1380000");
		assertEquals("请输入11位手机号码", click(g, R.id.btn_submit));
		type(g, R.id.et_cellphone, "13800000000");
		assertEquals("请先选择意向分类", click(g, R.id.btn_submit));
		g.findViewById(R.id.tv_category).performClick();
		pick(R.id.lv_first, 0);
		pick(R.id.lv_second, 0);
		assertEquals("请先选择意向学校", click(g, R.id.btn_submit));
	}

	@Test
	public void theServerRefusesAClaimedCouponAndASchoolNotTakingItsType() throws Exception {
		ConsultSignBean b = new ConsultSignBean();
		b.setC_id("9003");
		b.setCate_id("11");
		b.setS_id("101");
		b.setName("张明");
		b.setTel("13800000000");
		// Sent straight to the API: coupon 9003 is not claimable, and school 112 does not take
		// coupon 9001 with category 52.
		assertEquals("该现金券不可领取", app().getApi().submitGetCoupon(b, "1").getMsg());
		b.setC_id("9001");
		b.setS_id("112");
		b.setCate_id("52");
		assertEquals("该学校不接受此现金券", app().getApi().submitGetCoupon(b, "1").getMsg());
	}
}
