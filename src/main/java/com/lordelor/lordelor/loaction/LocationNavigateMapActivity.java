/*
 * Shows the device's position on a map and, after the first location fix, plans a route from that
 * fix to the coordinates passed in the launching Intent, then draws it. The location client
 * reports every 3 seconds to MyLocationListener, which updates the map's my-location layer. Only
 * the first report creates a RoutePlanSearch, and the Intent's "type" extra picks driving, walking
 * or transit. The shared result listener draws the route and fades out the loading layout through
 * the handler. It also fills nodeArrayList with step instructions, sets isDataLoaded and
 * re-prepares the menu so its first item can open the step list.
 */
package com.lordelor.lordelor.loaction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;

import java.util.ArrayList;

public class LocationNavigateMapActivity extends UmengBaseActivity {

    MapView mapView;
    BaiduMap baiduMap;
    /**
     * Created and started in onCreate and stopped in onDestroy; it delivers every fix to
     * myListener.
     */
    public LocationClient mLocationClient = null;
    RoutePlanSearch routePlanSearch;

    /**
     * A single listener instance, so its isLoaded flag is shared by every location callback of
     * this activity.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Visible from onCreate until a route is drawn; if no route is ever drawn it stays visible.
     */
    RelativeLayout loadingLayout;

    /**
     * Step instructions of the drawn route, in route order, passed to the step-list screen under
     * "node_list".
     */
    ArrayList<String> nodeArrayList=new ArrayList<>();

