/*
 * Classifies a url by the MIME type of its extension: audio, video and most application types
 * count as files for another app.
 */
package cn.taldeno.core.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UrlUtil {

	/**
	 * url 指向应交给其他应用打开的文件 (文档, 压缩包, 安装包, 音频, 视频) 时返回 true, 网页返回 false
	 */
	public static boolean isMIMEType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if (TextUtils.isEmpty(ext)) {
			return false;
		}
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		if (mime == null) {
			return false;
		}
		if (mime.startsWith("audio/") || mime.startsWith("video/")) {
			return true;
		}
		// Application types that are pages, script or data (xhtml, php, javascript, json) stay in
		// the page; e.g. .pdf maps to application/pdf and returns true.
		return mime.startsWith("application/") && !mime.equals("application/xhtml+xml")
				&& !mime.contains("php") && !mime.contains("javascript") && !mime.contains("json");
	}
}
