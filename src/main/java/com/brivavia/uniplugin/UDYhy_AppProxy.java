/*
 * Application hook whose onCreate does nothing, so plugin loading adds no startup work.
 */
package com.brivavia.uniplugin;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

/**
 * @description 提供原生应用程序级别代码调用
 */
public class UDYhy_AppProxy implements AppHookProxy {
    private static final String TAG = "UDYhy_AppProxy";



    @Override
    public void onCreate(Application application) {

    }

}
