package hik.business.ga.hermes;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-app", found by HiModuleManager from the assets marker
 * "hik.business.ga.hermes.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "hik.business.ga.hermes.ApplicationDelegate";
    }
}
