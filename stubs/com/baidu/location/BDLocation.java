/*
 * Stand-in for the location SDK's fix: one position as LocationClient builds it from an Android
 * Location (radius from its accuracy, direction from its bearing) and the Geocoder's city.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, float direction, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** Bearing in degrees clockwise from north, 0 when the fix has none. */
    public float getDirection() {
        return direction;
    }

    /** The Geocoder's locality (or admin area) for the fix; null when no address was asked or found. */
    public String getCity() {
        return city;
    }
}
