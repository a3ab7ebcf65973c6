/*
 * Opened from LocationNavigateMapActivity's menu: lists the route's step
 * instructions, passed as the String ArrayList extra "node_list", one row each.
 */
package com.lordelor.lordelor.loaction;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordelor.lordelor.base.UmengBaseActivity;

import java.util.ArrayList;

public class LocationNavigateNodeListActvity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> nodeList = getIntent().getStringArrayListExtra("node_list");
        if (nodeList == null) {
            nodeList = new ArrayList<>();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nodeList));
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "LocationNavigateNodeListActvity";
    }
}
