/*
 * Broadcast receiver that starts the push client through PushServiceUtil on any broadcast,
 * provided push notifications are enabled in FyApplication and a user is set. Any exception, such
 * as the cast failing, is only logged.
 */
package com.welvivex.client.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.taldeno.core.constant.CorePreferences;

import com.welvivex.client.application.FyApplication;

public class APNRecevier extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		CorePreferences.ERROR("action:" + intent.getAction());
		try{
            FyApplication mApplicaiton = (FyApplication)context.getApplicationContext();
            boolean flag = mApplicaiton.isEnablePushNotification();
            if(flag && mApplicaiton.getUser_2() != null){
            	PushServiceUtil pushServiceUtil = new PushServiceUtil();
            	// Only on a connectivity change is the stored manager stopped and cleared, so
            	// startPNService builds a new one. For other actions the existing manager is
            	// reused.
            	if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            		mApplicaiton.removePullServiceManager();
            	}
            	pushServiceUtil.startPNService(context, (FyApplication)context.getApplicationContext());
            }
            } catch(Exception e) {
            	CorePreferences.ERROR(e);
            }
	}
	
}
