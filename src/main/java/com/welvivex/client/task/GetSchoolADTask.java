/*
 * Loads the advertisement list for one school through the application API and hands the headed
 * result to the list-without-listview base task.
 */
package com.welvivex.client.task;

import android.app.Activity;
import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Advertise;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadListWithoutListviewAsyncTask;

/**
 * 获取学校的广告图
 *
 */
public class GetSchoolADTask extends HasHeadListWithoutListviewAsyncTask<Advertise>{
	private FyApplication app;
	@SuppressWarnings("unused")
	private static final String TAG = "GetSchoolADTask";
	
	private String schoolId;
	
	public GetSchoolADTask(Context context,Advertise instance, DealListResultListener<Advertise> dealListResultListener,String schoolId) {
		super(context,instance, dealListResultListener);
		// Throws ClassCastException unless the context is an Activity.
		app = (FyApplication) ((Activity)context).getApplication();
		this.schoolId = schoolId;
	}
	
	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// The school id from the constructor is sent unchanged, null included.
		return app.getApi().getSchoolAD(schoolId);
	}
	
}
