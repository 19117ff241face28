/*
 * Lists the known cities by name, with the current city's name shown above the list. Tapping a
 * city stores its pinyin fullname as the current city, broadcasts ACTION_CHANGE_CITY and closes.
 */
package com.welvivex.client.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.CityInfo;
import com.welvivex.client.tools.CityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市
 */
public class CityChangeActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private TextView tv_current_city;
	private ListView listView;

	private FyApplication mApp;
	private List<CityInfo> cities;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city_change);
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
		tv_current_city = (TextView) findViewById(R.id.tv_current_city);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes cities directly, because names was built from cities in the
				// same order.
				changeCity(cities.get(position));
			}
		});
	}

	@Override
	protected void initData() {
		tv_current_city.setText(getString(R.string.text_current_city, mApp.getCityName()));

		CityManager cm = CityManager.getInstance();
		// Falls back to the built-in cities when the manager has none, so the list shown is never
		// empty.
		cm.ensureCityDataLoaded();
		// A private copy keeps each list position tied to the name shown, even if the manager's
		// list is replaced in the meantime.
		cities = new ArrayList<CityInfo>(cm.getCityList());
		List<String> names = new ArrayList<String>();
		for (CityInfo city : cities) {
			names.add(city.getCity_name());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void changeCity(CityInfo city) {
		// 城市按city_py保存
		mApp.setCity(city.getCity_py());
		// 发送广播更新界面
		sendBroadcast(new Intent(ActionCode.ACTION_CHANGE_CITY));
		finish();
	}

}
