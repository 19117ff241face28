/*
 * Hub for the user's tuition-earning features, with four tappable entries: earnings list, account
 * balance, cash records and bank cards. All four use this activity as their click listener, and
 * onClick picks the target screen by view id. Each tap reads the current user from FyApplication.
 * With no user it opens LoginActivity for a result instead of the chosen screen; otherwise it
 * starts that screen.
 */
package com.welvivex.client.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.User;
import com.welvivex.client.ui.user.CardListActivity;
import com.welvivex.client.ui.user.UserCashActivity;
import com.welvivex.client.ui.user.UserMoneyActivity;

public class MyEarnTuitionHomeActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private Context context;
	private FyApplication mApp;
	private HeadNavigateView head_view;
	/**
	 * The four entry rows found in initView. Their ids decide which branch onClick takes.
	 */
	private View my_earn_tuition, layout_account, my_card, my_cash;// 我的赚学费
																	// 账户余额
																	// ，我的银行卡，提现记录
	private int REQUEST_LOGIN;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_earn_tuition_home);
		context = this;
		mApp = (FyApplication) getApplication();
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText("我的赚学费");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_account = findViewById(R.id.layout_account);
		my_earn_tuition = findViewById(R.id.my_earn_tuition);
		my_card = findViewById(R.id.my_card);
		my_cash = findViewById(R.id.my_cash);

		// One shared listener means a new entry needs both a setOnClickListener call here and a
		// case in onClick.
		layout_account.setOnClickListener(this);
		my_earn_tuition.setOnClickListener(this);
		my_card.setOnClickListener(this);
		my_cash.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// Read on every tap rather than cached, so a login finished after this screen opened is
		// picked up on the next tap.
		User user = mApp.getUser_2();
		switch (v.getId()) {
		// Every case follows the same rule: a null user goes to needLogin, otherwise the mapped
		// activity starts. An id outside the four does nothing.
		case R.id.my_earn_tuition:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this,
						MyReportedEarnTuitionListActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.layout_account:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, UserMoneyActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.my_cash:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, UserCashActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.my_card:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, CardListActivity.class);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts LoginActivity with startActivityForResult, using REQUEST_LOGIN as the request code.
	 */
	private void needLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
}
