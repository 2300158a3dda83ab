package hik.business.ga.message;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-message", found by HiModuleManager from the assets marker
 * "hik.business.ga.message.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "hik.business.ga.message.delegate.MessageApplicationDelegate";
    }
}
