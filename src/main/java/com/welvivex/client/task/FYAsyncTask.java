/*
 * Base task that installs a custom loading dialog showing the given string resource whenever that
 * resource id is non-zero.
 */
package com.welvivex.client.task;

import android.app.Activity;
import android.content.Context;

import cn.taldeno.core.task.CommonAsyncTask;

import com.welvivex.client.R;
import com.welvivex.client.ui.view.CustomProgressDialog;

/**
 * 异步加载数据框抽象类
 *
 */
public abstract class FYAsyncTask<V> extends CommonAsyncTask<V> {
	/**
	 * Field initializers run after the superclass constructor, so the dialog is built with the
	 * context the base class stored.
	 */
	CustomProgressDialog dialog = new CustomProgressDialog(this.context,R.style.dialog);
	
	public FYAsyncTask(Context context, int loadingresid) {
		super(context);
		this.loadingresid = loadingresid;
		
		initLoadDialog(loadingresid);
	}
	
	private void initLoadDialog(int resid){
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if(activity.isFinishing()){
				this.loadingresid = 0;
			}
		}
		// A zero resource id leaves the base task without this dialog.
		if(resid!=0){
			dialog.setResId(resid);
			this.setLoadingDialog(dialog);
		}
	}
}
