/*
 * Stand-in for the map SDK's POI detail answer. The app asks for no details, so none is made.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String name;

    public String getName() {
        return name;
    }
}
