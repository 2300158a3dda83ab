package com.dalsabex.mobile.face.common;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-face-common", found by HiModuleManager from the assets marker
 * "com.dalsabex.mobile.face.common.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "com.dalsabex.mobile.face.common.base.BaseApplication";
    }
}
