/*
 * Works on the RefreshInfo it shares with the caller. onPreExecute fixes whether this run replaces
 * or appends, onAfterDoInBackgroup reads the list through HasHeadTask.readList and updates the
 * adapter, and onPostExecute ends the pull-to-refresh state whatever the outcome.
 */
package com.welvivex.client.task.hashead;

import android.content.Context;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.model.HasHeadResult;

import java.util.List;

/**
 * 分页列表: listRefresh.refresh为true时从第1页加载并替换adapter内容, 否则追加下一页;
 * 取到数据后页码前进, 结束时收起列表的刷新状态
 */
public abstract class HasHeadListAsyncTask<T> extends HasHeadTask {
	private PullToRefreshListView refreshListView;
	private RefreshInfo listRefresh;
	private BaseListAdapter<T> listAdapter;
	private T instance;
	private boolean replaceList;

	public HasHeadListAsyncTask(Context context, int loadingResId,
			PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter<T> adapter, T instance) {
		super(context, loadingResId);
		this.refreshListView = listView;
		this.listRefresh = listRefresh;
		this.listAdapter = adapter;
		this.instance = instance;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The flag is copied now because listRefresh is shared with the caller, which may change
		// it for another load before this one finishes.
		replaceList = listRefresh.refresh;
		if (replaceList) {
			listRefresh.page = 1;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onAfterDoInBackgroup(HasHeadResult result) {
		List<T> list = readList(result, instance);
		// On an error or parse failure the adapter is left as it was, even when this run was a
		// refresh.
		if (list == null) {
			return;
		}
		if (replaceList) {
			listAdapter.clear();
		}
		// The page advances only when data came back, so after an empty page the next load asks
		// for the same page again. For example, a refresh sets page 1 and a non-empty reply makes
		// it 2.
		if (!list.isEmpty()) {
			listAdapter.addAll(list);
			listRefresh.page++;
		}
		listAdapter.notifyDataSetChanged();
	}
}
