/*
 * Plain holder for one known menu entry; its public fields are set once by the constructor and can
 * be changed freely afterwards.
 */
package hik.business.ga.portal.temp;

/**
 * 一个已知菜单：名称、编码、组件、web插件名、是否本地模块、是否在首页宫格、图标.
 */
public class MenuTempBean {
    public String appName;
    public String code;
    public String componentName;
    public String webAppName;
    public boolean isFromLocal;
    public boolean isInGrid;
    public int drawableId;

    public MenuTempBean(String appName, String code, String componentName, String webAppName,
                        boolean isFromLocal, boolean isInGrid, int drawableId) {
        this.appName = appName;
        this.code = code;
        this.componentName = componentName;
        this.webAppName = webAppName;
        this.isFromLocal = isFromLocal;
        this.isInGrid = isInGrid;
        this.drawableId = drawableId;
    }
}
