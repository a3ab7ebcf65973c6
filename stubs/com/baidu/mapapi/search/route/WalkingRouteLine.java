/*
 * Stand-in for the map SDK's walking route line and its steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    public static class WalkingStep extends RouteStep {

        WalkingStep(String instructions) {
            super(instructions);
        }
    }

    WalkingRouteLine(LatLng start, LatLng end, int distance, int duration, List<WalkingStep> steps) {
        super(start, end, distance, duration, steps);
    }
}
