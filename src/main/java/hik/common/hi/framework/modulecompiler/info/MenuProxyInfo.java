/*
 * Plain public fields holding the three keys of one declared menu, without an index or module
 * name.
 */
package hik.common.hi.framework.modulecompiler.info;

/**
 * 模块声明的一个菜单.
 */
public class MenuProxyInfo {
    public String menuNameKey;
    public String menuImageKey;
    public String menuTabImageKey;
}
