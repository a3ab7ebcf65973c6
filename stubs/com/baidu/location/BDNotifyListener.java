/*
 * Stand-in for the location SDK's proximity-notify listener. The app registers one without ever
 * setting a point to watch, so it is a plain holder that never fires.
 */
package com.baidu.location;

public abstract class BDNotifyListener {

    /** Sets the point to watch; the app's overrides only call through, and nothing watches it. */
    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
    }
}
