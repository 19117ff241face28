/*
 * File helpers: a mount check for external storage, a recursive byte count, and a formatter that
 * turns a byte count into B, KB, MB or GB text.
 */
package cn.taldeno.core.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

	public static boolean isSDCARDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件或目录 (含子目录) 的字节数, 不存在时为 0
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Each child's size is added recursively. listFiles returns null for a directory
				// it cannot read, and such a directory adds 0.
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * 字节数转为可读文本, 0 为 "0 B"
	 */
	public static String convertFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Units step by 1024 with at most two decimals; e.g. 1536 gives 1.5 KB and 1023 gives 1023
		// B.
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + " MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + " GB";
	}
}
