/*
 * Stand-in for the map SDK's bitmap descriptor: keeps where the image comes from (a drawable
 * resource id or a view) instead of a rendered bitmap.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The drawable resource id, 0 when made from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The view, null when made from a resource. */
    public View getView() {
        return view;
    }
}
