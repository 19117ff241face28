/*
 * Loads the advertisement list in the background through the application's API and hands the
 * headed result to the list-without-listview base task, together with the instance and listener
 * given at construction.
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

public class GetADTask extends HasHeadListWithoutListviewAsyncTask<Advertise>{
	private FyApplication app;
	@SuppressWarnings("unused")
	private static final String TAG = "GetADTask";
	
	public GetADTask(Context context,Advertise instance, DealListResultListener<Advertise> dealListResultListener) {
		super(context,instance, dealListResultListener);
		// The context must be an Activity; any other context throws ClassCastException here.
		app = (FyApplication) ((Activity)context).getApplication();
	}

	
	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Network, API and parse exceptions propagate to the caller.
		return app.getApi().getAD();
	}
}
