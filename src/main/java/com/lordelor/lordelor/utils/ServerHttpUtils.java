/*
 * Builds the HTTP request URLs for the news API by appending an action and &-joined key=value
 * parameters to the base address. apiAddress reads that base afresh for every call. The class also
 * holds the fixed sort ids that callers pass in, and checks whether the active network is Wi-Fi.
 */
package com.lordelor.lordelor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ServerHttpUtils {
    static final String API_ADDRESS = "http://api.newsportal.example/api.php?action=";
    static final String ACTION_LIST_NEWS = "listnews";
    static final String ACTION_ARTICLE = "article";
    static final String ACTION_LIST_PICS = "listpics";
    static final String ACTION_SHOW_PICS = "showpics";
    static final String ACTION_LIST_SPECIAL = "listsub";
    static final String ACTION_SHOW_SPECIAL = "showsub";

    /**
     * The parameter prefixes end with =, so a value can be appended directly.
     */
    static final String LIMIT = "limit=";
    static final String START = "start=";
    static final String ARTICLE_ID = "articleid=";
    static final String SORT_ID = "sortid=";
    static final String PICTURE_SORT_ID = "33832";

    public final static String TOPIC_SORT_ID = "33831";
    static final String VERSION_CODE = "version=200";
    public static final String SPECIAL_SORT_ID = "35083";
    public static final String MONOGRAPH_SORT_ID = "38847";
    public static final String VIDEO_SORT_ID = "38848";
    public static final String FM_HOST_LIST_SORT_ID = "39242";

    /** The API address: the system property lordelor.api.address, else API_ADDRESS; read per request. */
    static String apiAddress() {
        return System.getProperty("lordelor.api.address", API_ADDRESS);
    }

    public static boolean isWifi(Context mContext) {
        // With no active network the info is null, which counts as not Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    public static String getNewsList(String setSortId, int setNewsStartIndex, int setNewsCount) {
        // Every list request carries the sort id and the version. Start and limit are added only
        // when they are not negative: start 20 with count 10 appends &start=20&limit=10, -1 leaves
        // the parameter out, and 0 is still sent.
        String httpString = apiAddress() + ACTION_LIST_NEWS + "&" + SORT_ID + setSortId + "&" + VERSION_CODE;
        if (setNewsStartIndex > -1) {
            httpString += "&" + START + setNewsStartIndex;
        }
        if (setNewsCount > -1) {
            httpString += "&" + LIMIT + setNewsCount;
        }
        return httpString;
    }

    public static String getNewsDetails(String setArticleId) {
        // Article detail requests carry only the article id, with no version parameter.
        return apiAddress() + ACTION_ARTICLE + "&" + ARTICLE_ID + setArticleId;
    }

    public static String getPicsList(int setStartCount, int newsRefreshCount) {
        // Follows the same scheme as getNewsList, but with the fixed picture sort id and no
        // version parameter.
        String httpString = apiAddress() + ACTION_LIST_PICS + "&" + SORT_ID + PICTURE_SORT_ID;
        if (setStartCount > -1) {
            httpString += "&" + START + setStartCount;
        }
        if (newsRefreshCount > -1) {
            httpString += "&" + LIMIT + newsRefreshCount;
        }
        return httpString;
    }

    public static String getPicsDetails(String setArticleId) {
        return apiAddress() + ACTION_SHOW_PICS + "&" + ARTICLE_ID + setArticleId;
    }

    public static String getVideoStreamURL(String setVideoId) {
        // A null id or the id "0" yields null instead of a stream URL.
        if (setVideoId != null && !setVideoId.equals("0")) {
            return "http://tv.newsportal.example/play.php?vid=" + setVideoId + "&play=mobile";
        }
        return null;
    }

    /**
     * 取到专题内容列表
     */
    public static String getSpecDetails(String sortId) {
        // Special-topic content uses the showsub action, keyed by the given sort id.
        return apiAddress() + ACTION_SHOW_SPECIAL + "&" + SORT_ID + sortId;
    }

    /**
     * Ends with an empty sid parameter, so a value must be appended to form a share link.
     */
    public static final String SPEC_SUBCLASS_SHARE_LINK = "http://m.newsportal.example/app/more.php?sid=";
}
