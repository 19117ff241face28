/*
 * Turns a successful HasHeadResult into a single object and hands it to the listener; on a missing
 * result or a result code other than 1 it shows the server message and passes null. The instance
 * only serves as a type sample for HasHeadTask.toObject, and a String instance passes the raw data
 * through.
 */
package com.welvivex.client.task.hashead;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;

import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.HasHeadResult;

/**
 * 获取单个对象: data转成instance的类型交给listener; result不为1时交给listener的是null
 */
public abstract class HasHeadAsyncTask<V> extends HasHeadTask {
	private DealResultListener<V> listener;
	private V instance;

	public HasHeadAsyncTask(Context context, int loadingResId,
			DealResultListener<V> listener, V instance) {
		super(context, loadingResId);
		this.listener = listener;
		this.instance = instance;
	}

	public HasHeadAsyncTask(Context context, DealResultListener<V> listener,
			V instance) {
		super(context);
		this.listener = listener;
		this.instance = instance;
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		if (result == null || result.getResult() != 1) {
			showResultError(result);
			listener.dealResult(null);
			return;
		}
		V value;
		try {
			value = toObject(result.getData(), instance);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			// On a parse failure the listener receives no call at all, unlike the error path
			// above, which passes null.
			onParseError();
			return;
		}
		listener.dealResult(value);
	}
}
