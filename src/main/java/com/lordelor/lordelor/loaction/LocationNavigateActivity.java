/*
 * Shows the destination's name, phone and address, then plans driving, walking and transit routes
 * between the start and end coordinates passed in the intent. The three searches are chained on
 * one RoutePlanSearch: onCreate sends the driving request, the driving callback sends the walking
 * request, and the walking callback sends the transit request with the "city" extra. Each callback
 * fills its own summary text, or a no-result message, and on success wires a view that opens
 * LocationNavigateMapActivity. That activity receives the end point, the city and a type code: 0
 * drive, 1 walk, 2 transit. The transit result, found or not, sends the handler message that
 * hides the loading overlay.
 */
package com.lordelor.lordelor.loaction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;

public class LocationNavigateActivity extends UmengBaseActivity{

	/**
	 * Loading overlay, hidden by the handler once the transit result has been shown.
	 */
	private RelativeLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvitity_location_details_navgate);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_general_loading);
		
		TextView titleTextView = (TextView) findViewById(R.id.text_location_navigate_title);
		titleTextView.setText(intent.getStringExtra("name"));
		
		TextView phontTextView = (TextView) findViewById(R.id.text_location_navigate_phone);
		String phone = intent.getStringExtra("phone");
		// An empty phone string shows a no-information placeholder instead.
		if(phone.equals(""))
			phontTextView.setText("暂无信息");
		else
			phontTextView.setText(phone);
		
		TextView addressTextView = (TextView) findViewById(R.id.text_location_navigate_address);
		addressTextView.setText(intent.getStringExtra("address"));
		
		// A missing coordinate extra defaults to 0.
		final LatLng start = new LatLng(intent.getDoubleExtra("start_position_lat", 0),
				intent.getDoubleExtra("start_position_lng", 0));
		final LatLng end = new LatLng(intent.getDoubleExtra("end_position_lat", 0),
				intent.getDoubleExtra("end_position_lng", 0));
		final PlanNode stNode = PlanNode.withLocation(start);
		final PlanNode enNode = PlanNode.withLocation(end);
		// One search instance serves all three modes; its single listener receives every result.
		final RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
		
		// 路线规划结果：驾车 -> 步行 -> 公交 依次发起
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener()
		{
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result)
			{
						final TextView textView = (TextView) findViewById(R.id.text_location_navigate_start_walk);
						// The transit request is sent before the walking result is checked, so the
						// chain continues even when walking fails.
						mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode)
									.city(getIntent().getStringExtra("city")));
				
						if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
						{
							textView.setText("暂无结果");
							return;
						}
						if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
						{
							textView.setText("暂无结果");
							// 起终点或途经点地址有岐义
							return;
						}
						if (result.error == SearchResult.ERRORNO.NO_ERROR)
						{
							// Integer division by 60 gives whole minutes, so a route line with
							// duration 1250 and distance 1400 reads "约20分钟,1400m".
							textView.setText("约"+result.getRouteLines().get(0).getDuration()/60+"分钟,"
									+result.getRouteLines().get(0).getDistance()+"m");
							LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_location_navigate_walk);
							btnLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(LocationNavigateActivity.this,
											LocationNavigateMapActivity.class);
									intent.putExtra("lat", end.latitude);
									intent.putExtra("lng", end.longitude);
									// Type 1 selects walking in this file's code scheme.
									intent.putExtra("type", 1);
									intent.putExtra("city", getIntent().getStringExtra("city"));
									startActivity(intent);
								}
							});
						}
			}
			@Override
			public void onGetTransitRouteResult(
					TransitRouteResult result) {
				// Transit is the last answer of the chain, so the search is done with.
				mSearch.destroy();
				final TextView textView = (TextView) findViewById(R.id.text_location_navigate_start_bus);					
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					textView.setText("暂无结果");
					handler.sendEmptyMessage(0);
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					textView.setText("暂无结果");
					// 起终点或途经点地址有岐义
				}
				else if (result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					// The heading shows the number of transit plans returned.
					textView.setText(result.getRouteLines().size()+"条线路");
					
					LinearLayout busListLayout = (LinearLayout) findViewById(R.id.layout_location_navigate_bus_list);
					// Old rows are removed so a repeated result doesn't duplicate the list.
					busListLayout.removeAllViews();
					for(int i = 0; i < result.getRouteLines().size(); i++)
					{
						// A final copy for the click listener, which passes it as "index" so the
						// map screen gets the same plan.
						final int routeIndex = i; 
						TransitRouteLine routeLine = result.getRouteLines().get(i);
						LinearLayout layout = (LinearLayout) LayoutInflater.from(LocationNavigateActivity.this).inflate(R.layout.listitem_location_navigate_bus, null);
						TextView infoText = (TextView) layout.findViewById(R.id.text_location_navigate_bus_info);
						// 拼接该方案中所有公交线路名称
						String string = "";
						int j = 0;
						// Joins the titles of the bus steps only, with "->". Two bus steps "B1"
						// and "B2" with a duration of 1800 give "B1->B2 约 30分钟".
						for (TransitRouteLine.TransitStep step : routeLine.getAllStep()) {
							if(step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE){
								VehicleInfo info = step.getVehicleInfo();
								if(j == 0)
									string += info.getTitle();
								else
									string += "->"+info.getTitle();
								j++;
							}
						}
						string += " 约 "+ routeLine.getDuration()/60+"分钟";
						
						infoText.setText(string);
						busListLayout.addView(layout);
						layout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LocationNavigateActivity.this,
										LocationNavigateMapActivity.class);
								intent.putExtra("lat", end.latitude);
								intent.putExtra("lng", end.longitude);
								intent.putExtra("type", 2);
								intent.putExtra("index", routeIndex);
								intent.putExtra("city", getIntent().getStringExtra("city"));
								startActivity(intent);
							}
						});
					}
					// The handler message is sent only after every row has been added.
					handler.sendEmptyMessage(0);
				}
			}
			@Override
			public void onGetDrivingRouteResult(
					DrivingRouteResult result) {
				// The walking request is sent before the driving result is checked, so walking and
				// transit are still planned when driving fails.
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
				final TextView textView = (TextView) findViewById(R.id.text_location_navigate_start_drive);
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					textView.setText("暂无结果");
					return;
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
				{
					textView.setText("暂无结果");
					// 起终点或途经点地址有岐义
				}
				else if (result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					textView.setText("约"+result.getRouteLines().get(0).getDuration()/60+"分钟,"
							+result.getRouteLines().get(0).getDistance()+"m");
					LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_location_navigate_car);
					btnLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LocationNavigateActivity.this,
									LocationNavigateMapActivity.class);
							intent.putExtra("lat", end.latitude);
							intent.putExtra("lng", end.longitude);
							intent.putExtra("type", 0);
							intent.putExtra("city", getIntent().getStringExtra("city"));
							startActivity(intent);
						}
					});
				}
			}
	
		};
		// The listener is set before the first request, so the driving result and the searches
		// chained from it are delivered.
		mSearch.setOnGetRoutePlanResultListener(listener);
		// 发起自驾路线规划
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action-bar up arrow acts like the back button.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can change
	 * views. It hides the overlay at once and also calls fadeoutLoadingLayout.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);
			fadeoutLoadingLayout();
		}
	};
	/**
	 * Returns a fixed name for this screen to the base activity.
	 */
	@Override
	public String getPageName() {
		return "LocationNavigateActivity";
	}
}
