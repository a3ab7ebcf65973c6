/*
 * Stand-in for the map SDK's POI search (a server): answers from the POI data file named by the
 * system property baidu.poi.file, a JSON array of {"name","address","phone","lat","lng"}. A nearby
 * search keeps the entries whose name or address holds the keyword and that lie within the radius,
 * nearest first, at most the page capacity; none, or no readable file, is RESULT_NOT_FOUND. The
 * answer is posted to the listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {

    public static final String POI_FILE_PROPERTY = "baidu.poi.file";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        final PoiResult result = new PoiResult(findNearby(option));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        listener = null;
    }

    private static List<PoiInfo> findNearby(final PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        String path = System.getProperty(POI_FILE_PROPERTY);
        if (path == null) {
            return found;
        }
        try (Scanner scanner = new Scanner(new File(path), "UTF-8")) {
            JSONArray entries = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                PoiInfo poi = new PoiInfo();
                poi.name = entry.optString("name");
                poi.address = entry.optString("address");
                poi.phoneNum = entry.optString("phone");
                poi.location = new LatLng(entry.getDouble("lat"), entry.getDouble("lng"));
                if ((poi.name.contains(option.keyword) || poi.address.contains(option.keyword))
                        && DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
                    found.add(poi);
                }
            }
        } catch (IOException | JSONException e) {
            Log.w("PoiSearch", "cannot read POI file " + path, e);
            return new ArrayList<>();
        }
        Collections.sort(found, (a, b) -> Double.compare(DistanceUtil.getDistance(option.location, a.location),
                DistanceUtil.getDistance(option.location, b.location)));
        return new ArrayList<>(found.subList(0, Math.min(found.size(), option.pageCapacity)));
    }
}
