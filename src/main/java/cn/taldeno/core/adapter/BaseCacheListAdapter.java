/*
 * List adapter base that adds a helper to show a URL image in an ImageView through the shared
 * ImageLoader, with a placeholder resource.
 */
package cn.taldeno.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.taldeno.core.util.ImageLoader;

/**
 * 带网络图片缓存的列表适配器
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

	public BaseCacheListAdapter(Context context) {
		super(context);
	}

	public void setCacheImage(ImageView view, String url, int defaultResId, int x) {
		ImageLoader.getInstance(context).display(view, url, defaultResId);
	}
}
