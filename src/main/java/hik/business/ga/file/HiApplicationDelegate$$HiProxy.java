package hik.business.ga.file;

import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;

/**
 * Application delegate of module "b-ga-file", found by HiModuleManager from the assets marker
 * "hik.business.ga.file.Hi".
 */
public class HiApplicationDelegate$$HiProxy implements IHiApplicationDelegateProxy
{
    @Override
    public String getCanonicalName()
    {
        return "hik.business.ga.file.delegate.FileApplicationDelegate";
    }
}
