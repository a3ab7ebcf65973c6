/*
 * Stand-in for the map SDK's driving route line and its steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

    public static class DrivingStep extends RouteStep {

        DrivingStep(String instructions) {
            super(instructions);
        }
    }

    DrivingRouteLine(LatLng start, LatLng end, int distance, int duration, List<DrivingStep> steps) {
        super(start, end, distance, duration, steps);
    }
}
