/*
 * Loads remote images into ImageViews through a memory cache and a disk cache. display shows the
 * placeholder and returns early for an empty url, for disabled images or on a memory hit.
 * Otherwise it records the wanted url for the view and queues a job on a three-thread pool. The
 * job reads or downloads the file named by the MD5 of the url, decodes it, stores it in the
 * LruCache and posts back to the main thread. viewUrls lets that late result be dropped when the
 * view has since been given another url, as happens with reused list rows.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 + 磁盘缓存(应用目录下的 images, 计入设置里显示和清除的缓存)
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Context application;
	private final File cacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 每个ImageView当前要显示的url，只在主线程读写
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	public static synchronized ImageLoader getInstance(Context context) {
		// A call with a different application context replaces the instance; the old pool is shut
		// down, so its threads end after the loads already queued.
		if (instance == null || instance.application != context.getApplicationContext()) {
			if (instance != null) {
				instance.executor.shutdown();
			}
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	private ImageLoader(Context application) {
		this.application = application;
		this.cacheDir = new File(CorePreferences.getAppSDPath(), "images");
		// The memory budget is one eighth of the maximum heap, counted in KB; e.g. a 64 MB heap
		// gives 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		this.memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in KB to match the budget's unit, so a bitmap smaller than 1 KB counts
				// as 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public void display(final ImageView view, final String url, int defaultResId) {
		view.setImageResource(defaultResId);
		BaseApplicationWithMapService<?> app = (BaseApplicationWithMapService<?>) view.getContext().getApplicationContext();
		if (TextUtils.isEmpty(url) || !app.isEnableImg()) {
			// Clearing the view's entry makes any load still running for it skip setImageBitmap,
			// so the view keeps the placeholder.
			viewUrls.remove(view);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			viewUrls.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		// Set before queuing so the posted runnable can compare against it. A later display call
		// for the same view overwrites the entry, which cancels this load's effect on the view.
		viewUrls.put(view, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				// Cached even when the view no longer wants this url, so the next display of the
				// url is a memory hit.
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(viewUrls.get(view))) {
							viewUrls.remove(view);
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 清空内存和磁盘缓存
	 */
	public void clear() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private Bitmap load(String url) {
		File file = new File(cacheDir, MD5Util.GetMD5Code(url));
		// An existing file is used as it is; only a missing file triggers a download.
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// Deleting an undecodable file lets a later call download it again.
			file.delete();
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		cacheDir.mkdirs();
		// Writing to a .tmp file and renaming it only on success keeps a partial download from
		// being read as a cached image by load.
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Any status other than 200 returns false without creating the final file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
