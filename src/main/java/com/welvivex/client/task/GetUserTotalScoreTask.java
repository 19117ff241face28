/*
 * Fetches the user's total score as a String result through the application API. The listener and
 * String instance go to the base task without a loading string resource.
 */
package com.welvivex.client.task;

import android.app.Activity;
import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

/**
 * 获取用户总积分数
 *
 */
public class GetUserTotalScoreTask  extends HasHeadAsyncTask<String>{
	@SuppressWarnings("unused")
	private static final String TAG = "GetUserBalanceTask";
	
	private FyApplication app;
	
	public GetUserTotalScoreTask(Context context,String instance, DealResultListener<String> listener) {
		super(context, listener,instance);
		// The context must be an Activity, or the cast throws ClassCastException.
		app = (FyApplication) ((Activity)context).getApplication();
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Network, API and parse exceptions propagate to the caller.
		return app.getApi().getTotalScore();
	}

}
