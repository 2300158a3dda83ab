/*
 * Lazily created singleton that gathers every module's menus into one list, rebuilt from
 * HiModuleManager's module info each time loadMenus runs.
 */
package hik.common.hi.framework.manager;

import hik.common.hi.framework.menu.entity.HiMenu;
import hik.common.hi.framework.module.entity.HiModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单管理，保存所有模块声明的菜单.
 */
public class HiMenuManager {

    private final List<HiMenu> menus = new ArrayList<>();

    private static class InstanceHolder {
        private final static HiMenuManager INSTANCE = new HiMenuManager();
    }

    public static HiMenuManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HiMenuManager() {
    }

    /** 从已加载的模块信息中读取菜单. */
    protected void loadMenus() {
        // Clearing first makes repeated loads replace the list instead of duplicating entries.
        // Each module info needs a non-null menu list, because addAll rejects null.
        menus.clear();
        for (HiModuleInfo moduleInfo : HiModuleManager.getInstance().buildModuleInfoList()) {
            menus.addAll(moduleInfo.getHiMenuList());
        }
    }
}
