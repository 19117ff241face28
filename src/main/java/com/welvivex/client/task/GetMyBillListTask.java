/*
 * Loads one page of the user's bills of a given type for a pull-to-refresh list. The list view,
 * refresh state and adapter are handed to the base list task.
 */
package com.welvivex.client.task;

import android.content.Context;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.ListFooterView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Bill;

import java.util.List;

public class GetMyBillListTask extends BaseListAsyncTask<Bill>{
	private String type;
	public GetMyBillListTask(Context context, PullToRefreshListView listView,
			ListFooterView footerView, RefreshInfo listRefresh, BaseListAdapter adapter, String type) {
		super(context, listView, listRefresh, adapter);
		this.type = type;
	}
	@Override
	public List<Bill> onDoInBackgroup() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		List<Bill> list = null;
		try {
			// The page number is read from listRefresh.page at call time, and the type is sent
			// unchanged.
			list = ((HttpApi)((FyApplication)mApplication).getApi()).getMyBillList(type,listRefresh.page);
		} catch (Exception e) {
		}
		// Any exception is swallowed, so a failure reaches the caller as a null list rather than
		// as a thrown exception.
		return list;
	}
}
