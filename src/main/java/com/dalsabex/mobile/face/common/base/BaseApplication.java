/*
 * Application delegate for the b-ga-face-common module, registered through its annotations so the
 * framework calls its lifecycle hooks. Only onCreate does any work: it initialises the toast and
 * data-dictionary helpers with the application context, so they are set up once for the whole
 * process. Every other hook, including memory warnings, background and foreground changes,
 * configuration changes and remote notifications, is left empty.
 */
package com.dalsabex.mobile.face.common.base;

import android.content.res.Configuration;

import com.dalsabex.mobile.face.common.util.DataDictUtils;
import com.dalsabex.mobile.face.common.util.ToastUtils;

import hik.business.ga.common.utils.AppUtil;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;
import hik.common.hi.framework.modulecompiler.annotation.HiModuleAnnotation;

import java.util.Map;

@HiModuleAnnotation(moduleName = "b-ga-face-common")
@HiApplicationDelegateAnnotation
public class BaseApplication implements IHiApplicationDelegate {

    @Override
    public void onCreate() {
        ToastUtils.init(AppUtil.getContext());
        DataDictUtils.init(AppUtil.getContext());
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void enterBackground() {

    }

    @Override
    public void enterForeground() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void receiveRemoteNotification(boolean operated, Map<String, String> userInfo) {

    }
}
