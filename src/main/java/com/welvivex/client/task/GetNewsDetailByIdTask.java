/*
 * Fetches one news item's detail by id and type through the application API and shows the standard
 * loading text.
 */
package com.welvivex.client.task;

import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.News;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

public class GetNewsDetailByIdTask extends HasHeadAsyncTask<News> {

	private String id;
	private String type;

	public GetNewsDetailByIdTask(Context context,
			DealResultListener<News> dealResultListener,
			News instance) {
		// Used on its own, this constructor leaves id and type null, and both are sent as null.
		super(context, R.string.loading, dealResultListener, instance);
	}
	
	public GetNewsDetailByIdTask(Context context,
			DealResultListener<News> dealResultListener,
			String id, String type) {
		// Starts from an empty News as the instance, then records id and type and turns on
		// setNotShowSuccessError.
		this(context,dealResultListener,new News());
		
		this.id = id;
		this.type = type;
		this.setNotShowSuccessError(true);
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Reads the API from the application singleton rather than casting the context.
		return FyApplication.getInstance().getApi().getNewsDetailById(id, type);
	}
	
}
