/*
 * Fetches the filter dictionary for one filter type through the application API. The base task
 * handles the listener and the instance.
 */
package com.welvivex.client.task;

import android.app.Activity;
import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

public class GetFilterDicTask extends HasHeadAsyncTask<FindFilterDic> {

	private FyApplication app;
	private String type;
	
	public GetFilterDicTask(Context context, FindFilterDic instance, String filterType, DealResultListener<FindFilterDic> listener) {
		super(context, listener, instance);
		// Throws ClassCastException unless the context is an Activity.
		app = (FyApplication) ((Activity)context).getApplication();
		type = filterType;
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// The type given at construction is sent unchanged; a null type is passed through as null.
		return app.getApi().getFilterDic(type);
	}

}
