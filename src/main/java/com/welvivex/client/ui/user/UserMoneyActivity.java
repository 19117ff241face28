/*
 * Shows the signed-in user's money records in a pull-to-refresh list that has three tabs, plus
 * balance and pending-amount labels filled by a one-off user-info request. Choosing a tab stores
 * the type in this activity and in the adapter, then reloads the first page. A pull from the
 * header or footer starts a GetMoneyListTask, which reads the shared type and paging state to
 * decide which API call to make. After each load, the empty-state panel is shown or hidden
 * depending on whether the returned list has any items.
 */
package com.welvivex.client.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshBase;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.model.Money;
import com.welvivex.client.model.User;
import com.welvivex.client.ui.me.MyBillListActivity;
import com.welvivex.client.ui.user.adapter.UserMoneyAdapter;

import java.util.List;

public class UserMoneyActivity extends BaseCommonActivity {
    private HeadNavigateView head_view;
    private RadioGroup radioGroup;
    private PullToRefreshListView listView;
    private UserMoneyAdapter adapter;
    private TextView nodataTexView,tv_allmoney,tv_undone_money;
    /**
     * One paging object is shared by every list task this activity creates. Its refresh flag is
     * set just before each task starts, so the flag always describes the most recent request.
     */
    private RefreshInfo refreshInfo=new RefreshInfo();
    /**
     * This is the tab currently selected. It is read in the background by GetMoneyListTask and
     * also by showNodataView, so it must change together with adapter.setType.
     */
    private int type=UserMoneyAdapter.TYPE_ALL;
    private View nodata_layout,account_layout;
    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_money);
    }

    @Override
    protected void initView() {
        head_view=(HeadNavigateView)findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisInstance, UserCashActivity.class);
                startActivity(intent);
            }
        });
        radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
        // Each tab first updates the local type, then the adapter's type, then reloads. The
        // adapter is created further down in this method, so this listener relies on no tab change
        // happening before that.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioTypeAll:
                        type=UserMoneyAdapter.TYPE_ALL;
                        adapter.setType(type);
                        refreshData();
                        break;
                    case  R.id.radioTypeUndone:
                        type=UserMoneyAdapter.TYPE_UN_DONE;
                        adapter.setType(type);
                        refreshData();
                        break;
                    case R.id.radioTypeCash:
                        type=UserMoneyAdapter.TYPE_CASH;
                        adapter.setType(type);
                         refreshData();
                        break;
                }
            }
        });
        listView=(PullToRefreshListView)findViewById(R.id.list);
        nodata_layout=findViewById(R.id.nodata_layout);
        nodataTexView=(TextView)nodata_layout.findViewById(R.id.tv_nodata);
        adapter=new UserMoneyAdapter(this);
        listView.setAdapter(adapter);
        // A pull at the footer loads the next page, and a pull at the header starts again from the
        // first page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onFooterRefresh() {
                getMoreData();
            }
            @Override
            public void onHeaderRefresh() {
                refreshData();
            }
        });
        tv_allmoney=(TextView)findViewById(R.id.tv_allmoney);
        tv_undone_money=(TextView)findViewById(R.id.tv_undone_money);
        account_layout=findViewById(R.id.account_layout);
        account_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(thisInstance,MyBillListActivity.class);
                startActivity(intent);
            }
        });
        // With no stored user, no request is made and both money labels keep whatever text the
        // layout gives them.
        final User user=((FyApplication)mApplication).getUser_2();
        if(user!=null){
            new CommonAsyncTask<LoginResultInfo>(this,R.string.loading) {
                @Override
                public void onAfterDoInBackgroup(LoginResultInfo userResultInfo) {
                    if(userResultInfo!=null){
                        // A result of 1 means success; any other result shows the server's
                        // message. Each part of the data is copied into the cached user only if it
                        // is non-null, so a missing part leaves both the earlier value and its
                        // label unchanged.
                        if(userResultInfo.getResult()==1){
                            if(userResultInfo.getData().getBalance()!=null){
                                user.setBalance(userResultInfo.getData().getBalance());
                                tv_allmoney.setText(user.getBalance()+"元");
                            }
                            if(userResultInfo.getData().getSalaryinfo()!=null){
                                user.setSalaryinfo(userResultInfo.getData().getSalaryinfo());
                                tv_undone_money.setText(user.getSalaryinfo().getWaitsalary()+"元");
                            }
                            // Cash info is stored on the user, but no view in this screen displays
                            // it.
                            if(userResultInfo.getData().getCashinfo()!=null){
                                user.setCashinfo(userResultInfo.getData().getCashinfo());
                            }
                        }else{
                            showToast(userResultInfo.getMsg());
                        }
                    }else{
                        showToast(R.string.net_error);
                    }
                }

                @Override
                public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                        HttpParseException {
                    // Only the salary and balance fields are requested, and these are what feed
                    // the two labels above.
                    return ((FyApplication) mApplication).getApi().getUserInfo("salary,balance");
                }
            }.execute();
        }
    }

    /**
     * Sets refresh before running the task, so the load begins from the first page of the current
     * tab.
     */
    private void refreshData(){
        refreshInfo.refresh=true;
       new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();
    }

    /**
     * Clears refresh so that the task continues paging with the same shared paging state.
     */
    private void getMoreData(){
        refreshInfo.refresh = false;
        new GetMoneyListTask(this, listView, refreshInfo, adapter).execute();
    }

    @Override
    protected void initData() {
        refreshData();
    }

    private void showNodataView(){
        nodata_layout.setVisibility(View.VISIBLE);
        if(type==UserMoneyAdapter.TYPE_CASH){
            nodataTexView.setText("您还没有任何提现记录哦!");
        }else{
            nodataTexView.setText(R.string.text_no_money);
        }
    }

    /**
     * This is an inner class because it reads the activity's type, refreshInfo and nodata views
     * while it runs.
     */
    class GetMoneyListTask extends BaseListAsyncTask<Money> {

        public GetMoneyListTask(Context context, PullToRefreshListView listView,
                                RefreshInfo listRefresh, BaseListAdapter listAdapter) {
            super(context, listView, listRefresh, listAdapter);
        }
        @Override
        public List<Money> onDoInBackgroup() throws NetworkUnavailableException,
                HtppApiException, HttpParseException {
            List<Money> list=null;
            // The adapter's tab constants are not sent to the server. TYPE_ALL becomes -1 and
            // TYPE_UN_DONE becomes 1 for getMoneyList, and TYPE_CASH uses getCashList with 3.
            if(type==UserMoneyAdapter.TYPE_ALL){
                list=((HttpApi)((FyApplication) mApplication)
                        .getApi()).getMoneyList(-1, refreshInfo.page,refreshInfo.getAvgpage());
            }else if(type==UserMoneyAdapter.TYPE_UN_DONE){
                list=((HttpApi)((FyApplication) mApplication)
                        .getApi()).getMoneyList(1, refreshInfo.page,refreshInfo.getAvgpage());
            }
            else if(type==UserMoneyAdapter.TYPE_CASH){  //3
                list=((HttpApi)(
                        (FyApplication)mApplication).getApi())
                        .getCashList(3, refreshInfo.page,refreshInfo.getAvgpage());
            }
            // If the type matches no branch, this returns null, which onAfterRefresh treats the
            // same as an empty list.
            return list;
        }

        @Override
        protected void onAfterRefresh(List<Money> list) {
            // The base class handles the list result first; after that, only the visibility of the
            // empty-state panel is decided here.
            super.onAfterRefresh(list);
            if(list==null||list.isEmpty()){
                showNodataView();
            }else{
                nodata_layout.setVisibility(View.GONE);
            }
        }
    }

}
