/*
 * Builds the main tab bar from four parallel arrays of titles, icons and intents, tagging each tab
 * with its index as a string. The search and phone tabs get click listeners that replace normal
 * selection: each broadcasts ACTION_LOGIN with the last selected tag preTab, which this activity's
 * own receiver uses to re-select that tab, then opens SearchActivity or starts a call. A second
 * receiver shows or hides the tab bar on ActionCode.ACTION_REFRESH_TAB. On creation it also starts
 * location and upgrade tasks. Two back presses within 2000 ms clear the user and broadcast the
 * logged-out action.
 */
package com.welvivex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.activity.BaseTabActivity;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.task.UpgradeTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.IntentUtil;

import com.welvivex.client.application.FyApplication;
import com.welvivex.client.constant.ActionCode;
import com.welvivex.client.task.GetLocationTask;
import com.welvivex.client.tools.CustomDialogUtil;
import com.welvivex.client.ui.NullActivity;
import com.welvivex.client.ui.me.MeActivity;
import com.welvivex.client.ui.search.SearchActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页框架
 * <p/>
 * 标签： 首页 搜索（搜索主页面） 电话（拨打客服电话） 我的
 * 
 */
@SuppressWarnings("deprecation")
public class MenuActivity extends BaseTabActivity {
    // ===================static value==============================
    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    /**
     * Holds a tab tag, the index string such as "3"; LoginActivity also uses it to pass the tab
     * through and back.
     */
    public static final String INTENT_TAB = "tab";// 主页的当前选中tab
    /**
     * Boolean extra read by refreshUIReceiver; when it is missing the tab bar is shown.
     */
    public static final String INTENT_SHOW_TAB = "INTENT_SHOW_TAB";
    // 标签：首页 【搜索】 【电话】 【我的】
    private final int[] tabTitles = { R.string.tab_home, R.string.tab_search, R.string.tab_dail, R.string.tab_my };
    // 标签图标
    private final int[] tadIcons = { R.drawable.tab_home, R.drawable.tab_search, R.drawable.tab_tel, R.drawable.tab_me };
    // 以上资源的intent
    private Intent[] tabIntens;
    private LayoutInflater inflater;
    private TabHost tabhost;
    /**
     * Per-tab message count TextViews keyed by the same tag string as the tab; filled in addTabs.
     */
    private Map<String, TextView> messageCountViews;
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the exit toast.
     */
    private long mExitTime;
    private FyApplication mApp;

    /** 客服电话 **/
    private static final String SEVICE_TEL = "400-0000-000";
    /**
     * Tag of the most recently selected tab, starting at home "0"; the search and phone handlers
     * send it back so the bar returns there.
     */
    private String preTab = "0";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        mApp = (FyApplication) mApplication;
        // The map and the inflater must exist before initTabHost, because addTabs writes into the
        // map and inflates with the inflater.
        messageCountViews = new HashMap<String, TextView>();
        inflater = LayoutInflater.from(this);
        initTabHost();
        // Both receivers are released in onDestroy; the ACTION_LOGIN one also handles this
        // activity's own tab-restore broadcasts.
        registerReceiver(receiver, new IntentFilter(ACTION_LOGIN));
        registerReceiver(refreshUIReceiver, new IntentFilter(ActionCode.ACTION_REFRESH_TAB));
        // 获取地址
        new GetLocationTask(this).execute();

