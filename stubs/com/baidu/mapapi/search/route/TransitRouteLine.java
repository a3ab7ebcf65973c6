/*
 * Stand-in for the map SDK's transit route line and its steps (type and vehicle per step).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    public static class TransitStep extends RouteStep {

        /**
         * Only BUSLINE exists in this stub, while the SDK's step type also has subway and walking
         * kinds.
         */
        public enum TransitRouteStepType {
            BUSLINE
        }

        private final TransitRouteStepType stepType;
        private final VehicleInfo vehicleInfo;

        TransitStep(String instructions, TransitRouteStepType stepType, VehicleInfo vehicleInfo) {
            super(instructions);
            this.stepType = stepType;
            this.vehicleInfo = vehicleInfo;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }

    TransitRouteLine(LatLng start, LatLng end, int distance, int duration, List<TransitStep> steps) {
        super(start, end, distance, duration, steps);
    }
}
