/*
 * Checks for a newer app version through a CommonAsyncTask that shows no loading dialog. The
 * background step asks the application's API for the newest version. The main-thread step compares
 * its version_code with the installed versionCode, and a higher code opens a dialog whose download
 * button hands the version's url to whatever app handles ACTION_VIEW.
 */
package cn.taldeno.core.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.util.ActivityUtil;

/**
 * 检查新版本: 有比已安装版本新的版本时提示下载; 否则提示已是最新版本 (silent 为 true 时不提示)
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {

	private boolean silent;

	public UpgradeTask(Context context, boolean silent) {
		super(context);
		this.silent = silent;
	}

	@Override
	public VersionInfo onDoInBackgroup() {
		return mApplication.getApi().getAppNewVersion();
	}

	@Override
	public void onAfterDoInBackgroup(final VersionInfo info) {
		// A null info and an equal or lower code both fall through to the up-to-date toast; e.g. a
		// server code of 12 against an installed 11 shows the dialog.
		if (info != null && info.getVersion_code() > installedVersionCode()) {
			new AlertDialog.Builder(context)
					.setTitle("发现新版本 " + (info.getVersion_name() == null ? "" : info.getVersion_name()))
					.setMessage(info.getDescription())
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
						}
					}).setNegativeButton("取消", null).show();
		} else if (!silent) {
			ActivityUtil.showToast(context, "已是最新版本");
		}
	}

	@SuppressWarnings("deprecation")
	private int installedVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
