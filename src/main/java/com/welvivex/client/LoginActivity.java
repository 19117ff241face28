/*
 * Shows a login form with username and password fields, each paired with a clear button whose
 * visibility follows focus and content. Tapping the login button, or resuming while FyApplication
 * reports auto-login is possible, checks that both values are non-empty and runs LoginTask, which
 * calls the HTTP API off the main thread. On result code 1 the user and credentials are stored on
 * FyApplication, RESULT_OK is set and the screen finishes. When the screen was opened with from
 * "main", it first broadcasts MenuActivity.ACTION_LOGIN carrying the tab extra. A
 * registration-success broadcast also closes the screen; the receiver is registered in
 * preparedCreate and released in onDestroy.
 */
package com.welvivex.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.HeadNavigateView;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.ui.user.GetBackPwdActivity;
import com.welvivex.client.ui.user.RegisterActivity;

/**
 * 登录
 */
public class LoginActivity extends BaseCommonActivity implements OnClickListener {

    /**
     * Application cast from mApplication in initData; onResume dereferences it, so it must be set
     * before onResume runs.
     */
    private FyApplication mApp;

    private TextView forgetPwdButton;

    /**
     * Value of the INTENT_FROM extra, or null when absent; only the exact value "main" makes a
     * successful login broadcast ACTION_LOGIN.
     */
    private String from;

    private EditText nameEditText, passwordEditText;

    /** 用户名输入框+密码输入框 清除按钮 */
    private ImageView nameClearButton, pwdClearButton;

    /**
     * Stays false until the first focus change, so afterTextChanged ignores the setText calls
     * onResume makes before any field has been focused.
     */
    private boolean isFocus = false;

    private HeadNavigateView head_view;

    private TextView registerButton;

    /**
     * Tab tag passed in by MenuActivity and echoed back in the ACTION_LOGIN broadcast so the menu
     * can switch to it.
     */
    private String tab;

    public static final String INTENT_FROM = "from";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // Must stay paired with the unregisterReceiver in onDestroy, which would throw if this
        // registration had not happened.
        registerReceiver(reg_success_rec, new IntentFilter(ActionCode.ACTION_REG_SUCCESS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reg_success_rec);
    }

    @Override
    protected void initView() {
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        // The header back button only finishes, leaving the result at its default of
        // RESULT_CANCELED.
        head_view.getBtn_left().setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        nameClearButton = (ImageView) findViewById(R.id.name_clear);
        pwdClearButton = (ImageView) findViewById(R.id.pwd_clear);
        forgetPwdButton = (TextView) findViewById(R.id.forget_password);
        // 设置下划线
        forgetPwdButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdButton.getPaint().setAntiAlias(true);// 抗锯齿


        registerButton = (TextView) findViewById(R.id.register);
        // 设置下划线
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerButton.getPaint().setAntiAlias(true);// 抗锯齿

        // One watcher serves both fields; it updates whichever field currently has focus.
        nameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        nameClearButton.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);

        nameEditText.setOnFocusChangeListener(focusChangeListener);
        passwordEditText.setOnFocusChangeListener(focusChangeListener);

        forgetPwdButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        mApp = (FyApplication) mApplication;
        // Either extra may be missing, leaving from or tab null; the success path checks from with
        // TextUtils.isEmpty.
        if (getIntent() != null) {
            from = getIntent().getStringExtra(INTENT_FROM);
            tab = getIntent().getStringExtra(MenuActivity.INTENT_TAB);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so saved credentials overwrite whatever was typed, for example
        // after returning from the register or password screens.
        if (!TextUtils.isEmpty(mApp.getUsername())) {
            // 填入已保存的账号密码
            nameEditText.setText(mApp.getUsername());
            passwordEditText.setText(mApp.getPassword());
        }
        // Auto-login reuses the saved pair; login() still rejects an empty username or password
        // with a toast.
        if (mApp.canAutoLogin()) {
            login(mApp.getUsername(), mApp.getPassword());
        }
    }

    /**
     * 软件登录检查
     * 
     */
    class LoginTask extends CommonAsyncTask<LoginResultInfo> {

