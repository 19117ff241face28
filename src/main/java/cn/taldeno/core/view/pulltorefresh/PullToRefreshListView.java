/*
 * Wraps a plain ListView that has id android.R.id.list and a non-selectable footer holding a
 * hidden ListFooterView. Pull-down comes from the base class. Load-more starts when scrolling
 * comes to rest with the last data row visible: it shows the footer and calls onFooterRefresh.
 * onRefreshComplete clears both flags and hides the footer again. Adapter, click and empty-view
 * calls are passed straight to the inner list.
 */
package cn.taldeno.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.taldeno.core.view.ListFooterView;

/**
 * 下拉刷新、滑到底部加载更多的列表。内部ListView不加头部行，点击的position与适配器一致。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private ListView listView;
	private ListFooterView footerView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		// ListFragment按android.R.id.list查找列表
		listView.setId(android.R.id.list);
		// The footer view sits in a container, so hiding it with GONE shrinks the footer row to
		// nothing while the container stays registered as the footer.
		LinearLayout footerContainer = new LinearLayout(context);
		footerView = new ListFooterView(context);
		footerView.setVisibility(View.GONE);
		footerContainer.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Passing false for isSelectable keeps the footer row from being clicked or selected.
		listView.addFooterView(footerContainer, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check runs only when scrolling stops, not on every onScroll call.
				if (scrollState == SCROLL_STATE_IDLE && isLastRowVisible()) {
					startFooterRefresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		setRefreshableView(listView);
	}

	private boolean isLastRowVisible() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return false;
		}
		int footers = listView.getFooterViewsCount();
		// With a footer added, the ListView's adapter is a wrapper whose count includes header and
		// footer rows. For example, 10 data rows plus 1 footer gives count 11 and rows 10, and the
		// check passes once the last visible position is at least 9.
		int rows = adapter.getCount() - listView.getHeaderViewsCount() - footers;
		// rows > 0 keeps an empty list from starting load-more.
		return rows > 0 && listView.getLastVisiblePosition() >= adapter.getCount() - 1 - footers;
	}

	private void startFooterRefresh() {
		// Load-more is skipped when it is disabled, when any refresh is running, or when there is
		// no listener. footerRefreshing stays set until onRefreshComplete, so repeated idle states
		// at the bottom trigger only once.
		if ((mMode & MODE_PULL_UP_TO_REFRESH) == 0 || headerRefreshing || footerRefreshing
				|| onRefreshListener == null) {
			return;
		}
		footerRefreshing = true;
		footerView.setVisibility(View.VISIBLE);
		onRefreshListener.onFooterRefresh();
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
			// A hidden or childless list counts as being at the top, so a pull is still possible,
			// for example while the empty view shows.
			return true;
		}
		// Position 0 must be first and its top must not be above the top padding, so a partly
		// scrolled first row blocks the pull.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// Runs after super has reset the flags and the header.
		footerView.setVisibility(View.GONE);
	}

	public ListView getActureListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		listView.setEmptyView(emptyView);
	}

	/**
	 * 底部“正在加载...”行的可见性(View.VISIBLE/GONE)
	 */
	public void setFooterViewVisible(int visibility) {
		footerView.setVisibility(visibility);
	}
}
