/*
 * Downloads the picture at the first Photo's URL on a background thread and writes it under the
 * given file name into the shared Pictures directory. It then reports on the UI thread: a toast
 * with the saved path when doInBackground returned the file, or a failure toast when it returned
 * null. The File result is the only thing passed between the two steps.
 */
package com.welvivex.client.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.R;
import com.welvivex.client.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 保存图片到SD卡的图片目录
 */
public class SaveImageAsync extends AsyncTask<Photo, Void, File> {
	private Context context;
	private String filename;

	public SaveImageAsync(Context context, String filename) {
		this.context = context;
		this.filename = filename;
	}

	@Override
	protected File doInBackground(Photo... photos) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// An existing file with this name is overwritten, because FileOutputStream opens without
		// append.
		File file = new File(dir, filename);
		try (InputStream in = new URL(photos[0].getUrl()).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (IOException e) {
			CorePreferences.ERROR(e);
			// Removes the partly written file so a failed download leaves nothing behind;
			// returning null then selects the failure toast.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null) {
			ActivityUtil.showToast(context, context.getString(R.string.text_save_image_success, file.getAbsolutePath()));
		} else {
			ActivityUtil.showToast(context, R.string.text_save_image_failed);
		}
	}
}
