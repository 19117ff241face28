/*
 * Fetches one teacher's detail by id through the application API and shows the standard loading
 * text.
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
import com.welvivex.client.model.Teacher;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

public class GetTeacherDetailByIdTask extends HasHeadAsyncTask<Teacher>{
	private String id;

	public GetTeacherDetailByIdTask(Context context,
			DealResultListener<Teacher> dealResultListener,
			Teacher instance) {
		// Used on its own, this constructor leaves id null, so the request is sent with a null id.
		super(context, R.string.loading, dealResultListener, instance);
	}
	
	public GetTeacherDetailByIdTask(Context context,
			DealResultListener<Teacher> dealResultListener,
			String id) {
		// Starts from an empty Teacher as the instance, then records the id and turns on
		// setNotShowSuccessError.
		this(context,dealResultListener,new Teacher());
		
		this.id = id;
		this.setNotShowSuccessError(true);
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Reads the API from the application singleton rather than casting the context.
		return FyApplication.getInstance().getApi().getTeacherDetailById(id);
	}
	
}
