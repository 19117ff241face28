/*
 * Fetches one course's detail by id through the application API and shows the standard loading
 * text while it runs.
 */
package com.welvivex.client.task;

import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

public class GetCourseDetailByIdTask extends HasHeadAsyncTask<Course>{
	private String id;

	public GetCourseDetailByIdTask(Context context,
			DealResultListener<Course> dealResultListener,
			Course instance) {
		// Used on its own, this constructor leaves id null, so the request is sent with a null id.
		super(context, R.string.loading, dealResultListener, instance);
	}
	
	public GetCourseDetailByIdTask(Context context,
			DealResultListener<Course> dealResultListener,
			String id) {
		// Starts from an empty Course as the instance, then records the id and turns on
		// setNotShowSuccessError.
		this(context,dealResultListener,new Course());
		
		this.id = id;
		this.setNotShowSuccessError(true);
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Reads the API from the application singleton rather than casting the context.
		return FyApplication.getInstance().getApi().getCourseDetailById(id);
	}
	
}
