/*
 * Builds the FM tab screen: it inflates a layout, then adds a sliding tab strip and a ViewPager to
 * the layout's LinearLayout in code. Pages come from FMTypeAdapter, which makes one
 * FMContentFragment per FM category, with the count and titles taken from AppConfig.
 */
package com.lordelor.lordelor.fm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.PlaceholderFragment;

/**
 * FM主界面碎片
 */
public class FMTabFragment extends PlaceholderFragment {

    /**
     * Empty public constructor, so the framework can recreate the fragment.
     */
    public FMTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        LinearLayout setLayout = (LinearLayout) rootView.findViewById(R.id.layout_main);

        // 加入PagerTabStrip滑动条
        initNewsTabViewPager(setLayout);

        return rootView;
    }

    private void initNewsTabViewPager(LinearLayout setLayout) {
        // 创建分类按钮
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(getActivity(), null);
        // Sizes are converted from dp and sp to pixels; for example, 40 dp at density 2.0 is 80
        // px.
        tabs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())));
        tabs.setIndicatorColorResource(R.color.app_main_color);
        tabs.setTextColorResource(R.color.text_color_level_3);
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        tabs.setShouldExpand(true);

        // 创建主ViewPager
        setLayout.addView(tabs);
        ViewPager tabPager = new ViewPager(getActivity(), null);
        // FragmentPagerAdapter tags its pages with the pager's id, so the pager needs one; an
        // existing resource id is reused.
        tabPager.setId(R.id.umeng_update_id_ok);
        tabPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setLayout.addView(tabPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        FMTypeAdapter newsTypeAdapter = new FMTypeAdapter(getChildFragmentManager());
        tabPager.setAdapter(newsTypeAdapter);
        // Called after setAdapter because the strip reads page titles and count from the pager's
        // adapter.
        tabs.setViewPager(tabPager);

    }


    public class FMTypeAdapter extends FragmentPagerAdapter {

        public FMTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page position serves as the category index.
            return FMContentFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Titles are looked up by index in AppConfig.fmSortList, so this count must not exceed
            // that list's size.
            return AppConfig.getFMSortCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AppConfig.fmSortList.get(position).title;
        }
    }

}
