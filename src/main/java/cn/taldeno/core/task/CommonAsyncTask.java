/*
 * Lets subclasses supply only the background work and the main-thread handling of its result.
 * doInBackground returns either the value of onDoInBackgroup or one of three checked exceptions as
 * a plain Object. onPostExecute sorts that object by type: each exception kind goes to
 * CorePreferences.ERROR and then to its own overridable handler, which shows a toast, and anything
 * else is cast to T. An optional loading dialog is shown in onPreExecute and dismissed before the
 * result is dispatched.
 */
package cn.taldeno.core.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;

/**
 * 异步任务: onDoInBackgroup 在后台线程执行, 其结果 (可为 null) 在主线程交给 onAfterDoInBackgroup;
 * 网络不可用, 请求失败和解析失败分别交给 onNetworkUnavailable, onHttpRequestError 和 onParseError.<br />
 * loadingresid 大于 0 时, 执行期间显示以它为文字的加载框.
 */
public abstract class CommonAsyncTask<T> extends AsyncTask<Object, Object, Object> {

	protected Context context;
	protected int loadingresid;
	protected BaseApplicationWithMapService<?> mApplication;
	/**
	 * Stays null when loadingresid is 0 or less; otherwise it is the dialog from setLoadingDialog
	 * or a ProgressDialog built in onPreExecute.
	 */
	private Dialog loadingDialog;

	public CommonAsyncTask(Context context) {
		this(context, 0);
	}

	public CommonAsyncTask(Context context, int loadingresid) {
		this.context = context;
		this.loadingresid = loadingresid;
		// The application object must be a BaseApplicationWithMapService, or this cast throws when
		// the task is constructed.
		this.mApplication = (BaseApplicationWithMapService<?>) context.getApplicationContext();
	}

	public abstract T onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
			HttpParseException;

	public abstract void onAfterDoInBackgroup(T result);

	/**
	 * 使用自定义的加载框 (仍只在 loadingresid 大于 0 时显示)
	 */
	public void setLoadingDialog(Dialog dialog) {
		this.loadingDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (loadingresid > 0) {
			// A dialog given through setLoadingDialog takes priority over the default one, which
			// cannot be dismissed by touching outside it.
			if (loadingDialog == null) {
				ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage(context.getString(loadingresid));
				dialog.setCanceledOnTouchOutside(false);
				loadingDialog = dialog;
			}
			loadingDialog.show();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// Returning the exception instead of throwing it carries it to onPostExecute on the
			// main thread. Exceptions of other types are not caught here.
			return onDoInBackgroup();
		} catch (NetworkUnavailableException | HtppApiException | HttpParseException e) {
			return e;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The isShowing check skips a dialog that is already closed, for example one cancelled
		// with the back key.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (result instanceof NetworkUnavailableException) {
			CorePreferences.ERROR((Throwable) result);
			onNetworkUnavailable();
		} else if (result instanceof HtppApiException) {
			CorePreferences.ERROR((Throwable) result);
			onHttpRequestError();
		} else if (result instanceof HttpParseException) {
			CorePreferences.ERROR((Throwable) result);
			onParseError();
		} else {
			// A null result also lands here, so onAfterDoInBackgroup implementations must accept
			// null.
			onAfterDoInBackgroup((T) result);
		}
	}

	protected void onNetworkUnavailable() {
		ActivityUtil.showToast(context, "网络不可用，请检查网络设置");
	}

	protected void onHttpRequestError() {
		ActivityUtil.showToast(context, "网络请求失败，请稍后重试");
	}

	protected void onParseError() {
		ActivityUtil.showToast(context, "数据解析错误");
	}
}
