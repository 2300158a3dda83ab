/*
 * Singleton that asks the framework's module manager for an object implementing a given entry
 * interface.
 */
package hik.business.ga.common.utils;

import hik.common.hi.framework.manager.HiModuleManager;

/**
 * 模块入口：按接口找到实现它的模块入口类.
 */
public class RouteManager {

    private static final RouteManager INSTANCE = new RouteManager();

    public static RouteManager getInstance() {
        return INSTANCE;
    }

    public <T> T getEntry(Class<T> entryClass) {
        return HiModuleManager.getInstance().getNewObjectWithInterface(entryClass);
    }
}
