package com.dalsabex.mobile.face.detect;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-face-detect", found by HiModuleManager from the assets marker
 * "com.dalsabex.mobile.face.detect.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "com.dalsabex.mobile.face.detect.DetectApplication";
    }
}
