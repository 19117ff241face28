/*
 * A ListFragment whose getListAdapter returns the set adapter cast to BaseListAdapter<T>, throwing
 * ClassCastException if another adapter type was set.
 */
package com.welvivex.client.fragment;

import android.support.v4.app.ListFragment;

import cn.taldeno.core.adapter.BaseListAdapter;

/**
 * 列表Fragment, 列表数据由BaseListAdapter提供; 布局中的ListView须使用android.R.id.list
 */
public class BaseRefreshListFragment<T> extends ListFragment {

	@SuppressWarnings("unchecked")
	@Override
	public BaseListAdapter<T> getListAdapter() {
		return (BaseListAdapter<T>) super.getListAdapter();
	}
}
