/*
 * Shows the signed-in user's profile page, with a name, an avatar, a total score, a marker for
 * coupons not yet claimed, and entries that open other screens, or shows a logged-out state when
 * there is no user. Layout setup and the receiver registration happen in preparedCreate, views and
 * click wiring in initView, and onResume then chooses between filling and clearing the header
 * according to mApp.getUser_2(). Filling the header starts two background tasks whose callbacks
 * update the score text and the coupon marker. Each callback also ends the pull-to-refresh
 * animation. Logging out, or a user refresh broadcast received while the activity is alive,
 * redraws the same views without leaving the screen.
 */
package com.welvivex.client.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseMenuActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PulltoRefreshScrollView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.User;
import com.welvivex.client.task.GetUserCouponUngetCountTask;
import com.welvivex.client.task.GetUserTotalScoreTask;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.tools.CustomDialogUtil;
import com.welvivex.client.ui.user.UserBaseinfoActivity;
import com.welvivex.client.ui.view.CircularImage;

import java.io.UnsupportedEncodingException;

public class MeActivity extends BaseMenuActivity implements View.OnClickListener {

	private FyApplication mApp;// 获得整个应用的实例

	private HeadNavigateView head_view;

	private PulltoRefreshScrollView scrollView;
	private LinearLayout contentView;

	private View info_layout;
	private CircularImage headView;
	private TextView name;
	private TextView tv_login;
	private TextView my_punch_card;

	private View my_score_layout;
	private TextView my_score_list;
	private TextView my_total_score;
	private TextView my_earn_tuition;
	private TextView my_punch_card_tips;

	private TextView my_try_listen;

	private TextView my_sign;

	private TextView my_coupon;

	private View ico_has_coupon_unget;

	private TextView my_collect;

	private TextView my_qrcode;

	private TextView my_invitation;

	private Button logout;

