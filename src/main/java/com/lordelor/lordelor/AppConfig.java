/*
 * The app's configuration: navigation entries, news and FM channels, place
 * types, and the helpers for the saved channel list and the picture setting.
 */
package com.lordelor.lordelor;

import android.content.Context;
import android.text.TextUtils;

import cn.trinea.android.common.util.PreferencesUtils;

import com.lordelor.lordelor.module.LocationInformation;
import com.lordelor.lordelor.module.NavigationInformation;
import com.lordelor.lordelor.module.NewsSortInformation;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    /** Set by the update listener at start; the settings screen forces the update when true. */
    public static boolean hasNewVersion = false;
    /** City of the last location fix, "" until one arrives. */
    public static String city = "";

    /** 0-3 the bar's screens, 4 FM (the drawer's fifth section), 5-11 the "more" rows. */
    public static final ArrayList<NavigationInformation> navigationList = new ArrayList<>();
    /** News channels; each channel's id is its index here. */
    public static final ArrayList<NewsSortInformation> newsSortList = new ArrayList<>();
    /** Ids of the user's channels in tab order, as last read, changed or saved. */
    public static final ArrayList<Integer> newsSortUserList = new ArrayList<>();
    public static final ArrayList<NewsSortInformation> fmSortList = new ArrayList<>();

    /** Tab titles of the place types, one per list in loactionTypeList. */
    public static final String[] types = {"美食", "生活", "出行", "休闲"};
    @SuppressWarnings("unchecked")
    public static final ArrayList<LocationInformation>[] loactionTypeList = new ArrayList[types.length];
    /** Every place type, indexed by its id. */
    public static final ArrayList<LocationInformation> locationTypeAllQueue = new ArrayList<>();
    /** Ids of the chosen place types in grid order, filled by LocationFragment. */
    public static final ArrayList<Integer> locationTypeQueue = new ArrayList<>();

    private static final String NEWS_SORT_USER_LIST = "news_sort_user_list";

    static {
        String[] navTitles = {"新闻", "图片", "视频", "位置", "电台",
                "电台", "专题", "话题", "桂刊", "短视频", "财经", "设置"};
        int[] navIcons = {R.drawable.ico_nav_bar_1, R.drawable.ico_nav_bar_2, R.drawable.ico_nav_bar_3,
                R.drawable.ico_nav_bar_4, R.drawable.ico_nav_bar_5, R.drawable.ico_nav_more_1,
                R.drawable.ico_nav_more_2, R.drawable.ico_nav_more_3, R.drawable.ico_nav_more_4,
                R.drawable.ico_nav_more_5, R.drawable.ico_nav_more_6, R.drawable.ico_nav_more_7};
        for (int i = 0; i < navTitles.length; i++) {
            NavigationInformation information = new NavigationInformation();
            information.title = navTitles[i];
            information.resId = navIcons[i];
            navigationList.add(information);
        }

        addSort(newsSortList, "头条", "33801", true);
        addSort(newsSortList, "广西", "33802", true);
        addSort(newsSortList, "时政", "33803", true);
        addSort(newsSortList, "财经", "39392", true).type = NewsSortInformation.NewsSortType.SORT_TYPE_SPECIAL_FINANCE;
        addSort(newsSortList, "社会", "33804", true);
        addSort(newsSortList, "娱乐", "33805", false);
        addSort(newsSortList, "体育", "33806", false);
        addSort(newsSortList, "科技", "33807", false);
        String[] cities = {"南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林",
                "百色", "贺州", "河池", "来宾", "崇左"};
        for (int i = 0; i < cities.length; i++) {
            addSort(newsSortList, cities[i], String.valueOf(39871 + i), false);
        }

        addSort(fmSortList, "综合广播", "39243", false);
        addSort(fmSortList, "交通广播", "39244", false);
        addSort(fmSortList, "音乐广播", "39245", false);
        addSort(fmSortList, "文艺广播", "39246", false);

        // The first two types of each tab are the defaults of the places grid.
        String[][] names = {{"餐厅", "快餐", "小吃", "咖啡"}, {"银行", "超市", "医院", "ATM"},
                {"加油站", "公交站", "停车场", "火车站"}, {"酒店", "电影院", "公园", "景点"}};
        int[] icons = {R.drawable.ico_location_type_1, R.drawable.ico_location_type_2,
                R.drawable.ico_location_type_3, R.drawable.ico_location_type_4,
                R.drawable.ico_location_type_5, R.drawable.ico_location_type_6,
                R.drawable.ico_location_type_7, R.drawable.ico_location_type_8,
                R.drawable.ico_location_type_9, R.drawable.ico_location_type_10,
                R.drawable.ico_location_type_11, R.drawable.ico_location_type_12,
                R.drawable.ico_location_type_13, R.drawable.ico_location_type_14,
                R.drawable.ico_location_type_15, R.drawable.ico_location_type_16};
        for (int i = 0; i < names.length; i++) {
            loactionTypeList[i] = new ArrayList<>();
            for (int j = 0; j < names[i].length; j++) {
                LocationInformation information = new LocationInformation();
                information.id = locationTypeAllQueue.size();
                information.name = names[i][j];
                information.resId = icons[information.id];
                information.defaultValue = j < 2;
                loactionTypeList[i].add(information);
                locationTypeAllQueue.add(information);
            }
        }
    }

    private static NewsSortInformation addSort(List<NewsSortInformation> list, String title,
                                               String sortId, boolean defaultValue) {
        NewsSortInformation information = new NewsSortInformation();
        information.id = list.size();
        information.title = title;
        information.sortId = sortId;
        information.defaultValue = defaultValue;
        information.type = NewsSortInformation.NewsSortType.SORT_TYPE_NORMAL;
        list.add(information);
        return information;
    }

    public static int getNavigationCount() {
        return navigationList.size();
    }

    public static int getFMSortCount() {
        return fmSortList.size();
    }

    public static boolean isShowPic(Context context) {
        return PreferencesUtils.getBoolean(context, "setting_show_pic", true);
    }

    /**
     * Reloads newsSortUserList from the saved comma-separated ids (first run: the default
     * channels) and returns those channels in order.
     */
    public static ArrayList<NewsSortInformation> getNewsSortUserList(Context context) {
        newsSortUserList.clear();
        String data = PreferencesUtils.getString(context, NEWS_SORT_USER_LIST, null);
        if (data == null) {
            for (NewsSortInformation information : newsSortList) {
                if (information.defaultValue) {
                    newsSortUserList.add(information.id);
                }
            }
        } else {
            for (String id : data.split(",")) {
                newsSortUserList.add(Integer.parseInt(id));
            }
        }
        ArrayList<NewsSortInformation> list = new ArrayList<>();
        for (int id : newsSortUserList) {
            list.add(newsSortList.get(id));
        }
        return list;
    }

    /** The channels not in the saved list, in newsSortList order. */
    public static ArrayList<NewsSortInformation> getNewsSortUserDismissList(Context context) {
        getNewsSortUserList(context);
        ArrayList<NewsSortInformation> list = new ArrayList<>();
        for (NewsSortInformation information : newsSortList) {
            if (!newsSortUserList.contains(information.id)) {
                list.add(information);
            }
        }
        return list;
    }

    /** Saves the given channels (NewsSortInformation items) as the user's list. */
    public static void setNewsSortUserList(Context context, List<?> items) {
        newsSortUserList.clear();
        for (Object item : items) {
            newsSortUserList.add(((NewsSortInformation) item).id);
        }
        saveUserSort(context);
    }

    /** Writes newsSortUserList as comma-separated ids, e.g. "0,1,8,2". */
    public static void saveUserSort(Context context) {
        PreferencesUtils.putString(context, NEWS_SORT_USER_LIST, TextUtils.join(",", newsSortUserList));
    }
}
