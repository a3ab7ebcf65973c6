/*
 * Stand-in for the location SDK's listener: LocationClient calls it on the main thread with each
 * fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
