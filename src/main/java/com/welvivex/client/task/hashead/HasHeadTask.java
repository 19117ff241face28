/*
 * Base for tasks whose reply is a HasHeadResult: result code 1 means success and data holds JSON,
 * and any other code shows the reply's msg as a toast. Two flags, both off by default, silence the
 * network error prompts and the server failure toast. Subclasses call readList or toObject from
 * onAfterDoInBackgroup, and the package-private constructors keep those subclasses inside this
 * package.
 */
package com.welvivex.client.task.hashead;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.model.HasHeadResult;

import java.util.List;

/**
 * 返回HasHeadResult的异步任务: result不为1时提示msg, data转成所需的对象或列表
 */
abstract class HasHeadTask extends CommonAsyncTask<HasHeadResult> {
	private boolean notShowNetError;
	private boolean notShowSuccessError;

	HasHeadTask(Context context) {
		super(context);
	}

	HasHeadTask(Context context, int loadingResId) {
		super(context, loadingResId);
	}

	/**
	 * 不提示网络异常
	 */
	public void setNotShowNetError(boolean notShowNetError) {
		this.notShowNetError = notShowNetError;
	}

	/**
	 * 不提示服务器返回的失败信息
	 */
	public void setNotShowSuccessError(boolean notShowSuccessError) {
		this.notShowSuccessError = notShowSuccessError;
	}

	@Override
	protected void onNetworkUnavailable() {
		if (!notShowNetError) {
			super.onNetworkUnavailable();
		}
	}

	@Override
	protected void onHttpRequestError() {
		if (!notShowNetError) {
			super.onHttpRequestError();
		}
	}

	void showResultError(HasHeadResult result) {
		// A null result gets no toast here.
		if (result != null && !notShowSuccessError) {
			ActivityUtil.showToast(context, result.getMsg());
		}
	}

	/**
	 * result为1时把data转成列表, 否则提示错误并返回null
	 */
	<T> List<T> readList(HasHeadResult result, T instance) {
		if (result == null || result.getResult() != 1) {
			showResultError(result);
			return null;
		}
		try {
			return toList(result.getData(), instance);
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			onParseError();
			return null;
		}
	}

	/**
	 * data为对象; instance为String时data本身即是结果
	 */
	@SuppressWarnings("unchecked")
	static <V> V toObject(String data, V instance) throws Exception {
		if (instance instanceof String) {
			return (V) data;
		}
		// Only the class of instance is used, so instance must be non-null; data is parsed as a
		// JSON object and copied into a new object of that class.
		return (V) ReflectUtil.copy(instance.getClass(), new JSONObject(data));
	}

	private static <T> List<T> toList(String data, T instance) throws Exception {
		// data is handed to ReflectUtil.copyList as a whole, and instance again only gives the
		// element class.
		return ReflectUtil.copyList(instance.getClass(), data);
	}
}