    /**
     * Read by onPrepareOptionsMenu to enable the first menu item; it becomes true only after a
     * route line has been drawn.
     */
    boolean isDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_mapview);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_general_loading);

        loadingLayout.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.mapview_activity_loaction);

        mLocationClient = new LocationClient(this.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption mOption = new LocationClientOption();
        mOption.setOpenGps(true);// 打开gps
        mOption.setCoorType("bd09ll"); // 设置坐标类型
        // A fix is requested every 3000 ms, so onReceiveLocation runs repeatedly and only the
        // isLoaded flag limits route planning to one search.
        mOption.setScanSpan(3000);
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(true);
        mOption.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(mOption);
        // This notify listener only delegates to the superclass and adds no behaviour of its own.
        mLocationClient.registerNotify(new BDNotifyListener() {
            @Override
            public void SetNotifyLocation(double latitude, double longitude, float radius, String from) {
                super.SetNotifyLocation(latitude, longitude, radius, from);
            }
        });
        // The client starts only after its options and listener are set, so the first fix already
        // uses these settings and reaches myListener.
        mLocationClient.start();

        baiduMap = mapView.getMap();
        // The my-location layer must be on for setMyLocationData to show the position, and the
        // route start point is later read back from it.
        baiduMap.setMyLocationEnabled(true);
        // NORMAL mode keeps the camera where it is, true shows the device direction, and null
        // keeps the default marker icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Set on the first usable fix, so the route search is started at most once.
         */
        private boolean isLoaded;

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null || baiduMap == null)
                return;

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();

            // The data is stored before planning because the start node is read back from
            // baiduMap.getLocationData(), which then holds this fix's coordinates.
            baiduMap.setMyLocationData(locData);

            // 首次定位后发起路线规划
            if (!isLoaded) {
                // Set before the search is issued so that the fixes arriving every 3 seconds start
                // no second search.
                isLoaded = true;

                PlanNode stNode = PlanNode.withLocation(new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude));
                // The destination comes from the "lat" and "lng" extras; if one is missing, that
                // coordinate is 0.
                PlanNode enNode = PlanNode.withLocation(new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0)));

                routePlanSearch = RoutePlanSearch.newInstance();
                // The listener is attached before any search is issued so that the single result
                // reaches it.
                routePlanSearch.setOnGetRoutePlanResultListener(listener);

                // 0 (also the default) plans driving, 1 plans walking, and 2 plans transit within
                // the "city" extra. Any other value starts no search, so the loading layout stays
                // and the menu item stays disabled.
                switch (getIntent().getIntExtra("type", 0)) {
                    case 0:
                        routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                                .from(stNode).to(enNode));
                        break;
                    case 1:
                        routePlanSearch.walkingSearch(new WalkingRoutePlanOption()
                                .from(stNode).to(enNode));
                        break;
                    case 2:
                        routePlanSearch.transitSearch(new TransitRoutePlanOption()
                                .city(getIntent().getStringExtra("city"))
                                .from(stNode).to(enNode));
                        break;
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Each callback shows a snackbar for a null or failed result, otherwise draws one route line,
     * and always ends by destroying routePlanSearch.
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            if (walkingRouteResult != null && walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    showSnakBar();
                    return;
                }
            } else
                showSnakBar();

            // A null or failed result skips drawing entirely, leaving isDataLoaded false and the
            // loading layout visible.
            if (walkingRouteResult != null && walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
                // The overlay handles marker taps on the drawn route.
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(walkingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                // Moves and zooms the camera so the whole route fits on screen.
                overlay.zoomToSpan();

                // The message content is ignored; any message makes the handler fade out the
                // loading layout on the UI thread.
                handler.sendEmptyMessage(0);

                // Cleared first so the list holds only this route's steps.
                nodeArrayList.clear();
                for (WalkingRouteLine.WalkingStep step: walkingRouteResult.getRouteLines().get(0).getAllStep()){
                    nodeArrayList.add(step.getInstructions());
                }

                // Set before supportInvalidateOptionsMenu so onPrepareOptionsMenu sees true and
                // enables the item.
                isDataLoaded=true;

                //保证isDataLoaded操作完毕后再执行invalidate
                supportInvalidateOptionsMenu();
            }

            // Only one search is ever issued, so the search object is released after its single
            // result.
            routePlanSearch.destroy();
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            // Chooses which transit line is drawn and listed, defaulting to 0; for example, index
            // 1 draws the second line returned.
            int index=getIntent().getIntExtra("index", 0);

            if (transitRouteResult != null && transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    showSnakBar();
                    return;
                }
            } else
                showSnakBar();

            if (transitRouteResult != null && transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                TransitRouteOverlay overlay = new TransitRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                // The same index is used here and in the step loop below, so the overlay and the
                // step list describe the same line.
                overlay.setData(transitRouteResult.getRouteLines().get(index));
                overlay.addToMap();
                overlay.zoomToSpan();

                handler.sendEmptyMessage(0);

                for (TransitRouteLine.TransitStep step: transitRouteResult.getRouteLines().get(index).getAllStep()){
                    nodeArrayList.add(step.getInstructions());
                }

                isDataLoaded = true;

                //保证isDataLoaded操作完毕后再执行invalidate
                supportInvalidateOptionsMenu();
            }

            routePlanSearch.destroy();
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义
                    showSnakBar();
                    return;
                }
            } else
                showSnakBar();

            if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(drivingRouteResult.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                handler.sendEmptyMessage(0);

                // Appends the driving steps of the first route line, which is the one the overlay
                // draws.
                for (DrivingRouteLine.DrivingStep step: drivingRouteResult.getRouteLines().get(0).getAllStep()){
                    nodeArrayList.add(step.getInstructions());
                }

                isDataLoaded=true;

                //保证isDataLoaded操作完毕后再执行invalidate
                supportInvalidateOptionsMenu();
            }

            routePlanSearch.destroy();
        }

    };

    @Override
    protected void onDestroy() {
        // Turns off the location layer before the map view is destroyed, and stops the client so
        // no more fixes arrive.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mLocationClient.stop();
        // A search still running is dropped, so no late route is drawn on the destroyed map.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the activity's resume and pause calls to start and stop its own
        // rendering.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            // Opens the step list with the instructions collected so far; this item is enabled
            // only after a route has been drawn.
            case R.id.menu_titlebar_location_more:
                Intent it=new Intent(LocationNavigateMapActivity.this,LocationNavigateNodeListActvity.class);
                it.putStringArrayListExtra("node_list",nodeArrayList);
                startActivity(it);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_location_details,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The first item of the inflated menu stays disabled until isDataLoaded is true; it is
        // re-evaluated whenever supportInvalidateOptionsMenu is called.
        MenuItem item=menu.getItem(0);
        if (isDataLoaded)
            item.setEnabled(true);
        else
            item.setEnabled(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views; every message, whatever its code, fades out the loading layout.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            fadeoutLoadingLayout();
        }
    };

    void showSnakBar(){
        // The snackbar has an empty button label and a click handler that does nothing, so it only
        // shows the "no results found" text.
        SnackBar snakbar=new SnackBar(LocationNavigateMapActivity.this,"未找到结果","", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        snakbar.setColorButton(getResources().getColor(R.color.app_main_color));
        snakbar.show();
    }

    @Override
    public String getPageName() {
        return "LocationNavigateMapActivity";
    }

}
