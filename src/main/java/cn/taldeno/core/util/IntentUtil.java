/*
 * Builds Intents for common system actions and does not start them: viewing a url with an app
 * chosen by MIME type, calling or dialling a number, taking a photo into a file, picking a gallery
 * image, and cropping an image to a square.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentUtil {

	/**
	 * 用能查看该类型文件的应用打开 url
	 */
	public static Intent getUriIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type comes from the url's extension; for an unknown extension it is null and only
		// the data Uri is set.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase());
		intent.setDataAndType(Uri.parse(url), type);
		return intent;
	}

	public static Intent getCallIntent(String tel) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; ACTION_DIAL
		// only opens the dialer.
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
	}

	public static Intent getDialIntent(String tel) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
	}

	/**
	 * 拍照, 照片写入 output
	 */
	public static Intent getCameraIntent(File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return intent;
	}

	/**
	 * 从相册选一张图片, 结果 intent 的 data 为图片 Uri
	 */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * 裁剪 src 为正方形, 结果写入 out
	 */
	public static Intent startPhotoZoom(Uri src, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The result is 300 by 300 pixels and is written to out, not returned in the result
		// Intent, because return-data is false.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}
}
