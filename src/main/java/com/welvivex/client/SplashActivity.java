/*
 * Shows the splash screen and then moves on after at least loadduration milliseconds. If
 * FyApplication allows auto-login, LoginTask first logs in with the saved credentials and then
 * schedules handler message 0 so that the total wait still reaches the minimum; otherwise message
 * 0 is posted with the full delay. Handling the message calls doSomething, which starts an
 * asynchronous device registration, opens the guide on first launch or MenuActivity otherwise,
 * finishes the splash, and starts push if enabled. onDestroy removes any pending message so
 * nothing navigates after the screen is gone.
 */
package com.welvivex.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.apn.PushServiceUtil;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.LoginResultInfo;

/**
 * 启动页，停留约2秒后自动跳转
 * 
 */
public class SplashActivity extends BaseCommonActivity {

    private FyApplication mApp;

    // 最少停留时间
    private long loadduration = 2000;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        // 在这里可以做一些别的东西，如显示logo

    }

    @Override
    protected void initData() {
        mApp = (FyApplication) mApplication;
        // 等待最小时间过后由handler跳转
        if (mApp.canAutoLogin()) {
            new LoginTask(this).execute();
        } else {
            handler.sendEmptyMessageDelayed(0, loadduration);
        }
    }

    @Override
    protected void onDestroy() {
        // 页面已关闭(如按返回键),不再跳转
        handler.removeMessages(0);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 打开开始页面，并关闭当前页面
            doSomething();

        };
    };

    private void doSomething() {
        // 注册设备
        registerDeviceInfo();
        // The guide appears only once; the flag is cleared right after starting it.
        if (mApp.isFirst()) {
            startActivity(new Intent(this, UserGuideActivity.class));
            mApp.setIsFirst(false);
            finish();
        } else {
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            finish();
        }

        // 开启推送服务
        if (mApp.isEnablePushNotification()) {
            mApp.removePullServiceManager();
            new PushServiceUtil().startPNService(this, mApp);
        }
    }

    private void registerDeviceInfo() {
        // 异步注册
        new AsyncTask<Object, Object, CommonResultInfo>() {
            @Override
            protected CommonResultInfo doInBackground(Object... params) {
                // Failures are turned into null and the result is ignored, so navigation never
                // waits on device registration.
                try {
                    return ((HttpApi) mApp.getApi()).sendDeviceInfo();
                } catch (HtppApiException | NetworkUnavailableException | HttpParseException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(CommonResultInfo result) {
                super.onPostExecute(result);
            }

        }.execute();
    }

    class LoginTask extends CommonAsyncTask<LoginResultInfo> {

        private long taskStart = 0;

        public LoginTask(Context context) {
            super(context);
            // Start time taken at construction, which is when the elapsed login time begins.
            taskStart = System.currentTimeMillis();
        }

        @Override
        public void onAfterDoInBackgroup(LoginResultInfo result) {
            if (result != null) {
                // A failed login only shows a toast; onPostExecute still schedules navigation in
                // every case.
                if (1 == result.getResult()) {
                    mApp.setUser(result.getData());
                    // 打开推送服务
                    if (mApp.isEnablePushNotification()) {
                        mApp.removePullServiceManager();
                        new PushServiceUtil().startPNService(context, (FyApplication) context.getApplicationContext());
                    }
                } else {
                    // 提示失败原因
                    ActivityUtil.showToast(context, result.getMsg());
                }
            } else {
                ActivityUtil.showToast(context, R.string.text_auto_login_failed);
            }

        }

        @Override
        public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            // Uses the saved credentials and passes true, where the manual LoginActivity login
            // passes false.
            return ((HttpApi) mApp.getApi())
                    .login(mApp.getUsername(), mApp.getPassword(), true);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // If the splash is already finishing, no navigation is scheduled.
            if (isFinishing()) {
                return;
            }
            // 结束后立即跳转
            long taskDuratioin = System.currentTimeMillis() - taskStart;
            if (taskDuratioin < loadduration) {
                handler.sendEmptyMessageDelayed(0, loadduration - taskDuratioin);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

}
