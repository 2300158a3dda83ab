/*
 * Opens a web app by starting StandardActivity with the app name, source path, route type and
 * route data as intent extras.
 */
package hik.business.ga.webapp.implement;

import android.content.Context;
import android.content.Intent;

import hik.business.ga.webapp.entry.IWebAppEntry;
import hik.ga.common.hatom.framework.core.StandardActivity;

import java.util.HashMap;

/**
 * web插件入口的实现：在StandardActivity中打开web应用.
 */
public class WebAppEntry implements IWebAppEntry {

    @Override
    public void gotoDownloadPlugin(Context context, String webAppName, String sourcePath, int routeType,
                                   HashMap<String, String> routeData) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("webAppName", webAppName);
        intent.putExtra("source_path", sourcePath);
        intent.putExtra("routeType", routeType);
        // StandardActivity must read these exact keys, and "source_path" is the only one with an
        // underscore; the HashMap goes in as a Serializable extra.
        intent.putExtra("routeData", routeData);
        context.startActivity(intent);
    }
}
