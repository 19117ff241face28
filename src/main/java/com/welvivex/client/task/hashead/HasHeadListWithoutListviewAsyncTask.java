/*
 * Reads the list through HasHeadTask.readList and gives it to a DealListResultListener, with no
 * adapter or list view involved.
 */
package com.welvivex.client.task.hashead;

import android.content.Context;

import com.welvivex.client.model.HasHeadResult;

import java.util.List;

/**
 * 获取列表, 不绑定listview: 成功时把列表交给listener
 */
public abstract class HasHeadListWithoutListviewAsyncTask<T> extends HasHeadTask {
	private T instance;
	private DealListResultListener<T> listener;

	public HasHeadListWithoutListviewAsyncTask(Context context, T instance,
			DealListResultListener<T> listener) {
		super(context);
		this.instance = instance;
		this.listener = listener;
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		List<T> list = readList(result, instance);
		// The listener is called only on success, with a list that may be empty; on failure it
		// receives no call.
		if (list != null) {
			listener.dealResult(list);
		}
	}

	public static interface DealListResultListener<T> {
		void dealResult(List<T> result);
	}
}
