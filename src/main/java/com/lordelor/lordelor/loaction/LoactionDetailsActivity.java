/*
 * Shows a map of places near the user that match a keyword from the launching intent. onCreate
 * starts a location client that reports a fix every 3000 ms. The first fix triggers one nearby
 * search with a 1000 m radius, and every fix refreshes the user's dot and the shared city field.
 * The search callback places a numbered marker for each result, stores the results in poisList,
 * enables the menu item that opens the list screen and hides the loading overlay through the
 * handler. Tapping a marker shows an info window, and tapping that window opens navigation from
 * the user's position to the place.
 */
package com.lordelor.lordelor.loaction;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.module.POIItem;

import java.util.ArrayList;
import java.util.List;

public class LoactionDetailsActivity extends UmengBaseActivity {

    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Set only after a successful search; onPrepareOptionsMenu reads it to decide whether the
     * first menu item is enabled.
     */
    boolean isDataLoaded;
    MapView mapView;

    BaiduMap baiduMap;
    String keyWordString;

    PoiSearch poiSearch;

    /**
     * Written by each location fix and forwarded as the city extra to both the navigation and list
     * screens; it stays null until the first fix arrives.
     */
    private String city;
    /**
     * Filled by a successful search in result order, which is the same order as the numbered
     * marker icons; handed to the list screen.
     */
    ArrayList<POIItem> poisList = new ArrayList<POIItem>();

    RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mapview);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_general_loading);
        // The loading overlay stays visible until the search callback posts to handler, which
        // fades it out.
        loadingLayout.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapView = (MapView) findViewById(R.id.mapview_activity_loaction);

        //定位
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数


        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
            /*设置返回的定位结果坐标系*/
        int span=3000;
        // A new fix is requested every 3000 ms, so onReceiveLocation keeps firing for as long as
        // the client runs.
        option.setScanSpan(span);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);

        mLocationClient.setLocOption(option);
        mLocationClient.registerNotify(new BDNotifyListener() {
            @Override
            public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
                super.SetNotifyLocation(latitude, longitude, radius, coorType);
            }
        });
        // Fixes start arriving in MyLocationListener from here on; onDestroy stops the client.
        mLocationClient.start();


        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);


        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker carries its POIItem in its bundle under "data", put there when the
                // marker was created in the search callback.
                final POIItem poiitem = (POIItem) marker.getExtraInfo().get("data");
                final LatLng myLocation = new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude);
                View infoView = LayoutInflater.from(LoactionDetailsActivity.this).inflate(R.layout.layout_location_poiinfo, null);
                ((TextView)infoView.findViewById(R.id.text_location_infoview_title)).setText(poiitem.name);
                ((TextView)infoView.findViewById(R.id.text_location_infoview_info)).setText(poiitem.addr);
                // Straight-line distance in metres, rounded for display; for example 153.6 shows
                // as 154m.
                double distance = DistanceUtil.getDistance(poiitem.position, myLocation);
                ((TextView)infoView.findViewById(R.id.text_location_infoview_distance)).setText(Math.round(distance) + "m");

                LatLng ll = marker.getPosition();
                Point p = baiduMap.getProjection().toScreenLocation(ll);
                LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
                // The offset is in pixels: on a density of 2.0 it is -(int)(60 + 0.5) = -60, that
                // is 30 dp converted to pixels. The anchor is the marker position passed through
                // the screen projection and back.
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoView), llInfo, -(int) (30 * getResources().getDisplayMetrics().density + 0.5f), new InfoWindow.OnInfoWindowClickListener(){
                    @Override
                    public void onInfoWindowClick() {
                        baiduMap.hideInfoWindow();
                        Intent intent = new Intent(LoactionDetailsActivity.this, LocationNavigateActivity.class);
                        intent.putExtra("name", poiitem.name);
                        intent.putExtra("address", poiitem.addr);
                        intent.putExtra("phone", poiitem.phone);
                        intent.putExtra("start_position_lat", myLocation.latitude);
                        intent.putExtra("start_position_lng", myLocation.longitude);
                        intent.putExtra("end_position_lat", poiitem.position.latitude);
                        intent.putExtra("end_position_lng", poiitem.position.longitude);
                        intent.putExtra("city", city);
                        Log.v("city", String.valueOf(city));
                        startActivity(intent);
                    }
                });

                // Shows the window first, then pans the camera so the tapped place is centred.
                baiduMap.showInfoWindow(mInfoWindow);

                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(poiitem.position));
                return false;
            }
        });

        // NORMAL mode with direction display turned on and the default user icon (null).
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,null);
        baiduMap.setMyLocationConfigeration(config);

        // Keyword for the nearby search; it is read here but used only once the first fix arrives.
        keyWordString = getIntent().getStringExtra("location_keyword");

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null or not-found result shows a notice and leaves the markers and poisList
                // untouched. Any other error code skips both branches and only reaches the
                // re-centring below.
                if (poiResult == null
                    || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    SnackBar snackBar = new SnackBar(LoactionDetailsActivity.this, "未找到结果", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    snackBar.setColorButton(getResources().getColor(R.color.app_main_color));
                    snackBar.show();
                } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                    // Removes earlier overlays before this result's markers are added.
                    mapView.getMap().clear();
                    List<PoiInfo> pois = poiResult.getAllPoi();
                    for(int i = 0,len = pois.size(); i < len; i++){
                        // Icon names are built from the 1-based index, so the third result uses
                        // icon_mark3_h. A page holds at most 20 results, so the highest name
                        // requested is icon_mark20_h.
                        int resId = getResources().getIdentifier("icon_mark"+(i+1)+"_h", "drawable", getPackageName());
                        PoiInfo poi = pois.get(i);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(resId);
                        OverlayOptions option = new MarkerOptions()
                                .position(poi.location)
                                .icon(bitmap).zIndex(5);
                        Marker marker = (Marker) (baiduMap.addOverlay(option));

                        POIItem item = new POIItem();
                        item.name = poi.name;
                        item.addr = poi.address;
                        item.phone = poi.phoneNum;
                        item.position = poi.location;
                        poisList.add(item);


                        Bundle bundle = new Bundle();
                        // POIItem goes into the marker bundle as a Serializable here and to the
                        // list screen as a Parcelable list, so the class implements both.
                        bundle.putSerializable("data", item);
                        marker.setExtraInfo(bundle);
                    }

                    isDataLoaded = true;
                    // Makes the menu be prepared again so that onPrepareOptionsMenu now sees
                    // isDataLoaded as true.
                    supportInvalidateOptionsMenu();
                }
                // Runs whatever the result: it centres the map on the latest user fix at zoom 18
                // and then hides the loading overlay through the handler.
                LatLng p = new LatLng(baiduMap.getLocationData().latitude, baiduMap.getLocationData().longitude);
                MapStatus mMapStatus = new MapStatus.Builder().target(p).zoom(18).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                baiduMap.setMapStatus(mMapStatusUpdate);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                Log.e("poi_details",poiDetailResult.getName());
            }
        });
    }

    @Override
    public String getPageName() {
        return "LoactionDetailsActivity";
    }

    @Override
    protected void onDestroy() {
        // Releases the search, the location layer, the map view and finally the location client
        // before the base teardown.
        poiSearch.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_titlebar_location_more:
                Intent intent = new Intent(LoactionDetailsActivity.this, LocationDetailsPoiListActivity.class);
                // Passes the stored results and the user's latest coordinates, which the list
                // screen uses to compute its distances.
                intent.putParcelableArrayListExtra("poi_list", poisList);
                intent.putExtra("user_lat", baiduMap.getLocationData().latitude);
                intent.putExtra("user_lng", baiduMap.getLocationData().longitude);
                intent.putExtra("city", city);
                Log.v("city", String.valueOf(city));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_location_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 0 is the first item of activity_location_details; it stays disabled until a search
        // has succeeded.
        MenuItem item = menu.getItem(0);
        if (isDataLoaded) {
            item.setEnabled(true);
        }else {
            item.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Makes the search run only on the first fix; later fixes only move the user dot and
         * update city.
         */
        private boolean isLoaded;

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null && baiduMap != null) {
                return;
            }
            // The accuracy radius and the direction go into the user dot along with the
            // coordinates.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            city = location.getCity();

            baiduMap.setMyLocationData(locData);
            if (!isLoaded) {
                isLoaded = true;

                LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
                // Asks for up to 20 matches within 1000 m of the first fix, nearest first; the
                // results arrive in onGetPoiResult.
                poiSearch.searchNearby(new PoiNearbySearchOption()
                        .keyword(keyWordString)
                        .location(p)
                        .pageCapacity(20)
                        .radius(1000)
                        .sortType(PoiSortType.distance_from_near_to_far));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * Receives the single message sent at the end of onGetPoiResult.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            fadeoutLoadingLayout();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view, guarded in case it has not been assigned yet.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

}
