/*
 * Provides a reusable list fragment for any item type, wrapping a PullToRefreshListView with
 * optional divider, header, empty view, divider height and mode settings. Most setters only store
 * a flag, which onCreateView or onActivityCreated then applies, so they must be called before
 * those callbacks. A few setters also push the change straight to the live list once
 * isActivityCreated is true. Item clicks are forwarded to an outside listener, with the fragment
 * passed in as the source.
 */
package com.welvivex.client.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.interfaces.OnListFragmentItemClickListener;

import java.util.List;

public class RefreshListFragment<T> extends BaseRefreshListFragment<T> {
	PullToRefreshListView lv_listview;
	OnListFragmentItemClickListener onItemClickListener;
	PullToRefreshBase.OnRefreshListener onRefreshListener;
	boolean dontNeedDivider;
	boolean dontNeedFirstRefresh;
	boolean isHeadviewShow;
	View emptyView;
	/**
	 * Set only in onActivityCreated; it decides whether setters can reach lv_listview directly or
	 * must wait for the view to be built.
	 */
	boolean isActivityCreated = false;
	/**
	 * A value of 0 means the list keeps its default divider height.
	 */
	int diliverHeight;
	/**
	 * A value of 0 means no mode was requested, and the list's own mode is left unchanged.
	 */
	int mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment machinery adds the
		// returned root itself.
		View root = inflater.inflate(R.layout.fr_list, null, false);
		lv_listview = (PullToRefreshListView) root.findViewById(R.id.pull_list);
		// 处理listview 分割线
		if (dontNeedDivider) {
			// A colour drawable of value 0 is fully transparent, which hides the divider lines.
			lv_listview.getRefreshableView().setDivider(new ColorDrawable(0));
		}
		if (isHeadviewShow) {
			View view_head = inflater.inflate(R.layout.list_head_view, null);
			// Added with null data and isSelectable false, so the header row cannot be clicked; it
			// also shifts the list positions by one.
			lv_listview.getActureListView().addHeaderView(view_head, null, false);
		}
		// 处理点击效果
		lv_listview.getRefreshableView().setSelector(new ColorDrawable(0));
		// 设置刷新相关侦听器
		if (onRefreshListener != null) {
			lv_listview.setOnRefreshListener(onRefreshListener);
			if (!dontNeedFirstRefresh) {
				// The first load starts synchronously inside onCreateView, which is before
				// onActivityCreated applies mode.
				onRefreshListener.onHeaderRefresh();
			}
		}
		if (emptyView != null) {
			lv_listview.setEmptyView(emptyView);
		}
		// Because of this check, a stored height of 0 leaves the default divider in place instead
		// of setting it to zero.
		if (diliverHeight != 0) {
			lv_listview.getActureListView().setDividerHeight(diliverHeight);
		}
		return root;
	}

	public boolean isHeadviewShow() {
		return isHeadviewShow;
	}

	/**
	 * 
	 * 必须在onCreateView之前
	 * 
	 *
	 */
	public void setHeadviewShow(boolean isHeadviewShow) {
		this.isHeadviewShow = isHeadviewShow;
	}

	/**
	 * 
	 * 必须在onCreateView之前
	 * 
	 * */

	public void setDontNeedFirstRefresh(boolean dontNeedFirstRefresh) {
		this.dontNeedFirstRefresh = dontNeedFirstRefresh;
	}

	public boolean isDontNeedFirstRefresh() {
		return dontNeedFirstRefresh;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (onItemClickListener != null) {
			// Passes this fragment as the source, so one listener can serve several list
			// fragments.
			onItemClickListener.onItemClickListener(this, v, position, id);
		}
	}

	public void setAdapter(BaseListAdapter<T> adapter) {

		setListAdapter(adapter);

	}

	/**
	 * @param position
	 *            位置
	 */
	public T getItemData(int position) {
		List<T> list = getListAdapter().getList();
		// Returns null for a negative position, a null list or a position past the end. For
		// example, with a list of 3 items, positions -1 and 3 both give null, while position 2
		// gives the last item.
		return position < 0 || list == null || list != null && position >= list.size() ? null : list.get(position);
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		// Before the activity is created the view is only stored; onCreateView applies it if it
		// runs afterwards.
		if (isActivityCreated) {
			lv_listview.setEmptyView(emptyView);
		}
	}

	public void setDiliverHeight(int height) {
		diliverHeight = height;
		if (isActivityCreated) {
			lv_listview.getActureListView().setDividerHeight(height);
		}
	}

	/**
	 * 必须在onActivityCreated之前被调用
	 *
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 
	 * 必须在onActivityCreated之后或点击时得到
	 * 
	 */
	public View getEmptyView() {

		// Reads the empty view from the live list view, not from the stored field, so lv_listview
		// must already exist.
		return getRefreshListview().getActureListView().getEmptyView();
	}

	public PullToRefreshListView getRefreshListview() {
		return lv_listview;
	}

	public void setOnItemClickListener(OnListFragmentItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public PullToRefreshBase.OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}

	/**
	 * 必须在onCreateView之前
	 */
	public void setDontNeedDivider(boolean dontNeedDivider) {
		this.dontNeedDivider = dontNeedDivider;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
		if (mode != 0) {
			lv_listview.setmMode(mode);
			// For mode 3 the footer visibility is also set, with 0 passed to setFooterViewVisible.
			if (mode == 3) {
				lv_listview.setFooterViewVisible(0);
			}
		}
	}

	/**
	 * 让刷新listview自己刷新一次,必须在onActivityCreated之后
	 */
	public void onHeadRefresh() {
		if (onRefreshListener != null) {
			onRefreshListener.onHeaderRefresh();
		}
	}

	public void clearContent() {
		getListAdapter().clear();
		// The adapter is notified right after clearing, so the list redraws empty straight away.
		getListAdapter().notifyDataSetChanged();
	}

	/**
	 * 必须在onCreateView之前
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		if (isActivityCreated) {
			// Binding a listener late does not start the first refresh; call onHeadRefresh for
			// that.
			lv_listview.setOnRefreshListener(onRefreshListener);
		}
	}

}
