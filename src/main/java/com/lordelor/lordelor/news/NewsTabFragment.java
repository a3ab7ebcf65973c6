/*
 * Builds the news screen: a tab strip bound to a pager whose pages come from the user's saved list
 * of news sorts, plus a full-screen popup for editing that list. The popup holds a draggable grid
 * of active sorts and a grid of dismissed ones, and tapping a cell moves it between them. Each
 * change is written to preferences under "news_sort_user_list" as comma-separated ids. Closing the
 * popup, by its close button or by Back (taken by the popup itself), calls refreshSort, which saves the
 * grid order and rebuilds the pager and tabs. While "local_has_added" is false it also sets up a
 * location client whose listener offers to add a sort matching the current city.
 */
package com.lordelor.lordelor.news;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.PlaceholderFragment;
import com.lordelor.lordelor.module.NewsSortInformation;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class NewsTabFragment extends PlaceholderFragment {

    PagerSlidingTabStrip tabStrip;

    ViewPager pager;

    NewsTypeAdapter adapter;

    /**
     * Draggable grid of the user's active sorts. It stays null until the edit button is first
     * tapped, which is why onKeyDown checks it before calling refreshSort.
     */
    DynamicGridView userNewsSortGridView;

    PopupWindow popupWindow;

    /**
     * Grid of sorts the user has removed. Tapping one appends it back to the active list.
     */
    GridView userDismissNewsSortGridView;

    /**
     * Created only while the "local_has_added" flag is false, and left null otherwise.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_main);
        // Builds the tab strip, pager and popup inside layout_main before any location setup, so
        // the listener's add handler always finds adapter, pager and tabStrip assigned.
        initNewsTabViewPager(inflater, layout);

        // The flag turns true once the add-city SnackBar has been shown, and false again if the
        // add fails. The location client is therefore set up only until an offer has been made.
        if (!PreferencesUtils.getBoolean(getActivity(), "local_has_added", false)) {
            //百度定位
            mLocationClient = new LocationClient(getActivity().getApplicationContext());

            //声明LocationClient类
            mLocationClient.registerLocationListener(myListener);    //注册监听函数
            LocationClientOption locationClientOption = new LocationClientOption();
            // Asks for address details on the location, which the listener needs in order to read
            // the city.
            locationClientOption.setAddrType("all");
            mLocationClient.setLocOption(locationClientOption);
            mLocationClient.start();
        }

        return rootView;
    }

    /**
     * Consumes Back only while the edit popup is showing, and saves the current order before
     * closing it. In every other case it returns false so the caller handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // refreshSort reads the adapter of userNewsSortGridView, so the popup must have been
            // opened at least once.
            if (popupWindow != null && userNewsSortGridView != null) {
                if (popupWindow.isShowing()) {
                    refreshSort();
                    popupWindow.dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 百度定位，获取行政城市信息，提示用户添加对应的栏目
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Stores the city in AppConfig.city, which both grid adapters use to show the location
         * icon. It then offers the first sort in AppConfig.newsSortList, not yet among the user's,
         * whose title is contained in the city name. For example, a city "南宁市" matches a sort
         * titled "南宁".
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null) {
                String city = location.getCity();
                if (city != null) {
                    AppConfig.city = city;
                    for (NewsSortInformation sti : AppConfig.newsSortList) {
                        //如果行政信息匹配现在已有的分类，那么，就提示用户是否添加到列表
                        // A channel the user already has is not offered again.
                        if (!AppConfig.newsSortUserList.contains(sti.id)
                                && (city.contains(sti.title) || city.equals(sti.title))) {
                            // Copied into a final local so the SnackBar click handler can use it
                            // after the loop has moved on.
                            final int cityId = sti.id;
                            try {
                                final SnackBar snackBar = new SnackBar(getActivity(), "是否添加" + city
                                        + "栏目?", "添加", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            //插入到分类列表下标为3的位置 (a shorter list gets it last)
                                            AppConfig.newsSortUserList.add(
                                                    Math.min(3, AppConfig.newsSortUserList.size()), cityId);
                                            // Saves the list, then reloads the pager adapter from
                                            // storage and rebinds pager and strip so the new tab
                                            // appears.
                                            AppConfig.saveUserSort(getActivity());

                                            adapter.data = AppConfig
                                                    .getNewsSortUserList(getActivity());
                                            adapter.notifyDataSetChanged();
                                            pager.setAdapter(adapter);
                                            tabStrip.setViewPager(pager);
                                            tabStrip.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            // Clearing the flag lets onCreateView set up the
                                            // location lookup again next time, so the offer can
                                            // repeat.
                                            PreferencesUtils.putBoolean(getActivity(), "local_has_added", false);
                                        }
                                    }
                                });
                                snackBar.setColorButton(getResources().getColor(R.color.app_main_color));
                                snackBar.setDismissTimer(4000);
                                snackBar.show();
                                // The flag is set as soon as the offer is shown, whether or not
                                // the user taps 添加.
                                PreferencesUtils.putBoolean(getActivity(), "local_has_added", true);
                            } catch (Exception e) {
                            }
                            // Only the first matching sort is offered.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds three children to setLayout in this order: an empty anchor FrameLayout, the tab row
     * with its edit button, and the pager. The anchor sits at the top so the popup drops down from
     * there.
     */
    private void initNewsTabViewPager(LayoutInflater inflater, LinearLayout setLayout) {
        final FrameLayout popFrameLayout = new FrameLayout(getActivity(), null);
        popFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayout.addView(popFrameLayout);
        RelativeLayout tabViewWithEditBtn = (RelativeLayout) inflater
                .inflate(R.layout.layout_tabstrip_with_editbtn, null);

        tabStrip = new PagerSlidingTabStrip(getActivity(), null);
        // Strip height is 40dp converted to pixels for the current display, e.g. 80 px at density
        // 2.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                .getDisplayMetrics()));
        tabStrip.setLayoutParams(params);

        tabStrip.setIndicatorColorResource(R.color.app_main_color);
        tabStrip.setTextColorResource(R.color.text_color_level_3);
        tabStrip.setIndicatorHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics())));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // The text size is given in sp and converted to pixels, so it follows the user's font
        // scale.
        tabStrip.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
                .getDisplayMetrics())));
        tabStrip.setUnderlineHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics())));
        ((FrameLayout) tabViewWithEditBtn.findViewById(R.id.layout_tabstrip)).addView(tabStrip);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        adapter = new NewsTypeAdapter(getChildFragmentManager());
        adapter.data = AppConfig.getNewsSortUserList(getActivity());

        final View popView = inflater.inflate(R.layout.layout_tabstrip_newstype, null);
        ImageView closeBtn = (ImageView) popView.findViewById(R.id.btn_tabstrip_close);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The focusable popup takes Back itself and closes without onKeyDown, so every close saves.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                refreshSort();
            }
        });

        ImageView editBtn = (ImageView) tabViewWithEditBtn.findViewById(R.id.btn_tabstrip_edit_open);
        setLayout.addView(tabViewWithEditBtn);

        pager = new ViewPager(getActivity(), null);
        // A fragment pager adapter needs its ViewPager to have an id to place page fragments into
        // it.
        pager.setId(R.id.umeng_update_id_ok);
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayout.addView(pager);

        // The pager must have its adapter before the strip is bound, because setViewPager reads
        // the pager's adapter.
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the popup and builds fresh adapters from the stored lists, so
                // both grids start from what was last saved.
                popupWindow.showAsDropDown(popFrameLayout, 0, 0);

                userNewsSortGridView = (DynamicGridView) popView.findViewById(R.id.gridview_tabstrip);
                final NewsTypeGridAdapter userNewsSortAdapter = new NewsTypeGridAdapter(getActivity(),
                        AppConfig.getNewsSortUserList(getActivity()), 3);
                userNewsSortGridView.setAdapter(userNewsSortAdapter);


                final NewsDismissGridAdapter newsDismissGridAdapter = new NewsDismissGridAdapter();
                newsDismissGridAdapter.list = AppConfig.getNewsSortUserDismissList(getActivity());
                userDismissNewsSortGridView = (GridView) popView.findViewById(R.id.grid_tabstrip_dismiss);
                userDismissNewsSortGridView.setAdapter(newsDismissGridAdapter);
                userDismissNewsSortGridView.setClickable(true);
                userDismissNewsSortGridView.setFocusable(true);

                userNewsSortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // At least one sort must remain, so removal is refused when one or fewer
                        // are left.
                        if (userNewsSortAdapter.getItems().size() <= 1) {
                            SnackBar snackBar = new SnackBar(getActivity(), "您无法移除最后一个栏目", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            snackBar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackBar.show();
                        } else {
                            // Removes every entry with the tapped id. It walks backward so that
                            // removals don't shift indices still to be visited.
                            int newsid = ((NewsSortInformation) userNewsSortGridView.getItemAtPosition(position)).id;
                            for (int i = userNewsSortAdapter.getItems().size() - 1; i >= 0; i--) {
                                if (((NewsSortInformation) userNewsSortAdapter.getItems().get(i)).id == newsid) {
                                    userNewsSortAdapter.getItems().remove(i);
                                }
                            }
                            // The dismissed grid is reloaded from AppConfig only after this save,
                            // so it reflects the removal.
                            AppConfig.setNewsSortUserList(getActivity(), userNewsSortAdapter.getItems());
                            userNewsSortAdapter.notifyDataSetChanged();
                            newsDismissGridAdapter.list = AppConfig.getNewsSortUserDismissList(getActivity());
                            newsDismissGridAdapter.notifyDataSetChanged();
                        }
                    }
                });

                userDismissNewsSortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Appends the tapped dismissed sort to the end of the active grid's list,
                        // dragged order included, then writes the ids joined by commas. For
                        // example, ids 1, 4 and 7 become "1,4,7".
                        ArrayList<NewsSortInformation> list = new ArrayList(userNewsSortAdapter.getItems());
                        list.add((NewsSortInformation) userDismissNewsSortGridView.getItemAtPosition(position));

                        String data = "";
                        boolean isFirst = true;
                        for (int i = 0; i < list.size(); i++) {
                            NewsSortInformation information = list.get(i);
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                data += ",";
                            }
                            data += information.id;
                        }
                        PreferencesUtils.putString(getActivity(), "news_sort_user_list", data);

                        // Both grids are reloaded from storage so the item leaves the lower grid
                        // and appears last in the upper one.
                        userNewsSortAdapter.set(AppConfig.getNewsSortUserList(getActivity()));
                        userNewsSortAdapter.notifyDataSetChanged();
                        newsDismissGridAdapter.list = AppConfig.getNewsSortUserDismissList(getActivity());
                        newsDismissGridAdapter.notifyDataSetChanged();
                    }
                });

                userNewsSortGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press starts drag mode for that cell.
                        userNewsSortGridView.startEditMode(position);
                        return true;
                    }
                });

                userNewsSortGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
                    @Override
                    public void onActionDrop() {
                        // Dropping ends drag mode. The new order lives only in the adapter until
                        // refreshSort saves it.
                        userNewsSortGridView.stopEditMode();
                    }
                });

                // The popup is made focusable and touchable after it is shown, and update applies
                // these settings to the already visible window.
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.update();


            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the edited order and rebuilds the tabs before hiding the popup.
                refreshSort();
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Serialises the active grid's current order, including drag changes, as comma-separated ids
     * such as "2,5,3". It saves that string and then reloads the pager and tabs from storage. It
     * requires userNewsSortGridView to have been set by the edit button.
     */
    void refreshSort() {
        String data = "";
        boolean isFirst = true;
        for (int i = 0; i < userNewsSortGridView.getAdapter().getCount(); i++) {
            NewsSortInformation information =
                    (NewsSortInformation) userNewsSortGridView.getAdapter().getItem(i);
            if (isFirst) {
                isFirst = false;
            } else {
                data += ",";
            }
            data += information.id;
        }
        PreferencesUtils.putString(getActivity(), "news_sort_user_list", data);


        adapter.data = AppConfig.getNewsSortUserList(getActivity());
        adapter.notifyDataSetChanged();
        // Setting the adapter again and rebinding the strip makes both redraw from the new list.
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    class GridHolder {
        TextView textView;
        ImageView iconView;
    }

    class NewsTypeGridAdapter extends BaseDynamicGridAdapter {

        public NewsTypeGridAdapter(Context context, List<?> items, int columnCount) {
            super(context, items, columnCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            if (convertView == null) {
                holder = new GridHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_newstype, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.text_listitem_tabstrip_newstype);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.ico_listitem_tabstrip_local);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            holder.textView.setText(((NewsSortInformation) getItem(position)).title);

            // Shows the location icon when AppConfig.city contains the sort's title, the same test
            // the location listener uses.
            if (AppConfig.city.contains(((NewsSortInformation) getItem(position)).title)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Plain adapter over the dismissed sorts. Callers replace list and then call
     * notifyDataSetChanged.
     */
    class NewsDismissGridAdapter extends BaseAdapter {

        ArrayList<NewsSortInformation> list = new ArrayList<NewsSortInformation>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. The click handlers look items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            if (convertView == null) {
                holder = new GridHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_newstype, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.text_listitem_tabstrip_newstype);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.ico_listitem_tabstrip_local);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            holder.textView.setText(((NewsSortInformation) getItem(position)).title);

            if (AppConfig.city.contains(((NewsSortInformation) getItem(position)).title)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