	/**
	 * Never assigned in this class, so login requests are sent with request code 0.
	 */
	private int REQUEST_LOGIN;

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.refresh_receiver);
		super.onDestroy();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me);
		mApp = (FyApplication) mApplication;
		// Registered before initView, so a refresh broadcast can reach fillUserView at any point
		// while the activity lives; fillUserView reads the user through mApp, which is set on the
		// line above.
		registerReceiver(this.refresh_receiver, new IntentFilter(
				ActionCode.ACTION_USER_REFRESH));
	}

	/**
	 * Redraws the logged-in header when a user refresh broadcast arrives, which also starts new
	 * score and coupon requests.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserView();
		}
	};

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);

		this.head_view.getBtn_right().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeActivity.this,
								SettingActivity.class);
						MeActivity.this.startActivity(intent);
					}
				});
		this.scrollView = (PulltoRefreshScrollView) findViewById(R.id.scrollView);
		// The content is inflated separately and added inside the scroll view's refreshable child,
		// so all later lookups go through contentView and not through the activity.
		this.contentView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.content_me, null);
		this.scrollView.getRefreshableView().addView(contentView);

		this.scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onHeaderRefresh() {
						refreshData();
					}

					// Only pulling down from the top does anything; the page has no paging, so a
					// footer pull is ignored.
					@Override
					public void onFooterRefresh() {

					}
				});

		this.info_layout = contentView.findViewById(R.id.info_layout);
		this.headView = (CircularImage) contentView.findViewById(R.id.head);
		this.name = (TextView) contentView.findViewById(R.id.name);
		this.tv_login = (TextView) contentView.findViewById(R.id.tv_login);
		this.my_punch_card = (TextView) contentView
				.findViewById(R.id.my_punch_card);

		this.my_punch_card_tips = (TextView) contentView
				.findViewById(R.id.my_punch_card_tips);

		this.my_try_listen = (TextView) contentView
				.findViewById(R.id.my_try_listen);

		this.my_sign = (TextView) contentView.findViewById(R.id.my_sign);

		this.my_score_layout = contentView.findViewById(R.id.my_score_layout);
		this.my_score_list = (TextView) contentView
				.findViewById(R.id.my_score_list);
		this.my_total_score = (TextView) contentView
				.findViewById(R.id.my_total_score);

		this.my_earn_tuition = (TextView) contentView
				.findViewById(R.id.my_earn_tuition);

		this.my_coupon = (TextView) contentView.findViewById(R.id.my_coupon);
		this.ico_has_coupon_unget = contentView.findViewById(R.id.ico_has_coupon_unget);

		this.my_collect = (TextView) contentView.findViewById(R.id.my_collect);

		this.my_qrcode = (TextView) contentView.findViewById(R.id.my_qrcode);

		this.my_invitation = (TextView) contentView
				.findViewById(R.id.my_invitation);

		this.logout = (Button) contentView.findViewById(R.id.logout);

		this.info_layout.setOnClickListener(this);
		this.tv_login.setOnClickListener(this);
		this.my_punch_card.setOnClickListener(this);
		this.my_try_listen.setOnClickListener(this);
		this.my_sign.setOnClickListener(this);
		this.my_score_layout.setOnClickListener(this);
		this.my_coupon.setOnClickListener(this);
		this.my_collect.setOnClickListener(this);
		this.my_earn_tuition.setOnClickListener(this);
		this.my_qrcode.setOnClickListener(this);
		this.my_invitation.setOnClickListener(this);

		this.logout.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
	}

	/**
	 * Runs again when the user comes back from LoginActivity or from a logout elsewhere, so a
	 * change in login state is shown without handling onActivityResult.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mApp.getUser_2() == null) {
			clearUserView();
		} else
			fillUserView();
	}

	/**
	 * Assumes a current user. The name comes from the stored username and not from the User
	 * object, and an empty avatar URL falls back to the default head image. Each call issues fresh
	 * score and coupon requests.
	 */
	private void fillUserView() {
		User user = mApp.getUser_2();
		this.name.setText(mApp.getUsername());
		if (!TextUtils.isEmpty(user.getU_avatar()))
			setImage(this.headView, user.getU_avatar(),
					R.drawable.head_default, 1);
		else
			this.headView.setImageResource(R.drawable.head_default);
		this.tv_login.setVisibility(View.GONE);
		this.logout.setVisibility(View.VISIBLE);
		this.getTotalScore();
		this.getCouponUngetCount();

	}

	/**
	 * Resets the header, score text and punch-card tip to the logged-out state and hides the
	 * logout button and the coupon marker.
	 */
	private void clearUserView() {
		this.name.setText("您还未登录");
		setImage(this.headView, null, R.drawable.head_default, 1);
		this.tv_login.setText("马上登录");
		this.tv_login.setVisibility(View.VISIBLE);
		this.logout.setVisibility(View.GONE);
		this.my_punch_card_tips.setText("");
		this.my_total_score.setText("");
		this.ico_has_coupon_unget.setVisibility(View.GONE);
	}

	private void needLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With no user there is no request whose callback could end the refresh, so the animation is
	 * stopped here at once; otherwise getTotalScore's callback stops it.
	 */
	private void refreshData() {
		if (mApp.getUser_2() != null) {
			this.getTotalScore();
		} else {
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * Every entry except the earn-tuition one needs a user and sends a logged-out tap to
	 * LoginActivity instead. The login text does nothing when a user exists, because fillUserView
	 * hides it then.
	 */
	@Override
	public void onClick(View v) {
		User user = mApp.getUser_2();
		switch (v.getId()) {
		case R.id.info_layout:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, UserBaseinfoActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.tv_login:
			if (user == null) {
				needLogin();
			}
			break;
		case R.id.my_punch_card:
			if (user == null) {
				needLogin();
			} else {
				doPunchCard();
			}
			break;
		case R.id.my_sign:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this,
						MySignedCourseListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.my_try_listen:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this,
						MySignedTryListenListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.my_score_layout:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, MyScoreListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.my_earn_tuition:
			Intent intent = new Intent(this, MyEarnTuitionHomeActivity.class);
			this.startActivity(intent);
			break;
		case R.id.my_coupon:
			if (user == null) {
				needLogin();
			} else {
				Intent intent2 = new Intent(this, MyCouponListActivity.class);
				this.startActivity(intent2);
			}
			break;
		case R.id.my_invitation:
			if (user == null) {
				needLogin();
			} else {
				Intent intent2 = new Intent(this, MyInvitationActivity.class);
				this.startActivity(intent2);
			}
			break;
		case R.id.my_collect:
			if (user == null) {
				needLogin();
			} else {
				Intent intent2 = new Intent(this, MyCollectActivity.class);
				this.startActivity(intent2);
			}
			break;
		case R.id.my_qrcode:
			if (user == null) {
				needLogin();
			} else {
				Intent intent2 = new Intent(this, MyQrcodeActivity.class);
				this.startActivity(intent2);
			}
			break;
		case R.id.logout:
			CustomDialogUtil.showCustomerDialog(this, R.string.title_prompt,
					R.string.title_logout_comfirm, R.string.text_apply_submit,
					R.string.text_apply_cancel, new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// Saves an empty password under the current username and then clears
							// the user, so the username is kept while the session is dropped; the
							// view is reset at once without waiting for onResume.
							mApp.setUserPass(mApp.getUsername(), "");
							mApp.setUser(null);
							clearUserView();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});

			break;
		}

	}

	/**
	 * Sends a punch-card request behind a progress message and updates the page from the response.
	 */
	private class SubmitPunchCardTask extends
			FYAsyncTask<HasHeadResult> {

		public SubmitPunchCardTask(Context context) {
			super(context, R.string.text_submiting);
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult result) {
			if (result != null) {
				// Result codes 1 and 2 both count as punched, so the tip is set and the score is
				// fetched again; for any non-null result the server's message is still shown as a
				// toast.
				if (result.getResult() == 2 || result.getResult() == 1) {
					MeActivity.this.my_punch_card_tips.setText("已打卡");
					MeActivity.this.getTotalScore();
				}
				ActivityUtil.showToast(context, result.getMsg());
			} else {
				// A null result covers both a missing response and the
				// UnsupportedEncodingException caught below, so either one ends here with the
				// generic load error.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			HasHeadResult result = null;
			try {
				result = ((HttpApi) MeActivity.this.mApp.getApi()).punchCard();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	private void doPunchCard() {
		new SubmitPunchCardTask(thisInstance).execute();
	}

	/**
	 * Fetches the user's total score with the network and success error popups turned off, so a
	 * failure leaves the old text in place without notice.
	 */
	private void getTotalScore() {
		DealResultListener<String> dealResultListener = new DealResultListener<String>() {

			@Override
			public void dealResult(String result) {
				if (result != null) {
					// The string is parsed and printed again, so a result of "120" shows "总积分:120"
					// and "007" shows "总积分:7".
					my_total_score.setText("总积分:" + Integer.parseInt(result));
				}
				// Runs whether or not a result came back, so a header refresh always ends when
				// this request returns.
				scrollView.onRefreshComplete();
			}
		};
		String value = "...";
		GetUserTotalScoreTask getScoreTask = new GetUserTotalScoreTask(
				thisInstance, value, dealResultListener);
		getScoreTask.setNotShowNetError(true);
		getScoreTask.setNotShowSuccessError(true);
		getScoreTask.execute();
	}

	/**
	 * Shows the marker for unclaimed coupons only when the count returned is above zero; a null
	 * result leaves the marker as it was.
	 */
	private void getCouponUngetCount() {
		DealResultListener<String> dealResultListener = new DealResultListener<String>() {

			@Override
			public void dealResult(String result) {
				if (result != null) {
					int count = Integer.parseInt(result);
					if (count > 0) {
						ico_has_coupon_unget.setVisibility(View.VISIBLE);
					} else {
						ico_has_coupon_unget.setVisibility(View.GONE);
					}
				}
				// Either of the two requests started by fillUserView can end the refresh
				// animation, whichever answers first.
				scrollView.onRefreshComplete();
			}
		};
		String value = "0";
		GetUserCouponUngetCountTask getCouponUngetCountTask = new GetUserCouponUngetCountTask(
				thisInstance, value, dealResultListener);
		getCouponUngetCountTask.setNotShowNetError(true);
		getCouponUngetCountTask.setNotShowSuccessError(true);
		getCouponUngetCountTask.execute();
	}
}
