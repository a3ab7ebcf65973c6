/*
 * Exercises the nearby-places and route screens against a fixed location and a JSON file of
 * places. The Baidu map calls go through shadows, and the test checks what reaches the map and the
 * navigation intents. A keyword search on the details screen marks places on the map and enables
 * the list menu. A marker's info window, or a row in the list screen, opens the navigation screen
 * with start, end and city extras. That screen summarises drive, walk and transit routes and hands
 * a chosen route to the map screen, which draws it and lists its steps.
 */
package com.lordelor.lordelor.loaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.CityGeocoder;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.module.POIItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * CityGeocoder is installed as a Robolectric shadow, so the location fix and city given in setup
 * are what the screens see.
 */
@Config(shadows = CityGeocoder.class)
public class MapRoutesTest extends AppTestCase {

    /**
     * The fix that every place and route in this class is measured from; places differ from it in
     * latitude only.
     */
    private static final double LAT = 22.817, LNG = 108.3669;

    @Before
    public void placesAndFix() throws Exception {
        // Each test gets a fresh place file, deleted when the JVM exits, so no test depends on
        // another's entries.
        File pois = File.createTempFile("pois", ".json");
        pois.deleteOnExit();
        // Four places at 0.0005, 0.002, 0.02 and 0.001 degrees north; three have "银行" (bank) in
        // the name, and one has an empty phone.
        Files.write(pois.toPath(), ("[" + poi("华润超市", "民族大道1号", "0771-3", 0.0005) + ","
                + poi("工商银行", "民族大道9号", "", 0.002) + "," + poi("建设银行", "远郊路", "0771-2", 0.02) + ","
                + poi("农业银行", "民族大道2号", "0771-1", 0.001) + "]").getBytes(StandardCharsets.UTF_8));
        // The place search reads its data from the file named by this system property.
        System.setProperty("baidu.poi.file", pois.getPath());
        CityGeocoder.fix(LAT, LNG, "南宁市");
    }

    @After
    public void clearPoiFile() {
        // The property is process-wide, so it is cleared to keep it from leaking into other test
        // classes.
        System.clearProperty("baidu.poi.file");
    }

