/*
 * Placeholder activity whose whole content is one empty TextView; its view and data steps do
 * nothing.
 */
package com.welvivex.client.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

public class NullActivity extends BaseCommonActivity {


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(new TextView(this));
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

}
