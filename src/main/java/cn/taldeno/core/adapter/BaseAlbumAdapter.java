/*
 * Pager adapter whose items are image URLs. Each page is a new full-size ImageView, loaded through
 * the image cache with the configured placeholder.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 相册适配器：每页一张网络图片
 */
public class BaseAlbumAdapter extends BaseCacheListPagerAdapter<String> {
	/**
	 * Placeholder resource id; it stays 0 until setResBg is called.
	 */
	private int resBg;

	public BaseAlbumAdapter(Context context) {
		super(context);
	}

	/**
	 * 图片加载前显示的默认图
	 */
	public void setResBg(int resBg) {
		this.resBg = resBg;
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container, int position) {
		// A fresh view is made for every page; the base adapter removes it again in destroyItem.
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setCacheImage(view, getItem(position), resBg, 1);
		return view;
	}
}