        private String userName;

        private String password;

        public LoginTask(Context context, String userName, String password) {
            super(context);
            this.loadingresid = R.string.msg_login_loading;
            initLoadDialog(loadingresid);
            this.userName = userName;
            this.password = password;
        }

        private void initLoadDialog(int resid) {
            // When the hosting activity is already finishing, the loading message id is reset to 0
            // instead of keeping msg_login_loading.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                loadingresid = 0;
            }
        }

        @Override
        public void onAfterDoInBackgroup(LoginResultInfo result) {
            // A null result is reported as a network error rather than a login failure.
            if (result != null) {
                // Only code 1 counts as success; any other code shows the server-supplied message
                // and keeps the screen open.
                if (1 == result.getResult()) {
                    mApp.setUser(result.getData());
                    // Stores the exact typed pair, which onResume prefills and auto-login resends
                    // later.
                    mApp.setUserPass(userName, password);
                    setResult(RESULT_OK);
                    LoginActivity.this.showToast("登录成功！");
                    // 发送广播，告知首页更新UI
                    if (!TextUtils.isEmpty(from) && from.equals("main")) {
                        Intent intent = new Intent(MenuActivity.ACTION_LOGIN);
                        intent.putExtra(MenuActivity.INTENT_TAB, tab);
                        sendBroadcast(intent);
                        LoginActivity.this.finish();
                    } else {
                        LoginActivity.this.finish();
                    }

                } else {
                    // 提示失败原因
                    ActivityUtil.showToast(LoginActivity.this, result.getMsg());
                }
            } else {
                ActivityUtil.showToast(LoginActivity.this, R.string.net_error);
            }
        }

        @Override
        public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            // Passes false as the third argument, where SplashActivity's auto-login passes true.
            return ((HttpApi) mApp.getApi()).login(userName, password, false);
        }
    }

    private void login(String userName, String password) {
        // TextUtils.isEmpty only checks for length 0, so whitespace such as " " passes and is sent
        // to the server.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            new LoginTask(LoginActivity.this, userName, password).execute();
        } else {
            // 提示出错信息
            ActivityUtil.showToast(LoginActivity.this, R.string.msg_login_input_null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.name_clear:
            // Emptying the focused field fires the text watcher, which hides this clear button
            // again.
            nameEditText.setText("");
            break;
        case R.id.pwd_clear:
            passwordEditText.setText("");
            break;
        case R.id.register:
            // If registration succeeds, the ACTION_REG_SUCCESS broadcast caught by reg_success_rec
            // finishes this screen.
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
            break;
        case R.id.forget_password:
            Intent intent2 = new Intent(LoginActivity.this, GetBackPwdActivity.class);
            startActivity(intent2);
            break;
        case R.id.login:
            // Raw field text, not trimmed.
            String userName = nameEditText.getText().toString();
            String password = passwordEditText.getText().toString();
            login(userName, password);
            break;
        default:
            break;
        }
    }

    /**
     * 监听焦点变化
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Set on any focus change, including focus loss, which enables the text watcher from
            // then on.
            isFocus = true;
            switch (v.getId()) {
            case R.id.username:
                // The clear button shows only while the field has focus and holds text; losing
                // focus always hides it.
                if (hasFocus && !TextUtils.isEmpty(nameEditText.getText().toString())) {
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameClearButton.setVisibility(View.GONE);
                }
                break;
            case R.id.password:
                if (hasFocus && !TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    pwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdClearButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 监听两个输入框输入
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isFocus) {
                // Only the focused field's button is updated, so text set on an unfocused field
                // leaves its button as is.
                if (nameEditText.isFocused()) {
                    if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                        nameClearButton.setVisibility(View.GONE);
                    } else {
                        nameClearButton.setVisibility(View.VISIBLE);
                    }
                } else if (passwordEditText.isFocused()) {
                    if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                        pwdClearButton.setVisibility(View.GONE);
                    } else {
                        pwdClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 注册成功通知
     */
    private BroadcastReceiver reg_success_rec = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the login screen once registration reports success.
            finish();
        }
    };

}
