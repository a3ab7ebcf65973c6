/*
 * Stand-in for the map SDK's route planning (a server): plans straight from the two coordinates.
 * Each answer has one line whose distance is the great-circle distance (whole metres) and whose
 * duration follows from a speed per mode (drive 40 km/h, walk 5 km/h, transit 20 km/h), with one
 * step whose instructions name the distance. Transit needs a city: RESULT_NOT_FOUND without one.
 * Answers are posted to the listener on the main thread.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = option.from.location, to = option.to.location;
        int distance = distance(from, to);
        final DrivingRouteResult result = new DrivingRouteResult(ERRORNO.NO_ERROR, Collections.singletonList(
                new DrivingRouteLine(from, to, distance, duration(distance, 40), Collections.singletonList(
                        new DrivingRouteLine.DrivingStep("驾车行驶" + distance + "米到达终点")))));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = option.from.location, to = option.to.location;
        int distance = distance(from, to);
        final WalkingRouteResult result = new WalkingRouteResult(ERRORNO.NO_ERROR, Collections.singletonList(
                new WalkingRouteLine(from, to, distance, duration(distance, 5), Collections.singletonList(
                        new WalkingRouteLine.WalkingStep("步行" + distance + "米到达终点")))));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public void transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result;
        if (option.city == null || option.city.isEmpty()) {
            result = new TransitRouteResult(ERRORNO.RESULT_NOT_FOUND, Collections.<TransitRouteLine>emptyList());
        } else {
            LatLng from = option.from.location, to = option.to.location;
            int distance = distance(from, to);
            result = new TransitRouteResult(ERRORNO.NO_ERROR, Collections.singletonList(
                    new TransitRouteLine(from, to, distance, duration(distance, 20), Collections.singletonList(
                            new TransitRouteLine.TransitStep("乘公交行驶" + distance + "米到达终点",
                                    TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                                    new VehicleInfo("公交"))))));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetTransitRouteResult(result);
            }
        });
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    private static int distance(LatLng from, LatLng to) {
        return (int) Math.round(DistanceUtil.getDistance(from, to));
    }

    /** Seconds to cover the distance (m) at the speed (km/h). */
    private static int duration(int distance, int kmPerHour) {
        return (int) Math.round(distance * 3.6 / kmPerHour);
    }
}
