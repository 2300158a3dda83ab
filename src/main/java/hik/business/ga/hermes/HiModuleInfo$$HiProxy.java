/*
 * Supplies the framework with the "b-ga-app" module's name and its package. It reports no menu
 * entries.
 */
package hik.business.ga.hermes;

import hik.common.hi.framework.modulecompiler.info.MenuProxyInfo;
import hik.common.hi.framework.modulecompiler.proxy.IHiModuleInfoProxy;

import java.util.ArrayList;
import java.util.List;

public class HiModuleInfo$$HiProxy implements IHiModuleInfoProxy
{
    @Override
    public String getModuleName()
    {
        return "b-ga-app";
    }

    @Override
    public String getModulePackage()
    {
        return "hik.business.ga.hermes";
    }

    @Override
    public List<MenuProxyInfo> getMenuProxyInfoList()
    {
        // Always a new, empty list, so the module adds no menus.
        List<MenuProxyInfo> menuProxyInfoList = new ArrayList();
        return menuProxyInfoList;
    }
}
