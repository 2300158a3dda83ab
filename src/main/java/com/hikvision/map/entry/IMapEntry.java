/*
 * Entry points other modules use to open the map or to start a web plugin download with routing
 * data.
 */
package com.hikvision.map.entry;

import android.content.Context;

import java.util.HashMap;

/**
 * 地图模块入口.
 */
public interface IMapEntry {

    void gotoMap(Context context);

    void gotoDownloadPlugin(Context context, String webAppName, String sourcePath, int routeType, HashMap<String, String> routeData);
}
