/*
 * Contract for opening a web app by name, together with its source path and routing data.
 */
package hik.business.ga.webapp.entry;

import android.content.Context;

import java.util.HashMap;

/**
 * web插件入口.
 */
public interface IWebAppEntry {

    void gotoDownloadPlugin(Context context, String webAppName, String sourcePath, int routeType, HashMap<String, String> routeData);
}
