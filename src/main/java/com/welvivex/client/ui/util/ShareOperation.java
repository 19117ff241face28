package com.welvivex.client.ui.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.welvivex.client.R;

/**
 * 分享: 点击分享按钮时打开系统分享
 */
public class ShareOperation {

	public static void shareMessage(final Activity activity, View rootView, final String title,
			final String content, String imageUrl, String url, View shareButton, Application app) {
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				activity.startActivity(Intent.createChooser(intent,
						activity.getString(R.string.text_share_title)));
			}
		});
	}
}
