/*
 * Holds the platform's initial map view: a center point plus display and cluster zoom levels.
 */
package com.hikvision.map.common.core.bean;

/**
 * 地图初始配置：中心点、显示级别、聚合级别.
 */
public class FetchXmapInitConfigResponse {
    public double latitude;
    public double longitude;
    public double displayLevel;
    public double clusterLevel;
}
