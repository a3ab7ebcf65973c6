/*
 * Base fragment for pull-to-refresh news lists. onCreateView builds a PtrFrameLayout with a
 * MaterialHeader and calls autoRefresh, so the first load runs without a pull. Each pull calls
 * refreshData(0, ...), which downloads the subclass's URL through HttpCache, extracts the
 * "results" array and hands it to refreshListView. An optional footer's scroll listener calls
 * onScrollToBottomTriggerRefresh when the list end is reached. The shared status field blocks
 * overlapping requests and is reset to idle after every response. Empty results and failed
 * requests show a retry snackbar and fade out the loading overlay.
 */
package com.lordelor.lordelor.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;

public abstract class GeneralFragment extends Fragment {
    /**
     * Request states kept in status: LIST_IDLE allows a new request, LIST_REFRESHING marks a fetch
     * from index 0, and LIST_LOADING marks a fetch from a later index.
     */
    protected static final int LIST_IDLE = 0;
    protected static final int LIST_REFRESHING = 1;
    protected static final int LIST_LOADING = 2;
    protected static final int NEWS_REFRESH_COUNT = 20;
    /**
     * Static, so every fragment instance uses the same SD card image cache.
     */
    protected static final ImageSDCardCache IMAGE_SD_CACHE = CacheManager
            .getImageSDCardCache();
    /**
     * Read by refreshData and by the footer scroll listener to skip requests while one is running.
     * Written only on the UI thread paths shown here.
     */
    protected int status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on each view creation so the first auto refresh is not blocked by a status left
        // over from an earlier view.
        status = LIST_IDLE;
        View rootView = inflater.inflate(R.layout.fragment_general_content,
                container, false);
        final FrameLayout layout = (FrameLayout) rootView
                .findViewById(R.id.layout_general_content);
        final PtrFrameLayout frameLayout = (PtrFrameLayout) layout
                .findViewById(R.id.layout_ptr_general);
        // The header is built from the container's context, so this requires a non-null container.
        MaterialHeader header = new MaterialHeader(container.getContext());
        header.setPtrFrameLayout(frameLayout);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);

        // Converts 8 dp to pixels for the header's vertical padding. For example, a display
        // density of 2.0 gives 16 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, container.getContext().getResources()
                .getDisplayMetrics());
        header.setPadding(0, px, 0, px);
        // Horizontal drags, such as paging between tabs, do not start a pull.
        frameLayout.disableWhenHorizontalMove(true);
        frameLayout.setDurationToCloseHeader(1500);
        frameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout,
                                             View content, View header) {
                // A pull may begin only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A pull always restarts from index 0, so refreshData marks the request as
                // LIST_REFRESHING.
                refreshData(0, frameLayout);
            }
        });

        layout.findViewById(R.id.layout_general_loading).setVisibility(
                View.VISIBLE);
        // autoRefresh fires onRefreshBegin above, which triggers the initial load.
        frameLayout.autoRefresh(true);
        return rootView;
    }

    /**
     * A start index of 0 means a full refresh, and a larger index means loading more. The call
     * returns at once if a request is already running. The status is set before the request and
     * reset to LIST_IDLE in onPostGet, whatever the outcome.
     */
    protected void refreshData(final int setStartIndex,
                               final PtrFrameLayout frameLayout) {
        if (this.status == GeneralFragment.LIST_LOADING
                || this.status == GeneralFragment.LIST_REFRESHING) {
            return;
        } else if (setStartIndex > 0)
            this.status = GeneralFragment.LIST_LOADING;
        else
            this.status = GeneralFragment.LIST_REFRESHING;

        HttpCache httpCache = new HttpCache(getActivity());
        httpCache.httpGet(getRefreshNewsAPIString(setStartIndex), new HttpCache.HttpCacheListener() {

            @Override
            protected void onPreGet() {

            }

            @Override
            protected void onPostGet(HttpResponse httpResponse,
                                     boolean isInCache) {
                // A null response is treated as a network error.
                if (httpResponse != null) {
                    String tempString = httpResponse.getResponseBody().trim();
                    // Drops one leading character when the body does not open with '{', so a
                    // prefixed body can still be parsed as JSON. An empty body is kept as it is and
                    // finds no results.
                    if (tempString.length() > 0 && tempString.charAt(0) != '{')
                        tempString = tempString.substring(1);
                    // Yields null when the body has no "results" array or cannot be parsed, and
                    // that case falls into the "no more news" branch.
                    JSONArray jsonArray = JSONUtils.getJSONArray(
                            tempString, "results", null);
                    // refresh list view
                    if (jsonArray != null) {
                        try {
                            // Exceptions thrown by the subclass are swallowed, so refreshComplete
                            // and the status reset below still run.
                            refreshListView(setStartIndex, jsonArray, frameLayout);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            // The retry button calls autoRefresh, which reloads from index 0
                            // rather than retrying the page that came back empty.
                            SnackBar snackbar = new SnackBar(
                                    (Activity) frameLayout.getContext(),
                                    "没有更多新闻了", "重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    frameLayout.autoRefresh(true);
                                }
                            });
                            snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackbar.show();
                            // The frame's parent is the content layout that holds
                            // layout_general_loading. On the success path it stays visible unless
                            // refreshListView hides it.
                            fadeoutLoadingLayout((View) frameLayout.getParent());
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        SnackBar snackbar = new SnackBar(
                                (Activity) frameLayout.getContext(),
                                getString(R.string.network_error), "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                frameLayout.autoRefresh(true);
                            }
                        });
                        snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                        snackbar.show();
                        fadeoutLoadingLayout((View) frameLayout.getParent());
                    } catch (Exception e) {
                    }

                }
                // Closes the header on every outcome. Resetting the status afterwards lets the
                // next pull or scroll start a request.
                frameLayout.refreshComplete();
                GeneralFragment.this.status = GeneralFragment.LIST_IDLE;
            }
        });
    }

    /**
     * Receives the start index passed to refreshData and the parsed "results" array, and runs on
     * the HttpCache callback.
     */
    protected abstract void refreshListView(
            final int setStartIndex, final JSONArray jsonArray,
            final PtrFrameLayout frameLayout);

    /**
     * Builds the request URL for the given start index; refreshData passes 0 for a full refresh.
     */
    protected abstract String getRefreshNewsAPIString(int startIndex);

    /**
     * Called from the footer's scroll listener only when the list is idle at its last row.
     */
    protected abstract void onScrollToBottomTriggerRefresh(
            final PtrFrameLayout frameLayout);

    /**
     * The footer count check makes this safe to call repeatedly: the footer and scroll listener
     * are added only once per list.
     */
    protected void initFooterView(final PtrFrameLayout frameLayout) {
        final ListView listView = (ListView) frameLayout
                .findViewById(R.id.listview_general_content);
        if (listView.getFooterViewsCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(frameLayout
                    .getContext());
            View footerView = inflater.inflate(R.layout.footer_listview, null);
            listView.addFooterView(footerView);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // getCount includes the footer. For example, 20 rows plus the footer
                            // give a count of 21, so this fires when position 20, the footer, is
                            // on screen.
                            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                                // Repeats refreshData's guard so the subclass hook is not called
                                // while a request is running.
                                if (GeneralFragment.this.status != GeneralFragment.LIST_LOADING
                                        && GeneralFragment.this.status != GeneralFragment.LIST_REFRESHING) {
                                    onScrollToBottomTriggerRefresh(frameLayout);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * The view must be an ancestor that contains layout_general_loading. Visibility becomes GONE
     * only when the one-second fade ends, and a layout that is already GONE is left alone.
     */
    protected void fadeoutLoadingLayout(final View view) {
        if (view.findViewById(R.id.layout_general_loading).getVisibility() != View.GONE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(1000);
            view.findViewById(R.id.layout_general_loading).setAnimation(
                    animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.findViewById(R.id.layout_general_loading)
                            .setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Maps a news type to its tag icon. Unknown types show the video icon when hasVideo is set,
     * and otherwise become INVISIBLE so they keep their space. type must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    protected void refreshNewsTag(String type, boolean hasVideo,
                                  ImageView tagImageView) {
        switch (type) {
            case "pics":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_pic);
                break;
            case "sub":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_spec);
                break;
            case "guikan":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_monograph);
                break;
            case "ad":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_ad);
                break;
            case "web":
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.drawable.ico_tag_web);
                break;
            default:
                if (hasVideo) {
                    tagImageView.setVisibility(View.VISIBLE);
                    tagImageView.setImageResource(R.drawable.ico_tag_video);
                } else {
                    tagImageView.setVisibility(View.INVISIBLE);
                }
                break;

        }
    }
}
