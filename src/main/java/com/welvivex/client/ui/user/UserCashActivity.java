/*
 * Withdrawal form: the user picks a bank card from SelectCardListActivity, enters an amount and a
 * verification code, and submits a cash request. initData fetches the latest salary and balance,
 * copies them onto the application's shared user and sets allmoney. submit uses allmoney as the
 * upper bound, along with a fixed limit of 10000 per request. The chosen card is kept in cardInfo
 * from the activity result. ApplyCashTask sends the trimmed field values with that card's name,
 * deposit name and number, and closes the screen on success.
 */
package com.welvivex.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.CardInfo;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.model.User;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.task.GetVerifyCodeTask;
import com.welvivex.client.tools.VerifyCodeCount;
import com.welvivex.client.ui.me.MyBillListActivity;

/**
 * 我要提现
 * 
 */
public class UserCashActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private HeadNavigateView head_view;

	private EditText et_money;
	private EditText et_verify_code;
	private Button getVerifyCodeButton;
	private TextView tv_card;
	private TextView tv_allmoney;

	/**
	 * Balance in yuan from the server. It stays 0 until the balance request succeeds, so
	 * until then every positive amount fails the balance check.
	 */
	double allmoney;
	private CardInfo cardInfo;
	private FyApplication mApp;
	private User user;
	/**
	 * Request code for the card picker; onActivityResult matches it to read the chosen card.
	 */
	public static final int REQUEST_SELECT_CARD = 1;

	private VerifyCodeCount verifyCodeCount;

	private View account_layout; // 我的账户

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_cash);
		mApp = (FyApplication) mApplication;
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

		// The account row opens the bill list; it is not part of the form.
		findViewById(R.id.account_layout).setOnClickListener(this);

		et_money = (EditText) findViewById(R.id.et_money);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		tv_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCashActivity.this,
						SelectCardListActivity.class);
				startActivityForResult(intent, REQUEST_SELECT_CARD);
			}
		});

		// Without a logged-in user no balance is fetched, so allmoney stays 0.
		user = ((FyApplication) mApplication).getUser_2();
		if (user != null) {
			new CommonAsyncTask<LoginResultInfo>(this, R.string.loading) {

				@Override
				public void onAfterDoInBackgroup(LoginResultInfo r) {
					// A null response is treated as a network error. Result 1 is success, and any
					// other result shows the server's message.
					if (r != null) {
						if (r.getResult() == 1) {
							user = mApp.getUser_2();
							// Each part is copied only when present, so parts missing from the
							// response leave the shared user unchanged.
							if (r.getData().getBalance() != null) {
								user.setBalance(r.getData().getBalance());
								// The balance may have cents, e.g. "250.50".
								allmoney = Double.parseDouble(r.getData()
										.getBalance());
								tv_allmoney
										.setText(user.getBalance() + "元");
							}
							if (r.getData().getSalaryinfo() != null) {
								user.setSalaryinfo(r.getData().getSalaryinfo());
							}
							if (r.getData().getCashinfo() != null) {
								user.setCashinfo(r.getData().getCashinfo());
							}

						} else {
							showToast(r.getMsg());
						}
					} else {
						showToast(R.string.net_error);
					}
				}

				@Override
				public LoginResultInfo onDoInBackgroup()
						throws NetworkUnavailableException, HtppApiException,
						HttpParseException {
					// Asks only for the salary and balance parts of the user info.
					return ((FyApplication) mApplication).getApi().getUserInfo(
							"salary,balance");
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			submit(); // 提交
		} else if (v.getId() == R.id.get_verifycode) {
			getVerifyCode(); // 获取验证码
		} else if (v.getId() == R.id.account_layout) {
			Intent intent = new Intent(this, MyBillListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		String money = et_money.getText().toString().trim();
		String code = et_verify_code.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			ActivityUtil.showToast(this, "请输入提现金额");
		} else {
			// Checks run in order and stop at the first failure. With allmoney 250.5, an input of
			// 300 fails the balance check. With a balance of 50000, 20000 fails the single-request
			// limit. An input of 200 with balance 250.5 goes on to the card and code checks.
			double getmoney = Double.parseDouble(money);
			if (getmoney > allmoney) {
				showToast("您提现金额超出了账户金额");
			} else if (getmoney > 10000) {
				showToast("您提现金额超出了单笔提现限额");
			} else if (cardInfo == null) {
				showToast("请添加提现银行卡信息");
			} else if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else {

				// All checks passed. The task reads the fields again itself rather than taking the
				// values checked here.
				new ApplyCashTask(this).execute();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// A 60-second countdown that ticks every second on the code button; it is handed to
		// GetVerifyCodeTask.
		verifyCodeCount = new VerifyCodeCount(60 * 1000, 1000,
				getVerifyCodeButton);
		// The code is sent to the username, the same value the profile screen shows as the mobile
		// number. Without a logged-in user, the login screen opens instead.
		user = mApp.getUser_2();
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		new GetVerifyCodeTask(this, user.getU_username(),
				3, verifyCodeCount).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECT_CARD) {
				// The card comes back under SelectCardListActivity.RESULT_CARD. The label shows
				// its name, deposit name and last four digits.
				cardInfo = (CardInfo) data
						.getSerializableExtra(SelectCardListActivity.RESULT_CARD);

				tv_card.setText("" + cardInfo.getName() + "  "
						+ cardInfo.getDepositname() + "  尾号:" + cardInfo.getEndFourNum());
			}
		}
	}

	class ApplyCashTask extends FYAsyncTask<CommonResultInfo> {

		public ApplyCashTask(Context context) {
			// text_loading_apply is shown while the request runs.
			super(context, R.string.text_loading_apply);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// Success shows a toast and closes the screen. A server error shows its message and
			// keeps the form open, and a null response shows msg_load_error.
			if (r != null) {
				if (r.getResult() == 1) {
					ActivityUtil.showToast(context, "申请提现成功！");
					finish();
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// Sends the trimmed amount and code with the selected card's name, deposit name and
			// bank number; submit starts this task only once cardInfo is set.
			return ((HttpApi) mApp.getApi()).applyCash(
					et_money.getText().toString().trim(),
					et_verify_code.getText().toString().trim(),
					cardInfo.getName(), cardInfo.getDepositname(),
					cardInfo.getBanknumber());

		}
	}

}
