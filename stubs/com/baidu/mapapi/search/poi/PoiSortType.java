/*
 * Stand-in for the map SDK's POI sort order (PoiSearch always answers nearest first).
 */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
