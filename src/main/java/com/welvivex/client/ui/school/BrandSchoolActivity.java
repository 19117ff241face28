/*
 * Shows brand schools in a cover-flow gallery whose cards come from a fixed set of eight
 * drawables. The school list is fetched by GetBrandSchoolTask and appended to list. Gallery
 * positions index into list, so a position at or past its size shows and opens nothing. Selecting
 * a card fills the name, popularity and description views and remembers that school. The enter
 * button or a card tap then opens SchoolDetailActivity with it, once the school has an id.
 */
package com.welvivex.client.ui.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.ReflectCommonResultInfo;
import com.welvivex.client.model.School;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BrandSchoolActivity extends BaseCommonActivity {
	private FyApplication app;
	private HeadNavigateView head_view;

	private TextView tv_name;
	private TextView tv_popularity;
	private TextView tv_des;

	private View enter_school;

	/**
	 * Built over the fixed image array and then given the fetched schools.
	 */
	ImageAdapter adapter;

	/**
	 * Accumulates every fetched batch. Gallery positions are used directly as indices into it.
	 */
	private ArrayList<School> list = new ArrayList<School>();
	private ProgressDialog loadingDialog;
	/**
	 * The most recently selected school. It stays null until a selection falls within list, and
	 * the enter button reads it.
	 */
	private School school;

	/**
	 * Any message dismisses loadingDialog, so a message may only arrive after loadingItems has
	 * created that dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows a progress dialog and starts a Loading thread that dismisses it through handler after
	 * 1.5 seconds.
	 */
	public void loadingItems() {
		loadingDialog = ProgressDialog.show(this, "", "loading...");
		Thread t = new Thread(new Loading());
		t.start();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.brand_school_list);

		app = (FyApplication) getApplication();

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText("品牌馆");
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_popularity = (TextView) findViewById(R.id.tv_popularity);
		tv_des = (TextView) findViewById(R.id.tv_introduction);

		enter_school = findViewById(R.id.enter_school);

		enter_school.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				School bean = school;
				// Covers both no selection yet and a school without an id.
				if (bean == null || StringUtils.isEmpty(bean.getS_id())) {
					showToast("没有获取到该学校信息呢");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("school", bean);
				intent.setClass(BrandSchoolActivity.this, SchoolDetailActivity.class);
				startActivity(intent);
			}
		});

		// Eight card images, independent of how many schools arrive. For example, with 3 schools,
		// cards 3 to 7 have no school behind them.
		Integer[] images = new Integer[] {
				R.drawable.bg_splash,
				R.drawable.l01,
				R.drawable.l02,
				R.drawable.l03,
				R.drawable.l04,
				R.drawable.l01,
				R.drawable.bg_splash,
				R.drawable.l04, };
		adapter = new ImageAdapter(this, images);

		// The list is still empty here. Schools arrive later through refreshBrandSchoolData.
		adapter.addAll(list);

		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setFadingEdgeLength(0);
		galleryFlow.setSpacing(30);
		galleryFlow.setAdapter(adapter);

		// Starts on the second card, which only shows a school once list has at least two entries.
		galleryFlow.setSelection(1);

		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				School bean;
				// Positions outside the fetched list are ignored. Fields whose new value is empty
				// keep the previous school's text.
				if (list == null || position >= list.size()) {
					return;
				}
				bean = list.get(position);
				if (!StringUtils.isEmpty(bean.getTitle())) {
					tv_name.setText(bean.getTitle());
				}
				if (!StringUtils.isEmpty(bean.getDes())) {
					tv_des.setText(Html.fromHtml(bean.getDes()));
				}
				if (!StringUtils.isEmpty(bean.getPraises())) {
					tv_popularity.setText("人气值：" + bean.getPraises());
				}
				// Remembered for the enter button.
				school = bean;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				School bean;
				if (list == null || position >= list.size()) {
					return;
				}
				bean = list.get(position);
				// Same check as the enter button: a school without an id shows a toast and nothing
				// opens.
				if (bean == null || StringUtils.isEmpty(bean.getS_id())) {
					showToast("没有获取到该学校信息呢");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("school", bean);
				intent.setClass(BrandSchoolActivity.this, SchoolDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// Starts the background fetch, whose result reaches refreshBrandSchoolData.
		new GetBrandSchoolTask(thisInstance).execute();

	}

	/**
	 * Appends to list, then hands the whole list to the adapter and redraws. A null result (the
	 * server did not answer 1) changes nothing.
	 */
	protected void refreshBrandSchoolData(List<School> result) {
		if (result == null) {
			return;
		}
		list.addAll(result);
		// For example, batches of 3 and then 2 schools leave 5 in list, and all 5 are passed on
		// the second call.
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}

	class GetBrandSchoolTask extends CommonAsyncTask<List<School>> {

		public GetBrandSchoolTask(Context context) {
			super(context);
		}

		@Override
		public List<School> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			ReflectCommonResultInfo<List<School>> result = ((HttpApi) app.getApi()).getBrandSchoolList();
			// Any result code other than 1 yields null. A blank School instance is handed to
			// getListData.
			if (result.getResult() == 1) {
				return result.getListData(new School());
			} else {
				return null;
			}
		}

		@Override
		public void onAfterDoInBackgroup(List<School> r) {
			// Passes the result, possibly null, straight to refreshBrandSchoolData.
			refreshBrandSchoolData(r);
		}

	}

	class Loading implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(1500);
				// An interrupt during the sleep skips this message, so the dialog is not
				// dismissed.
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
