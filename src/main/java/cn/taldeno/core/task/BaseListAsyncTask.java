/*
 * Runs one page load of a list on top of CommonAsyncTask. onPreExecute records the refresh flag
 * and, for a refresh, resets the page to 1. The subclass then fetches that page in
 * onDoInBackgroup. onAfterDoInBackgroup clears or appends the adapter and advances the page. The
 * RefreshInfo object is shared with the caller, so the page it holds is both read by the fetch and
 * advanced here. onPostExecute ends the pull-to-refresh state after success and after errors
 * alike.
 */
package cn.taldeno.core.task;

import android.content.Context;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 分页列表任务: listRefresh.refresh 为 true 时从第 1 页加载并替换列表内容, 否则把下一页追加到列表;
 * 取到数据后页码前进, 结束时收起列表的刷新状态.
 */
public abstract class BaseListAsyncTask<T> extends CommonAsyncTask<List<T>> {

	protected RefreshInfo listRefresh;
	private PullToRefreshListView refreshListView;
	private BaseListAdapter<T> listAdapter;
	private boolean replaceList;

	@SuppressWarnings("unchecked")
	public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh,
			BaseListAdapter adapter) {
		super(context);
		this.refreshListView = listView;
		this.listRefresh = listRefresh;
		this.listAdapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Copied so that whether this result replaces the list is fixed when the task starts, not
		// when it ends.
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
	public void onAfterDoInBackgroup(List<T> result) {
		if (replaceList) {
			listAdapter.clear();
		}
		if (result != null && !result.isEmpty()) {
			listAdapter.addAll(result);
			// The page advances only on a non-empty result, so a null or empty page makes the next
			// load request the same number again; e.g. page 3 returning 20 items makes the next
			// load ask for page 4.
			listRefresh.page++;
		}
		listAdapter.notifyDataSetChanged();
		onAfterRefresh(result);
	}

	/**
	 * 本次取到的一页数据 (可为 null)
	 */
	protected void onAfterRefresh(List<T> data) {
	}
}
