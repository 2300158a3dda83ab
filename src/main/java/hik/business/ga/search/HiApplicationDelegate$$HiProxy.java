package hik.business.ga.search;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-search", found by HiModuleManager from the assets marker
 * "hik.business.ga.search.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "hik.business.ga.search.delegate.SearchApplicationDelegate";
    }
}
