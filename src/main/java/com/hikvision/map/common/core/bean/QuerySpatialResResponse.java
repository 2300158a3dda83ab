/*
 * Holds the cameras returned by a spatial query, either as cluster points or as individual cameras
 * grouped by pole.
 */
package com.hikvision.map.common.core.bean;

import java.util.List;
import java.util.Map;

/**
 * 地图上的监控点：聚合点，或单个监控点与杆体（键"杆体id@名称@监控点数@经度@纬度"）.
 */
public class QuerySpatialResResponse {
    public Camera CAMERA;

    public static class Camera {
        public List<Cluster> clusters;
        public List<CameraItem> items;
        /**
         * Splitting a key on '@' gives the pole id, name, camera count, longitude and latitude, in
         * that order.
         */
        public Map<String, List<CameraItem>> poleMap;
        public int totalCount;
    }

    public static class Cluster {
        public double lat;
        public double lon;
        /** 聚合的监控点数 */
        public int info;
    }

    public static class CameraItem {
        public String indexCode;
        /** 搜索结果中含高亮标记的名称 */
        public String name;
        public String nameStr;
        /** 0枪机 1半球 2球机 3云台 */
        public int cameraType;
        public String latitude;
        public String longitude;
        /** 在搜索列表中的位置，-1为不在列表中 */
        public int positionInList = -1;
        private boolean online;

        public boolean isOnline() {
            return online;
        }
    }
}
