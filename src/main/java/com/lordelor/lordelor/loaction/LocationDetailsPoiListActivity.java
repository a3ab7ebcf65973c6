/*
 * Lists the places found on the map screen as cards, each showing the distance from the user, the
 * name, the phone number and the address. onCreate reads the POIItem list and the user's
 * coordinates from the launching intent and hands them to PoiListAdapter, which reuses card views
 * through PoiHolder. Tapping a card opens navigation from the user's position to that place and
 * forwards the city extra unchanged.
 */
package com.lordelor.lordelor.loaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.module.POIItem;

import java.util.ArrayList;

public class LocationDetailsPoiListActivity extends UmengBaseActivity {
    LatLng myLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locataion_poi_list);

        ListView lst = (ListView) findViewById(R.id.listview_location_pois);
        PoiListAdapter adapter = new PoiListAdapter();
        // Replaces the adapter's initial empty list with the list from the intent.
        adapter.list = getIntent().getParcelableArrayListExtra("poi_list");
        // Missing coordinates default to 0,0, and every distance is then measured from that point.
        myLocation = new LatLng(getIntent().getDoubleExtra("user_lat", 0), getIntent().getDoubleExtra("user_lng", 0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lst.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public String getPageName() {
        return "LocationDetailsPoiListActivity";
    }

    class PoiListAdapter extends BaseAdapter {

        ArrayList<POIItem> list = new ArrayList<POIItem>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public POIItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row, so item ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PoiHolder holder = null;
            // Inflates a card and caches its views only for a fresh row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder  = new PoiHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_location_poicard, null);
                holder.distanceTextView = (TextView)convertView.findViewById(R.id.text_location_poicard_distance);
                holder.titleTextView = (TextView)convertView.findViewById(R.id.text_location_poicard_title);
                holder.phoneTextView = (TextView)convertView.findViewById(R.id.text_location_poicard_phone);
                holder.infoTextView = (TextView)convertView.findViewById(R.id.text_location_poicard_info);
                holder.navigateBtn = (TextView)convertView.findViewById(R.id.btn_location_poicard_navigate);
                convertView.setTag(holder);
            }else{
                holder = (PoiHolder) convertView.getTag();
            }

            // Distance in metres from the user position passed in the intent, rounded; for example
            // 999.4 shows as 999m.
            double distance = DistanceUtil.getDistance(getItem(position).position, myLocation);
            holder.distanceTextView.setText(Math.round(distance)+"m");

            holder.titleTextView.setText(getItem(position).name);

            holder.phoneTextView.setText(getItem(position).phone);

            holder.infoTextView.setText(getItem(position).addr);

            // The listener is replaced on every bind, so a recycled row always opens navigation to
            // the place at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LocationDetailsPoiListActivity.this, LocationNavigateActivity.class);
                    intent.putExtra("name", getItem(position).name);
                    intent.putExtra("address", getItem(position).addr);
                    intent.putExtra("phone", getItem(position).phone);
                    intent.putExtra("start_position_lat", myLocation.latitude);
                    intent.putExtra("start_position_lng", myLocation.longitude);
                    intent.putExtra("end_position_lat", getItem(position).position.latitude);
                    intent.putExtra("end_position_lng", getItem(position).position.longitude);
                    // The city is read from this screen's own intent rather than stored, so it is
                    // whatever the map screen sent, including null.
                    intent.putExtra("city", getIntent().getStringExtra("city"));
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Keeps the card's TextViews so that getView skips repeated findViewById calls on recycled
     * rows.
     */
    class PoiHolder{
        TextView callBtn;
        TextView navigateBtn;
        TextView distanceTextView;
        TextView titleTextView;
        TextView phoneTextView;
        TextView infoTextView;
    }

}
