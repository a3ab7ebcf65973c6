/*
 * Stand-in for the map SDK's coordinate pair (degrees). Serializable because the app puts it in
 * bundles inside its POI items.
 */
package com.baidu.mapapi.model;

import java.io.Serializable;

public class LatLng implements Serializable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
