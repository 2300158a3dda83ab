/*
 * Immutable description of one menu entry, set once through the constructor; HiMenuManager
 * collects these from each module's info.
 */
package hik.common.hi.framework.menu.entity;

/**
 * 模块菜单.
 */
public class HiMenu {
    private final String nameKey;
    private final String imageKey;
    private final String tabImageKey;
    private final int index;
    private final String moduleName;

    public HiMenu(String nameKey, String imageKey, String tabImageKey, int index, String moduleName) {
        this.nameKey = nameKey;
        this.imageKey = imageKey;
        this.tabImageKey = tabImageKey;
        this.index = index;
        this.moduleName = moduleName;
    }
}
