/*
 * Carries a module's menu list, which stays null until setHiMenuList is called;
 * HiMenuManager.loadMenus needs it set.
 */
package hik.common.hi.framework.module.entity;

import hik.common.hi.framework.menu.entity.HiMenu;

import java.util.List;

/**
 * 模块的基本信息.
 */
public class HiModuleInfo {
    private List<HiMenu> hiMenuList;

    public List<HiMenu> getHiMenuList() {
        return hiMenuList;
    }

    public void setHiMenuList(List<HiMenu> hiMenuList) {
        this.hiMenuList = hiMenuList;
    }
}
