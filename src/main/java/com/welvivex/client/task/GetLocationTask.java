/*
 * Locates the device in the background, records the location on the application, broadcasts that
 * locating finished and turns the reported city into a short name. On the UI side, if that name is
 * a known city that differs from the current one, it asks the user whether to switch. Confirming
 * sets the application's city and broadcasts a city change. The name is kept in a field between
 * the check and the dialog callback.
 */
package com.welvivex.client.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.lbs.MyLocation;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.tools.CityManager;
import com.welvivex.client.tools.CustomDialogUtil;

import org.apache.commons.lang.StringUtils;

public class GetLocationTask extends CommonAsyncTask<String>{
	/**
	 * Runs after the superclass constructor, so it casts the application the base class already
	 * holds.
	 */
	private FyApplication app = (FyApplication) mApplication;
	private MyLocation mylocation;
	private String locationCity;

	public GetLocationTask(Context context) {
		super(context);
	}

	@Override
	public String onDoInBackgroup() {
		String city = null;
		try {
			mylocation = new MyLocation(context);
			Location curLocation = mylocation.getLocationByBaiduLocApi(true, 10*1000L, true);
			// The location, possibly null, is stored on the application before any check.
			mApplication.setLocation(curLocation);
			
			// 定位结束，发送广播
			Intent _intent = new Intent(ActionCode.ACTION_LOCATION_FINISHED);
			// The broadcast goes out whether or not a location was found, but an exception before
			// this point skips it.
			context.sendBroadcast(_intent);
			
			if (null != curLocation) {
				Bundle bd = curLocation.getExtras();
				if (null != bd) {
					city = bd.getString("city");
					
					if(!StringUtils.isEmpty(city)) {
						// Drops only the trailing 市 character, so 北京市 becomes 北京; a name without
						// it is kept as is.
						if (city.endsWith("市")) {
							city = city.substring(0, city.lastIndexOf("市"));
						}
					} else {
						city = null;
					}
				}
			}
		}
		catch(Exception e) {
			// Any failure is logged and yields null, which the UI step ignores.
			CorePreferences.ERROR(e);
			city = null;
		}
		return city;
	}

	@Override
	public void onAfterDoInBackgroup(String result) {
		// 判断是否更改城市，则弹框提示
		if (!TextUtils.isEmpty(result)) {
			final CityManager cm = CityManager.getInstance();
			// Compares the short name with the application's current city name. An equal or
			// invalid name shows no dialog.
			if (cm.isCityNameValid(result) && !result.equals(mApplication.getCityName())) {
				// 需要更改位置，弹框提示更改
				locationCity = result;
				// locationCity must be set before this call, because the confirm callback reads
				// it.
				showChangeCityDialog(cm);
			}
		}
	}

	/**
	 * 提示用户修改定位
	 * @param cm
	 */
	private void showChangeCityDialog(final CityManager cm) {
		CustomDialogUtil.showCustomerDialog(
				context, 
				context.getResources().getString(R.string.text_exit_publish_dialog_title), 
				context.getResources().getString(R.string.text_map_location_city_msg, locationCity), 
				context.getResources().getString(R.string.dialog_button_ok), 
				context.getResources().getString(R.string.dialog_button_cancel), 
				new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						// 修改城市选项
						app.setCity(cm.getFullnameByName(locationCity));
						// 发送广播更新界面
						Intent _intent = new Intent(ActionCode.ACTION_CHANGE_CITY);
						context.sendBroadcast(_intent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {
					}
				});
	}

}
