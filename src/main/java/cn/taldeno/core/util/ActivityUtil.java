/*
 * Static helpers for Activity-level UI: short toasts, a two-row photo-source chooser that forwards
 * the tapped row to a listener, and a foreground check that combines the running-process list with
 * the running-task list.
 */
package cn.taldeno.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.List;

public class ActivityUtil {

	public interface PhotoDialogOnChooseListener {
		void choosePhoto(DialogInterface dialog);

		void chooseAlbum(DialogInterface dialog);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 应用进程在前台, 且有任务栈中含有 activityClassName 界面时返回 true
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAppOnForeground(Context context, String activityClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		boolean foreground = false;
		// First check: a process whose name equals the package name exactly must report
		// IMPORTANCE_FOREGROUND. Processes named with a suffix after the package name do not
		// match.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					foreground = true;
					break;
				}
			}
		}
		if (!foreground) {
			return false;
		}
		// Second check: scans up to 100 tasks and accepts a match on either the root or the top
		// activity, so an activity in the middle of a stack is not matched.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (isActivity(task.baseActivity, activityClassName)
						|| isActivity(task.topActivity, activityClassName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isActivity(ComponentName component, String activityClassName) {
		// Compares full class names, so activityClassName must be the fully qualified name.
		return component != null && component.getClassName().equals(activityClassName);
	}

	/**
	 * 选择头像来源: 拍照或相册
	 */
	public static void showPhotoChooseDialog(Activity activity, final PhotoDialogOnChooseListener listener) {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 is the camera entry; any other index, which here can only be row
						// 1, goes to the album callback.
						if (which == 0) {
							listener.choosePhoto(dialog);
						} else {
							listener.chooseAlbum(dialog);
						}
					}
				}).show();
	}
}