    /** A POI file entry north of the fix by the given degrees of latitude. */
    private static String poi(String name, String address, String phone, double north) {
        // Latitude is LAT plus the offset, and longitude is LNG unchanged, so distance grows with
        // the offset alone: 0.001 degree is about 111 m.
        return "{\"name\":\"" + name + "\",\"address\":\"" + address + "\",\"phone\":\"" + phone
                + "\",\"lat\":" + (LAT + north) + ",\"lng\":" + LNG + "}";
    }

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        // setup() drives the activity through create, start and resume, so its search begins
        // before this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapview_activity_loaction)).getMap();
    }

    private static boolean listEnabled(Activity activity) {
        // Reads the enabled state of the title-bar "more" item, which the screens turn on only
        // when they have something to list.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_titlebar_location_more).isEnabled();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mapMarksNearbyPlacesAndOpensNavigation() {
        Activity activity = start(LoactionDetailsActivity.class, new Intent().putExtra("location_keyword", "银行"));
        BaiduMap map = map(activity);
        // The search answers asynchronously, so the test waits for the first overlay before
        // reading the map.
        assertTrue(waitUntil(() -> !map.getOverlays().isEmpty()));
        List<String> marks = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            Marker marker = (Marker) overlay;
            marks.add(((POIItem) marker.getExtraInfo().get("data")).name + marker.getIcon().getResourceId());
        }
        // Only the two nearer banks are marked, nearest first with icons 1 and 2: 0.001 degree
        // (111 m), then 0.002 degree (222 m). The bank at 0.02 degree and the non-matching
        // supermarket are not marked.
        assertEquals(Arrays.asList("农业银行" + R.drawable.icon_mark1_h, "工商银行" + R.drawable.icon_mark2_h), marks);
        assertTrue(listEnabled(activity));

        map.performMarkerClick((Marker) map.getOverlays().get(0));
        // The info window shows name, address and distance; 0.001 degree of latitude times about
        // 111.2 km per degree gives 111 m.
        assertEquals(Arrays.asList("农业银行", "民族大道2号", "111m"), texts(map.getInfoWindow().getBitmapDescriptor().getView()));
        map.performInfoWindowClick();
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationNavigateActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("0771-1", navigate.getStringExtra("phone"));
        // The navigation start is the fix and the end is the tapped place, both passed as raw
        // coordinates with the city name.
        assertEquals(LAT, navigate.getDoubleExtra("start_position_lat", 0), 1e-9);
        assertEquals(LAT + 0.001, navigate.getDoubleExtra("end_position_lat", 0), 1e-9);
        assertEquals("南宁市", navigate.getStringExtra("city"));

        shadowOf(activity).clickMenuItem(R.id.menu_titlebar_location_more);
        // The list screen is built from the intent the menu click started, so it gets the same
        // results the map showed.
        Activity list = start(LocationDetailsPoiListActivity.class, shadowOf(activity).getNextStartedActivity());
        // Gives the list adapter time to lay out its rows before they are counted.
        pump(100);
        ListView rows = (ListView) list.findViewById(R.id.listview_location_pois);
        assertEquals(2, rows.getChildCount());
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        // The second row is the bank 0.002 degree north, so its distance reads 222 m.
        assertEquals("222m", ((TextView) second.findViewById(R.id.text_location_poicard_distance)).getText().toString());
        assertEquals("工商银行", ((TextView) second.findViewById(R.id.text_location_poicard_title)).getText().toString());
        assertEquals("民族大道9号", ((TextView) second.findViewById(R.id.text_location_poicard_info)).getText().toString());
        second.performClick();
        navigate = shadowOf(list).getNextStartedActivity();
        assertEquals(LocationNavigateActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("工商银行", navigate.getStringExtra("name"));
        assertEquals(LAT + 0.002, navigate.getDoubleExtra("end_position_lat", 0), 1e-9);
        assertEquals("南宁市", navigate.getStringExtra("city"));
    }

    @Test
    public void searchWithNoMatchShowsNotFound() {
        // No place name contains "书店", so the search comes back empty.
        Activity activity = start(LoactionDetailsActivity.class, new Intent().putExtra("location_keyword", "书店"));
        // An empty search shows the "未找到结果" (no result found) snackbar, adds no overlay and leaves
        // the list menu disabled.
        assertTrue(waitUntil(() -> snackText("未找到结果") != null));
        assertTrue(map(activity).getOverlays().isEmpty());
        assertFalse(listEnabled(activity));
    }

    private static Intent route(String city) {
        // The route target is 0.03 degree north of the fix, about 3336 m away; the phone is empty
        // and the city is a parameter, so tests can drop it.
        return new Intent().putExtra("name", "农业银行").putExtra("address", "民族大道2号").putExtra("phone", "")
                .putExtra("start_position_lat", LAT).putExtra("start_position_lng", LNG)
                .putExtra("end_position_lat", LAT + 0.03).putExtra("end_position_lng", LNG).putExtra("city", city);
    }

    @Test
    public void routeSummariesOpenTheDrawnRouteAndItsSteps() {
        Activity activity = start(LocationNavigateActivity.class, route("南宁市"));
        // Transit answers last among the three summaries, so waiting for its "1条线路" (one route)
        // text means all summaries are filled.
        assertTrue(waitUntil(() -> text(activity, R.id.text_location_navigate_start_bus).equals("1条线路")));
        // An empty phone extra is shown as "暂无信息" (no information yet).
        assertEquals("暂无信息", text(activity, R.id.text_location_navigate_phone));
        // Drive and walk share the 3336 m distance and differ only in the estimated minutes.
        assertEquals("约5分钟,3336m", text(activity, R.id.text_location_navigate_start_drive));
        assertEquals("约40分钟,3336m", text(activity, R.id.text_location_navigate_start_walk));
        ViewGroup buses = (ViewGroup) activity.findViewById(R.id.layout_location_navigate_bus_list);
        assertEquals(Collections.singletonList("公交 约 10分钟"), texts(buses));
        buses.getChildAt(0).performClick();
        Intent transit = shadowOf(activity).getNextStartedActivity();
        // Tapping a bus summary starts the transit route screen with type 2 and the tapped route's
        // index.
        assertEquals(2, transit.getIntExtra("type", -1));
        assertEquals(0, transit.getIntExtra("index", -1));
        activity.findViewById(R.id.btn_location_navigate_walk).performClick();
        Intent walk = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationNavigateMapActivity.class.getName(), walk.getComponent().getClassName());
        // The walk button uses type 1 and passes only the destination; the map screen takes its
        // start from the fix.
        assertEquals(1, walk.getIntExtra("type", -1));
        assertEquals(LAT + 0.03, walk.getDoubleExtra("lat", 0), 1e-9);

        Activity drawn = start(LocationNavigateMapActivity.class, walk);
        BaiduMap map = map(drawn);
        // A drawn route adds a start marker and an end marker, in that order.
        assertTrue(waitUntil(() -> map.getOverlays().size() == 2));
        assertEquals(LAT, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(LAT + 0.03, ((Marker) map.getOverlays().get(1)).getPosition().latitude, 1e-9);
        // The camera centres on the midpoint of the route: LAT plus half of 0.03, which is LAT +
        // 0.015.
        assertEquals(LAT + 0.015, map.getMapStatus().target.latitude, 1e-9);
        assertTrue(listEnabled(drawn));
        shadowOf(drawn).clickMenuItem(R.id.menu_titlebar_location_more);
        Intent steps = shadowOf(drawn).getNextStartedActivity();
        assertEquals(LocationNavigateNodeListActvity.class.getName(), steps.getComponent().getClassName());
        Activity stepList = start(LocationNavigateNodeListActvity.class, steps);
        pump(50);
        // A single-step walk of 3336 m is listed as one step text ("步行3336米到达终点", walk 3336 m to
        // the end).
        assertEquals(Collections.singletonList("步行3336米到达终点"), texts(stepList.findViewById(android.R.id.content)));
    }

    @Test
    public void transitWithoutCityFindsNoRoute() {
        Activity activity = start(LocationNavigateActivity.class, route(null));
        // Without a city, transit gives "暂无结果" (no result) while drive and walk are still
        // computed.
        assertTrue(waitUntil(() -> text(activity, R.id.text_location_navigate_start_bus).equals("暂无结果")));
        // The loading overlay still has to be hidden when transit fails, or it would cover the
        // finished summaries.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.layout_general_loading).getVisibility() == View.GONE));
        assertEquals("约5分钟,3336m", text(activity, R.id.text_location_navigate_start_drive));
        assertEquals("约40分钟,3336m", text(activity, R.id.text_location_navigate_start_walk));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_location_navigate_bus_list)).getChildCount());

        // A transit map screen with no city extra finds no route: it shows the no-result snackbar,
        // draws nothing and leaves its list menu disabled.
        Activity drawn = start(LocationNavigateMapActivity.class, new Intent().putExtra("type", 2)
                .putExtra("lat", LAT + 0.03).putExtra("lng", LNG));
        assertTrue(waitUntil(() -> snackText("未找到结果") != null));
        assertTrue(map(drawn).getOverlays().isEmpty());
        assertFalse(listEnabled(drawn));
    }
}
