/*
 * Reports a module's name, package and declared menus as plain values.
 */
package hik.common.hi.framework.modulecompiler.proxy;

import hik.common.hi.framework.modulecompiler.info.MenuProxyInfo;

import java.util.List;

/**
 * 模块信息代理，类名固定为 "&lt;模块包名&gt;.HiModuleInfo$$HiProxy".
 */
public interface IHiModuleInfoProxy {

    String getModuleName();

    String getModulePackage();

    List<MenuProxyInfo> getMenuProxyInfoList();
}
