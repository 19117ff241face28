/*
 * Configures and starts the push client, keeping the PullServiceManager on FyApplication so later
 * calls reuse it. startPNService builds or reuses the manager, attaches an account from
 * getPullAccount, starts the service, then turns notification broadcasts off and system
 * notifications on. Clicked notifications are routed to APNActivity by its class name.
 * getPullAccount chooses the account identity from the phone number, the device ID or the
 * logged-in user's id.
 */
package com.welvivex.client.apn;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.PullAccount;
import cn.taldeno.apn.client.PullConfiguration;
import cn.taldeno.apn.client.PullServiceManager;
import cn.taldeno.core.constant.CorePreferences;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ServerInfo;

public class PushServiceUtil {
	
	public void startPNService(Context context,FyApplication app){
		try {
			PullServiceManager serviceManager;
			//实例化PullServiceManager,已有实例时直接复用
			if (app.getPullServiceManager() == null) {
				// A new manager receives the app tag from the core config, APNActivity as the
				// click target, the notification icon, the push host and ServerInfo.APN_PORT.
				serviceManager = new PullServiceManager(context,
						new PullConfiguration(
								"com.fangya.apn.client.welvivex_notification_service",
								CorePreferences.getInstance(context)
									.getCoreConfig().getAppTag(),
								APNActivity.class.getName(), null,
								R.drawable.ic_notify, "1234567890",
								"push-server.example", ServerInfo.APN_PORT));
			} else {
				serviceManager = app.getPullServiceManager();
			}

			//构造推送账号PullAccount实例对象
			PullAccount initAaccount = getPullAccount(context, 
					app,
					1);

			//设置推送服务器的登录账号相关信息,在startservice前配置
			serviceManager.setAccount(initAaccount);

			//启动服务
			serviceManager.startService();

			//设为false,不发送广播
			serviceManager.setNotificationBroadCastenable(false);

			//设为true,发送notification
			serviceManager.setNotificationEnable(true);

			// The manager is stored only after every step has succeeded. If a step throws, the
			// catch only prints the stack trace and the application keeps its previous manager,
			// which may be null, so the next call builds a new one.
			app.setPullServiceManager(serviceManager);

			CorePreferences.DEBUG("Login:startPullService");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * inType是认证方式，传入2表示PhoneNumber,传入1表示IMEI,其他值表示UID
	 * @param context
	 * @param inType
	 */
	private void resetPullAccountToPushServer(Context context,FyApplication app,int inType){
		PullAccount account = getPullAccount(context,app,inType);
		Intent intent= new Intent();
		intent.setAction(Constants.getActionPullaccountChange(context));
		intent.putExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT", account);
		context.sendBroadcast(intent);
	}
	
	private PullAccount getPullAccount(Context context,FyApplication app,int inType){
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		PullAccount account = null;
		//根据传入的不同认证方式，设置不同的推送账号.
		if (2 == inType) {
			// getLine1Number may return null. A null is replaced by a fixed fallback number, while
			// an empty string is passed through unchanged.
			String phoneNo = telManager.getLine1Number();
			if (phoneNo == null) {
				phoneNo = "13000000000";
			}
			account = new PullAccount(phoneNo, "123456",
					2, CorePreferences.getInstance(context)
					.getCoreConfig().getAppTag());
		} else if(1 == inType) {
			String deviceId = telManager.getDeviceId();
			account = new PullAccount(deviceId, "123456",
					1,CorePreferences.getInstance(context)
					.getCoreConfig().getAppTag());
		}else{
			// This branch needs getUser_2() to be non-null, or it throws a NullPointerException.
			// startPNService always passes 1, so it uses the device ID branch instead.
			account = new PullAccount(app.getUser_2().getU_id(), "123456",
					3, CorePreferences.getInstance(context)
					.getCoreConfig().getAppTag());
		}
		return account;
	}

}
