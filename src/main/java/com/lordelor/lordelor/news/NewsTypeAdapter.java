/*
 * Pager adapter that turns the user's ordered list of news sorts into tab pages. Each position's
 * sort type chooses the page fragment, and its title becomes the tab label.
 */
package com.lordelor.lordelor.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.base.GeneralFragment;
import com.lordelor.lordelor.module.NewsSortInformation;

import java.util.ArrayList;

public class NewsTypeAdapter extends FragmentStatePagerAdapter {

    public NewsTypeAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Callers replace this list wholesale and then call notifyDataSetChanged, and the count and
     * titles follow it.
     */
    ArrayList<NewsSortInformation> data = new ArrayList<NewsSortInformation>();

    @Override
    public Fragment getItem(int position) {
        GeneralFragment fragment = null;

        // Special finance sorts get their own fragment. Every other sort gets a content fragment
        // whose sortId is looked up in AppConfig.newsSortList using the sort's id as an index, so
        // ids must be valid positions in that list.
        switch (data.get(position).type) {
            case SORT_TYPE_SPECIAL_FINANCE:
                fragment = new NewsSpecFinanceFragment();
                break;
            default:
                fragment = new NewsContentFragment();
                ((NewsContentFragment)fragment).fragmentId = data.get(position).id;
                ((NewsContentFragment)fragment).sortId = AppConfig.newsSortList.get(
                        ((NewsContentFragment)fragment).fragmentId).sortId;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).title;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
