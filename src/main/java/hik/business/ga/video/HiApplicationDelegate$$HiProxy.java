package hik.business.ga.video;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-video", found by HiModuleManager from the assets marker
 * "hik.business.ga.video.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "hik.business.ga.video.delegate.VideoApplicationDelegate";
    }
}
