/*
 * Opens the map screen AmapActivity from the caller's Context. gotoMap starts it with no extras.
 * gotoDownloadPlugin first bundles a web app name, a source path, a route type and route data, so
 * the activity can read them on start.
 */
package com.hikvision.map.common.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hikvision.map.common.core.view.AmapActivity;
import com.hikvision.map.entry.IMapEntry;

import java.util.HashMap;

public class MapEntry implements IMapEntry {

    /**
     * 极简地图入口
     */
    @Override
    public void gotoMap(Context context) {
        context.startActivity(new Intent(context, AmapActivity.class));
    }

    @Override
    public void gotoDownloadPlugin(Context context,String webAppName, String sourcePath, int routeType, HashMap<String, String> routeData) {
        Intent intent = new Intent(context, AmapActivity.class);
        // Keys here must match, letter for letter, the keys AmapActivity reads. "source_path" is
        // snake case, unlike the other three keys.
        Bundle bundle = new Bundle();
        bundle.putString("webAppName", webAppName);
        bundle.putString("source_path", sourcePath);
        bundle.putInt("routeType", routeType);
        // HashMap is Serializable, so the whole map goes in as one extra. A null routeData is
        // stored as null.
        bundle.putSerializable("routeData", routeData);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
