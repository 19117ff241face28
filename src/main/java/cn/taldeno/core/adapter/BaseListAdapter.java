/*
 * Base list adapter backed by an in-memory list, whose item ids are just the positions.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * Changed in place by clear and addAll, which do not call notifyDataSetChanged; callers must
	 * do that.
	 */
	protected List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return list;
	}

	public void clear() {
		list.clear();
	}

	public void addAll(List<T> data) {
		list.addAll(data);
	}
}