        new UpgradeTask(this, true).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(refreshUIReceiver);
    }

    /**
     * 初始化
     */
    private void initTabHost() {

        // Indexes 1 and 2 use NullActivity because their clicks are intercepted below and open
        // other screens instead.
        tabIntens = new Intent[] { new Intent(this, HomeActivity.class), new Intent(this, NullActivity.class),
                new Intent(this, NullActivity.class),
                new Intent(this, MeActivity.class) };
        tabhost = this.getTabHost();
        for (int i = 0; i < tabTitles.length; i++) {
            addTabs(i, tabTitles[i], tadIcons[i], tabIntens[i]);
        }

        // Child 1 is the search tab by position, so reordering the arrays changes which tab gets
        // this handler.
        tabhost.getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送广播，告知首页更新UI
                Intent intent = new Intent(ACTION_LOGIN);
                intent.putExtra(INTENT_TAB, preTab);
                sendBroadcast(intent);
                Intent intent2 = new Intent(MenuActivity.this, SearchActivity.class);
                startActivity(intent2);
            }
        });
        tabhost.getTabWidget().getChildAt(2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送广播，告知首页更新UI
                Intent intent = new Intent(ACTION_LOGIN);
                intent.putExtra(INTENT_TAB, preTab);
                sendBroadcast(intent);

                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                // A call is attempted only when the SIM reports SIM_STATE_READY; any other state
                // shows a toast.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    if (!TextUtils.isEmpty(SEVICE_TEL)) {
                        startActivity(IntentUtil.getCallIntent(SEVICE_TEL));
                    } else {
                        ActivityUtil.showToast(MenuActivity.this, "抱歉，号码为空！");
                    }
                } else {
                    ActivityUtil.showToast(MenuActivity.this, "抱歉，sim卡不可用！");
                }

            }
        });

        tabhost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Records each selection so the intercepted tabs know which tag to restore.
                preTab = tabId;
            }
        });

    }

    /**
     * 根据页面信息设置布局
     */
    private void addTabs(int tab, int titleId, int iconId, Intent intent) {
        // Inflated with no parent; addTab attaches the view as the tab indicator.
        View view = inflater.inflate(R.layout.tab_item, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView textView = (TextView) view.findViewById(R.id.text);
        iconView.setImageResource(iconId);
        textView.setText(titleId);
        // Key and tag come from the same index, for example 2 gives "2" for both.
        messageCountViews.put(tab + "", (TextView) view.findViewById(R.id.tv_message_count));
        addTab("" + tab, view, intent);
    }

    /**
     * 按返回按钮回调
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 10000 ms shows the toast; a second at 11500 ms (gap 1500)
            // logs out, while one at 12500 ms (gap 2500) shows the toast again and resets the
            // time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(R.string.app_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                // Logging out clears the user and broadcasts the logged-out action; returning true
                // consumes the key, so the default back handling never finishes this activity.
                mApp.setUser(null);
                Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                sendBroadcast(intent);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The positive button clears the user and broadcasts the logged-out action through the given
     * context; the negative one only dismisses the dialog.
     */
    public void exitDialog(final Context context, int appid) {
        CustomDialogUtil.showCustomerDialog(context, appid, R.string.confirm_exit_info, R.string.dialog_button_exit,
                R.string.dialog_button_cancel, new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        mApp.setUser(null);
                        Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * On touch release with no logged-in user (getUser_2 returns null), opens LoginActivity with
     * this tab and from "main", so a successful login broadcasts the tab back for the receiver to
     * select.
     */
    private class TabTouchListener implements OnTouchListener {
        String tab;

        public TabTouchListener(String tab) {
            this.tab = tab;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
            int action = event.getAction();
            // Every other event returns false and passes through, including the initial touch
            // down, which is why the pressed state is cleared by hand after opening login.
            if (action == MotionEvent.ACTION_UP && mApp.getUser_2() == null) {
                // 未登录时跳转登录页
                Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
                intent.putExtra(INTENT_TAB, tab);
                intent.putExtra(LoginActivity.INTENT_FROM, "main");
                startActivity(intent);
                v.setPressed(false);
            } else {
                consumed = false;
            }
            return consumed;
        }

    }

    /**
     * 根据fragment 广播tab跳转
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tab = intent.getStringExtra(INTENT_TAB);
            // A broadcast without the tab extra is ignored.
            if (tab != null) {
                tabhost.setCurrentTabByTag(tab);
            }
        }
    };

    /**
     * 显示或隐藏tab
     */
    private BroadcastReceiver refreshUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extra defaults to true, so a bare ACTION_REFRESH_TAB shows the tab bar.
            boolean show = intent.getBooleanExtra(INTENT_SHOW_TAB, true);
            if (show) {
                // 刷新UI
                getTabWidget().setVisibility(View.VISIBLE);
            } else {
                getTabWidget().setVisibility(View.GONE);
            }
        }
    };

}
