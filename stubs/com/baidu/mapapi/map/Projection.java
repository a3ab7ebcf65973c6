/*
 * Stand-in for the map SDK's screen projection: linear, the status target at the view's centre
 * and 256 * 2^zoom / 360 pixels per degree on both axes (north up).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final LatLng target;
    private final int centreX;
    private final int centreY;
    private final double pixelsPerDegree;

    Projection(MapStatus status, int width, int height) {
        target = status.target;
        centreX = width / 2;
        centreY = height / 2;
        pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
    }

    public Point toScreenLocation(LatLng position) {
        return new Point((int) Math.round(centreX + (position.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centreY - (position.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) / pixelsPerDegree,
                target.longitude + (point.x - centreX) / pixelsPerDegree);
    }
}
