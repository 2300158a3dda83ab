/*
 * Registers the face-detect module's application delegate. Its only work is opening the local
 * SQLite store in onCreate. Every other lifecycle, memory, configuration and remote-notification
 * hook is left empty.
 */
package com.dalsabex.mobile.face.detect;

import android.content.res.Configuration;

import com.dalsabex.mobile.face.detect.repository.local.sqlite.CreateSQLCallback;
import com.dalsabex.mobile.face.detect.repository.local.sqlite.DetectDao;

import hik.business.ga.common.utils.AppUtil;
import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.annotation.HiApplicationDelegateAnnotation;

import java.util.Map;

/**
 * @Description: 底库监测应用实现
 */
@HiApplicationDelegateAnnotation
public class DetectApplication implements IHiApplicationDelegate {

    @Override
    public void enterForeground() {

    }

    @Override
    public void enterBackground() {

    }

    @Override
    public void onCreate() {
        // Opens the module's database, named face_db at schema version 1, with CreateSQLCallback
        // passed for its creation step. Doing it in the delegate's onCreate ties the store's setup
        // to module startup.
        DetectDao.init(AppUtil.getContext(), "face_db", 1, new CreateSQLCallback(), null);
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void receiveRemoteNotification(boolean isForeground, Map<String, String> map) {

    }
}
