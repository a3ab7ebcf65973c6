/*
 * Factory that maps navigation section numbers 1 to 5 to their section fragments and falls back to
 * this placeholder, which only inflates fragment_main. Each fragment it returns carries the
 * zero-based section index as an argument.
 */
package com.lordelor.lordelor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordelor.lordelor.R;
import com.lordelor.lordelor.fm.FMTabFragment;
import com.lordelor.lordelor.loaction.LocationFragment;
import com.lordelor.lordelor.news.NewsContentFragment;
import com.lordelor.lordelor.news.NewsTabFragment;
import com.lordelor.lordelor.pics.PicListFragment;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "navigation_section_number";

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static Fragment newInstance(int sectionNumber) {
        Fragment fragment;
        // Section 3 reuses NewsContentFragment with a fixed sortId written directly to its field.
        // Any number outside 1 to 5 gets the placeholder.
        switch (sectionNumber) {
            case 1:
                fragment = new NewsTabFragment();
                break;
            case 2:
                fragment = new PicListFragment();
                break;
            case 3:
                fragment = new NewsContentFragment();
                ((NewsContentFragment) fragment).sortId = "39887";
                break;
            case 4:
                fragment = new LocationFragment();
                break;
            case 5:
                fragment = new FMTabFragment();
                break;
            default:
                fragment = new PlaceholderFragment();
                break;
        }
        Bundle args = new Bundle();
        // Stored zero-based, so section 1 is saved as 0.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber - 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);
        return rootView;
    }
}
