/*
 * Base activity for face pages: it runs super.onCreate first and then the subclass hooks in one
 * fixed order, so a later hook may rely on what an earlier one set up.
 */
package com.dalsabex.mobile.face.common.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 人脸模块的页面基类：onCreate中依次initData、setUpView、initView（布局由子类在此之前设置）.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setUpView();
        initView();
    }

    public abstract void initData();

    public abstract void setUpView();

    public abstract void initView();
}
