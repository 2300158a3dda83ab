/*
 * Holds a web app's manifest description: the entry wraps one nested WebApp, whose only field is
 * its display icon path.
 */
package hik.ga.common.hatom.framework.entity;

/**
 * 一个web应用的描述（manifest.json）.
 */
public class WebAppEntry {
    private WebApp webApp;

    public WebApp getWebApp() {
        return webApp;
    }

    public static class WebApp {
        /** 图标文件，相对应用目录 */
        private String displayIcon;

        public String getDisplayIcon() {
            return displayIcon;
        }
    }
}
