/*
 * Reads the article's fields from the extras of the launching Intent, shows the shared loading
 * layout and asks the inherited refreshData to fetch the content. The options menu inflates the
 * global menu before deferring to the parent.
 */
package com.lordelor.lordelor.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lordelor.lordelor.R;

public class NewsDetailsActivity extends com.lordelor.lordelor.news.NewsDetailsActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    protected void init() {
        // A missing string extra leaves its field null, and a missing "guikan" flag defaults to
        // false.
        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        articlelink = getIntent().getStringExtra("articlelink");
        articleid = getIntent().getStringExtra("news_details_articleid");
        videoid = getIntent().getStringExtra("videoid");
        isGuiKan = getIntent().getBooleanExtra("guikan", false);


        // The loading layout is made visible before the fetch starts, so it covers the screen
        // while the request runs.
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
        refreshData();


    }


    /**
     * Register a menu for activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
