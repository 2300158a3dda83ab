/*
 * Holds the tile URL and the spatial reference id that MapPresenter uses to convert coordinates.
 */
package com.hikvision.map.common.core.bean;

/**
 * 地图参数：瓦片地址与坐标系（4326为WGS84）.
 */
public class GetMapParamsResponse {
    public String vecUrl;
    public long srid;
}
