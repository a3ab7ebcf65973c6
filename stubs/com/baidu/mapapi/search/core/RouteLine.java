/*
 * Stand-in for the map SDK's route line base: start and end, distance (m), duration (s), steps.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private final LatLng start;
    private final LatLng end;
    private final int distance;
    private final int duration;
    private final List<T> steps;

    protected RouteLine(LatLng start, LatLng end, int distance, int duration, List<T> steps) {
        this.start = start;
        this.end = end;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public LatLng getStartLocation() {
        return start;
    }

    public LatLng getEndLocation() {
        return end;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
