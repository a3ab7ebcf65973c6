/*
 * Opened from SettingsActivity's About row: shows the app name and the version name
 * read from the package info.
 */
package com.lordelor.lordelor.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;

public class AboutActivity extends UmengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView nameText = new TextView(this);
        nameText.setText(R.string.app_name);
        nameText.setTextSize(24);
        layout.addView(nameText);

        TextView versionText = new TextView(this);
        try {
            versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText("获取失败");
        }
        layout.addView(versionText);

        setContentView(layout);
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
        return "AboutActivity";
    }
}
