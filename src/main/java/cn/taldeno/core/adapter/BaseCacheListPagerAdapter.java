/*
 * ViewPager adapter over a list. instantiateItem asks the subclass for a page view, adds it to the
 * container and returns that view itself as the page key. This makes isViewFromObject a plain
 * identity check, and destroyItem removes that same view.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.taldeno.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的适配器，每页的View由getAdapterView生成，页数为列表大小
 */
public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {
	protected Context context;
	/**
	 * This is the live list: getList and addAll change it directly, and the pager only sees the
	 * new count after notifyDataSetChanged.
	 */
	private List<T> list = new ArrayList<T>();

	public BaseCacheListPagerAdapter(Context context) {
		this.context = context;
	}

	public abstract View getAdapterView(PagerAdapter adapter, View container, int position);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getAdapterView(this, container, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 数据变化后重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public T getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
		return list.get(position);
	}

	public List<T> getList() {
		return list;
	}

	public void addAll(List<T> data) {
		list.addAll(data);
	}

	public void setCacheImage(ImageView view, String url, int defaultResId, int x) {
		ImageLoader.getInstance(context).display(view, url, defaultResId);
	}
}
