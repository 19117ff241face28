/*
 * Fetches the current invitation info through the application API and shows the standard loading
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
import com.welvivex.client.model.InvitationBean;
import com.welvivex.client.task.hashead.HasHeadAsyncTask;

public class GetInvitationInfoTask extends HasHeadAsyncTask<InvitationBean>{
	public GetInvitationInfoTask(Context context,
			DealResultListener<InvitationBean> dealResultListener,
			InvitationBean instance) {
		// The listener and instance go to the base task together with the loading text resource.
		super(context, R.string.loading, dealResultListener, instance);
	}
	
	public GetInvitationInfoTask(Context context,
			DealResultListener<InvitationBean> dealResultListener) {
		// Supplies an empty InvitationBean as the instance and turns on setNotShowSuccessError.
		// The request takes no id with either constructor.
		this(context,dealResultListener,new InvitationBean());
		
		this.setNotShowSuccessError(true);
	}

	@Override
	public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException,
			HtppApiException, HttpParseException {
		// Uses the application singleton, so no Activity cast of the context is done here.
		return FyApplication.getInstance().getApi().getInvitationInfoById();
	}
}
