/*
 * Shows a tabbed pager of location-type pages, one LocationTypeContentFragment per entry of
 * AppConfig.loactionTypeList, each titled by the AppConfig.types entry at the same index.
 * Selections made on the pages go into AppConfig.locationTypeQueue. On leaving through either the
 * back key or the up button, the queue is joined into a comma-separated string and saved under
 * "loaction_user_list". Result code 99 is set before the activity finishes.
 */
package com.lordelor.lordelor.loaction;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.PreferencesUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;

public class LocationTypeListActivity extends UmengBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main);

        initNewsTabViewPager((LinearLayout) findViewById(R.id.layout_main));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initNewsTabViewPager(LinearLayout setLayout) {

        PagerSlidingTabStrip tabStrip = new PagerSlidingTabStrip(this, null);
        // Sizes are converted from dp and sp to pixels; for example, the strip is 40 dp high, so
        // it is 80 px on a screen with density 2.0.
        tabStrip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
        tabStrip.setIndicatorColorResource(R.color.app_main_color);
        tabStrip.setTextColorResource(R.color.text_color_level_3);
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundColor(Color.WHITE);

        setLayout.addView(tabStrip);

        ViewPager viewPager = new ViewPager(this, null);
        // FragmentPagerAdapter needs the pager to have a view id, so an existing resource id is
        // assigned to the pager built in code.
        viewPager.setId(R.id.umeng_update_id_ok);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayout.addView(viewPager);

        LoactionTypeAdapter adapter = new LoactionTypeAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // Attached after setAdapter because the strip builds its tabs from the adapter's count and
        // page titles.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public String getPageName() {
        return "LocationTypeListActivity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up button goes through onBackPressed so the selection is saved the same way
                // as with the back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Joins the ids with commas and no trailing separator: a queue of 3, 7, 12 becomes
        // "3,7,12", and an empty queue becomes "".
        String s="";
        for (int i=0;i<AppConfig.locationTypeQueue.size();i++){
            if (i!=0)
                s+=",";
            s+=String.valueOf(AppConfig.locationTypeQueue.get(i));
        }
        Log.v("save", s);
        PreferencesUtils.putString(this, "loaction_user_list", s);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives code 99.
        setResult(99);
        super.onBackPressed();
    }

    public class LoactionTypeAdapter extends FragmentPagerAdapter {

        public LoactionTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return LocationTypeContentFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page index also indexes AppConfig.types, so types needs at least as many
            // entries as loactionTypeList.
            return AppConfig.types[position];
        }

        @Override
        public int getCount() {
            return AppConfig.loactionTypeList.length;
        }
    }
}
