/*
 * Stand-in for the map SDK's route overlay base (overlayutil): puts a start and an end marker of
 * the route line on the BaiduMap and sets the map status to span them; as marker listener it
 * claims taps on its own markers.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();
    RouteLine<?> routeLine;

    OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /** Adds the start marker, then the end marker (after removing any added before). */
    public final void addToMap() {
        removeFromMap();
        if (routeLine != null) {
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStartLocation())));
            overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getEndLocation())));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * Centres the map between start and end at the largest zoom (3 to 21) at which both fit in
     * 256 pixels of the linear projection.
     */
    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        LatLng a = routeLine.getStartLocation(), b = routeLine.getEndLocation();
        double span = Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude));
        float zoom = (float) Math.max(3, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        LatLng centre = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).zoom(zoom).build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
