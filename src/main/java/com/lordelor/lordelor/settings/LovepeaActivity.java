/*
 * Opened from SettingsActivity's Lovepea row: a plain information screen with one short text.
 */
package com.lordelor.lordelor.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.lordelor.lordelor.base.UmengBaseActivity;

public class LovepeaActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("感谢您使用本应用。我们会继续用心为您带来身边的新闻与资讯，欢迎在设置中通过意见反馈告诉我们您的想法。");
        setContentView(textView);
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
        return "LovepeaActivity";
    }
}
