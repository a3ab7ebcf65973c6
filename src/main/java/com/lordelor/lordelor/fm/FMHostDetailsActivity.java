/*
 * Shows a detail screen for one host: a pull-to-refresh list whose row 0 is a banner with name,
 * nickname and info taken from the launching intent plus a paged photo gallery, followed by news
 * items fetched in pages of 20. onCreate sets up the pull handler and auto-refreshes, which loads
 * from index 0; scrolling to the footer loads the next page from the current list length. The
 * shared status field lets only one list request run at a time and is reset at the end of every
 * response. Tapping a news row starts a delayed launch of the news detail screen, tapping a
 * gallery picture opens a zoom view, and the weibo menu item opens a web view.
 */
package com.lordelor.lordelor.fm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.pics.PicViewZoomActivity;
import com.lordelor.lordelor.topic.WebViewActivity;
import com.lordelor.lordelor.utils.AppUtils;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FM 主持人详情页
 * @see com.lordelor.lordelor.base.UmengBaseActivity
 */

public class FMHostDetailsActivity extends UmengBaseActivity {

    /**
     * 列表状态常量
     */
    private static final int LIST_IDLE = 0;
    /**
     * REFRESHING marks an index-0 load that replaces the list, LOADING marks an appended page;
     * both make refresfHostFMList return early.
     */
    private static final int LIST_REFRESHING = 1;
    private static final int LIST_LOADING = 2;
    /**
     * 每页显示新闻动态 (20)
     */
    private static final int NEWS_REFRESH_COUNT = 20;

    /**
     * 上个界面参数(主持主栏目ID/图集ID)
     */
    private String sortId;
    /**
     * Id passed to ServerHttpUtils.getPicsDetails to fetch the banner gallery.
     */
    private String imagesId;
    /**
     * 微博连接
     */
    private String weiboLinkURL;

    /**
     * Holds one of the LIST_ constants; set when a list request starts and set back to LIST_IDLE
     * in that request's callback, whether it succeeded or failed. The scroll listener also reads
     * it.
     */
    private int status;
    private int constellationId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_host_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        status = LIST_IDLE;

        // sortId selects which news list getNewsList requests; weiboLinkURL is later handed to the
        // web view from the menu.
        sortId = getIntent().getStringExtra("sortId");
        imagesId = getIntent().getStringExtra("imagesId");
        weiboLinkURL = getIntent().getStringExtra("weibolinkurl");

        // getIntExtra yields 0 when the extra is absent, so the -1 initializer is always replaced
        // here.
        constellationId = getIntent().getIntExtra("constellationid", 0);

        /*
         * Header
         */
        final PtrFrameLayout frame = (PtrFrameLayout) findViewById(R.id.layout_ptr_fm_host_details);
        // The header needs the frame reference and registration as a UI handler so it animates
        // while the list is pulled.
        MaterialHeader header = new MaterialHeader(this);
        header.setPtrFrameLayout(frame);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        // Converts 8dp to pixels for the current density; e.g. at density 2.0 this gives 16 px of
        // top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        header.setPadding(0, padding, 0, padding);

        // Keeps horizontal swipes, such as paging the banner gallery, from being taken as a
        // pull-down.
        frame.disableWhenHorizontalMove(true);
        // The header's closing animation after refreshComplete lasts 1500 ms.
        frame.setDurationToCloseHeader(1500);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // The default check allows a pull only while the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
                // A pull always reloads from the first item, replacing any appended pages.
                refresfHostInfo();
            }
        });

        /*
         * Sort List
         */
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
        // autoRefresh fires onRefreshBegin, so the first load takes the same path as a manual
        // pull.
        frame.autoRefresh(true);
    }

    /**
     * 初始化主持人信息
     */
    private void refresfHostInfo() {

        findViewById(R.id.pager_fm_host_details_banner);

        final PtrFrameLayout frame = (PtrFrameLayout) findViewById(R.id.layout_ptr_fm_host_details);
        // Index 0 makes the request a full refresh that builds a new adapter.
        refresfHostFMList(0, frame);
    }

    /**
     * 初始化主持人图集
     * @param convertView
     */
    private void refreshHostPicsList(final View convertView) {

        // Called from getBannerView when the banner row is first inflated; convertView is that
        // row, and its pager is filled when the response arrives.
        HttpCache httpCache = new HttpCache(this);
        httpCache.httpGet(ServerHttpUtils.getPicsDetails(imagesId), new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // Do nothing here
            }
            @Override
            protected void onPostGet(final HttpResponse httpResponse, final boolean isInCache) {
                if (httpResponse != null) {
                    String sHttpResponse = httpResponse.getResponseBody().trim();
                    // When the body does not start with '{', exactly one leading character is
                    // dropped; e.g. "x{...}" becomes "{...}".
                    if (sHttpResponse.length() > 0 && sHttpResponse.charAt(0) != '{') {
                        sHttpResponse = sHttpResponse.substring(1);
                    }
                    // Null is the fallback value, so a missing "picsdetail" object leaves the
                    // pager untouched.
                    JSONObject jsonObject = JSONUtils.getJSONObject(sHttpResponse, "picsdetail", null);

                    if (jsonObject != null) {
                        ViewPager pager = (ViewPager) convertView.findViewById(R.id.pager_fm_host_details_banner);

                        // If "pics" cannot be read, the adapter keeps its empty array and the
                        // pager shows no pages.
                        FMPicListAdapter adapter = new FMPicListAdapter();
                        try {
                            adapter.fmHostPicList = jsonObject.getJSONArray("pics");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        /*
                         * Indictor
                         */
                        CircleIndicator indicator = (CircleIndicator) convertView.findViewById(R.id.indicatior_banner);
                        // The adapter is set before the indicator is bound, so the indicator sees
                        // the real page count.
                        pager.setAdapter(adapter);
                        indicator.setViewPager(pager);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On a null response a snackbar offers a retry that reruns the gallery request
                    // for the same row.
                    SnackBar snackbar = new SnackBar(FMHostDetailsActivity.this, FMHostDetailsActivity.this.getString(R.string.network_error), "重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshHostPicsList(convertView);
                        }
                    });
                    snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                    snackbar.show();
                }
            }
        });
    }

    /**
     * 初始化底部栏
     * @param frame
     */
    protected void initFooterView(final PtrFrameLayout frame) {

        ListView listView = (ListView) frame.findViewById(R.id.list_fm_host_details);
        // initFooterView runs after every list request, so this check adds the footer and scroll
        // listener only once.
        if (listView.getFooterViewsCount() == 0) {
            // A footer makes ListView wrap the adapter in a HeaderViewListAdapter; this is why
            // later getAdapter casts fall back to getWrappedAdapter.
            listView.addFooterView(LayoutInflater.from(frame.getContext()).inflate(R.layout.footer_listview, null));

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch(scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                            // Loads more only when scrolling stops with the final row (the footer)
                            // visible and no request is running. E.g. 20 items give 21 adapter
                            // rows plus the footer, count 22, so it fires when position 21 is
                            // visible.
                            if(view.getLastVisiblePosition() == view.getCount() - 1 && status != LIST_LOADING && status != LIST_REFRESHING) {
                                onScrollToBottomTriggerRefresh(frame);
                            }

                            break;
                    }
                }
            });
        }
    }

    /**
     * 滑动到底部, 加载相关信息到listitem中
     * @param frame
     */
    private void onScrollToBottomTriggerRefresh(final PtrFrameLayout frame) {

        ListView listView = (ListView) frame.findViewById(R.id.list_fm_host_details);

        FMHostAdapter adapter;

        try {
            // A direct cast fails once the footer wraps the adapter; the catch unwraps it.
            adapter = (FMHostAdapter) listView.getAdapter();
        }
        catch(ClassCastException e) {
            adapter = (FMHostAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }

        // The next page starts at the number of items already loaded; after a first page of 20,
        // setIndex is 20. With no list yet (the first load failed) it starts at 0.
        refresfHostFMList(adapter == null ? 0 : adapter.fmList.length(), frame);
    }

    /**
     * 初始化主持人新闻动态
     * @param setIndex 从SetIndex开始加载
     * @param frame 对应下拉列表项
     */
    private void refresfHostFMList(final int setIndex, final PtrFrameLayout frame) {

        /*
         * 当状态类型为正在刷新, 或者正在加载时, 不允许重复刷新
         */
        if (status == LIST_LOADING || status == LIST_REFRESHING) {
            // Status is left unchanged so the running request's callback still resets it.
            return;
        }

        // Any positive start index is an append, not a refresh.
        if (setIndex > 0) {
            status = LIST_LOADING;
        } else {
            status = LIST_REFRESHING;
        }

        HttpCache httpCache = new HttpCache(this);
        // Requests up to NEWS_REFRESH_COUNT items of sortId starting at setIndex.
        httpCache.httpGet(ServerHttpUtils.getNewsList(sortId, setIndex, NEWS_REFRESH_COUNT), new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
                // Do nothing here
            }
            @Override
            protected void onPostGet(final HttpResponse httpResponse, final boolean isInCache) {
                if (httpResponse != null) {
                    String sHttpResponse = httpResponse.getResponseBody().trim();

                    // Same one-character trim as the gallery response.
                    if (sHttpResponse.length() > 0 && sHttpResponse.charAt(0) != '{') {
                        sHttpResponse = sHttpResponse.substring(1);
                    }

                    // With null as the fallback, an unreadable "results" array leaves the list as
                    // it was, but the header still closes and status still resets below.
                    JSONArray jsonObject = JSONUtils.getJSONArray(sHttpResponse, "results", null);

                    if (jsonObject != null) {
                        ListView listView = (ListView) frame.findViewById(R.id.list_fm_host_details);

                        // A full refresh replaces the adapter, discarding every appended page.
                        if (setIndex == 0) {
                            FMHostAdapter adapter = new FMHostAdapter();
                            adapter.fmList = jsonObject;
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            FMHostAdapter adapter;

                            try {
                                adapter = (FMHostAdapter) listView.getAdapter();
                            }
                            catch(ClassCastException e) {
                                adapter = (FMHostAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                            }

                            // Appends the new items one by one to the existing array; getCount
                            // grows to match, and an item that fails to read is skipped.
                            for (int i = 0; i < jsonObject.length(); i ++) {
                                try {
                                    adapter.fmList.put(jsonObject.get(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // The retry reuses the same start index and frame, so a failed append retries
                    // that same page.
                    SnackBar snackbar = new SnackBar(FMHostDetailsActivity.this, FMHostDetailsActivity.this.getString(R.string.network_error), "重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refresfHostFMList(setIndex, frame);
                        }
                    });
                    snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                    snackbar.show();
                }

                // These run after both success and failure, hiding the overlay and closing the
                // pull header.
                fadeoutLoadingLayout();
                frame.refreshComplete();

                // Reset last; from here the scroll listener or a pull may start a new request.
                status = LIST_IDLE;
            }
        });

        // Runs right after the request is issued, before its response, so the footer exists from
        // the first load.
        initFooterView(frame);
    }

    @Override
    public String getPageName() {

        // Fixed name identifying this screen to the base class.
        return "FMHostDetailsActivity";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_fmhostdetails, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like back.
                onBackPressed();
                break;
            case R.id.menu_titlebar_weibo:
                // Opens the web view on the URL from the "weibolinkurl" extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("articlelink", weiboLinkURL);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, 0);
                break;
        }

        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * FM主持人相关/图集信息
     */
    class FMHostAdapter extends BaseAdapter {

        /**
         * 类型常量
         */
        static final int TYPE_NORMAL = 0;
        /**
         * Used only for row 1, the first news item, which gets its own layout.
         */
        static final int TYPE_HOST_WANNA_SAY = 1;
        /**
         * Used only for row 0, the host banner.
         */
        static final int TYPE_BANNER = 2;

        /**
         * News items as JSON objects; list row n shows element n-1, since row 0 is the banner.
         */
        JSONArray fmList = new JSONArray();
        JSONArray fmHostPicList = new JSONArray();

        @Override
        public int getCount() {
            // One extra row for the banner; e.g. 20 news items give 21 rows.
            return fmList.length() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 to 2) so ListView recycles views
            // only within a type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is the banner, row 1 the first news item in its own layout, every later row
            // the normal news layout.
            if (position == 0) {
                return TYPE_BANNER;
            }
            if (position == 1) {
                return TYPE_HOST_WANNA_SAY;
            }
            return TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both news row types share getDetailsView; only the inflated layout differs.
            if (getItemViewType(position) == TYPE_BANNER) {
                return getBannerView(position, convertView, parent);
            } else {
                return getDetailsView(position, convertView, parent);
            }
        }

        /**
         * 主持人相关图集项目
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        private View getBannerView(int position, View convertView, ViewGroup parent) {
            HostInfoHolder holder = null;

            // The gallery request starts only when the row is inflated; a recycled banner keeps
            // its already filled pager.
            if (convertView == null) {
                holder = new HostInfoHolder();

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fm_host_details_hostinfo, parent, false);
                holder.nameTtext = (TextView) convertView.findViewById(R.id.text_fm_host_details_name);
                holder.nickNameText = (TextView) convertView.findViewById(R.id.text_fm_host_details_nickname);
                holder.info = (TextView) convertView.findViewById(R.id.text_fm_host_details_info);

                holder.pager = (ViewPager) convertView.findViewById(R.id.pager_fm_host_details_banner);
                holder.indicator = (CircleIndicator) convertView.findViewById(R.id.indicatior_banner);

                refreshHostPicsList(convertView);

                convertView.setTag(holder);
            } else {
                holder = (HostInfoHolder) convertView.getTag();
            }

            // The text is reapplied on every bind from the "name", "nickname" and "info" extras.
            holder.nameTtext.setText(getIntent().getStringExtra("name"));
            holder.nickNameText.setText(getIntent().getStringExtra("nickname"));
            holder.info.setText(getIntent().getStringExtra("info"));

            return convertView;
        }

        /**
         * 主持人相关图集项目的控件
         * @see com.lordelor.lordelor.fm.FMHostDetailsActivity.FMHostAdapter
         */
        class HostInfoHolder {

            TextView nameTtext;
            TextView nickNameText;
            TextView info;

            ViewPager pager;
            CircleIndicator indicator;
        }

        /**
         * 主持人新闻动态列表项目
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        private View getDetailsView(int position, View convertView, ViewGroup parent) {
            FMHolder holder = null;

            if (convertView == null) {
                holder = new FMHolder();

                // The layout follows the view type; since ListView returns only recycled views of
                // the same type, the cached holder matches.
                switch (getItemViewType(position)) {
                    case TYPE_NORMAL:
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fm_normal, parent, false);
                        break;
                    case TYPE_HOST_WANNA_SAY:
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fm_host_deatails_wannasay, parent, false);
                        break;
                }

                // Both layouts are read through the same ids, so each must contain these three
                // views.
                holder.lengthText = (TextView) convertView.findViewById(R.id.text_listitem_fm_normal_info);
                holder.titleText = (TextView) convertView.findViewById(R.id.text_listitem_fm_normal_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_fm_normal_thumb);

                convertView.setTag(holder);
            } else {
                holder = (FMHolder) convertView.getTag();
            }

            String title = "";
            String length = "";
            String thumb = "";

            String videoId = "";
            String articleid = "";
            String articlelink = "";
            String thumbUploadPic = "";
            String videoLength = "";

            try {
                // Row 1 maps to element 0. A JSONException stops the reads; fields read before it
                // keep their values and the rest stay empty strings.
                title = fmList.getJSONObject(position - 1).getString("title");
                length = fmList.getJSONObject(position - 1).getString("videolength");
                thumb = fmList.getJSONObject(position - 1).getJSONObject("imginfo").getString("littlepic");

                videoId = fmList.getJSONObject(position - 1).getString("videoid");
                // Reads the same "videolength" key as length; this raw value is what the detail
                // screen receives.
                videoLength = fmList.getJSONObject(position - 1).getString("videolength");
                articleid = fmList.getJSONObject(position - 1).getString("articleid");
                articlelink = fmList.getJSONObject(position - 1).getString("articlelink");
                thumbUploadPic = fmList.getJSONObject(position - 1).getJSONObject("imginfo").getString("uploadpic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleText.setText(title);
            holder.lengthText.setText(AppUtils.getStringFromSeconds(length));

            // When pictures are enabled and IMAGE_SD_CACHE.get returns false, the image is cleared
            // so a recycled row does not show the previous thumbnail.
            if (AppConfig.isShowPic(parent.getContext())
                    && !IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                holder.thumbImageView.setImageDrawable(null);
            }

            // Final copies let the click listener capture this row's values.
            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumbSmall = thumb;
            final String finalThumbUpload = thumbUploadPic;
            final String finalVideoLength = videoLength;
            final String finalVideoId = videoId;
            final String finalTitle = title;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new task is needed on every tap, since an AsyncTask can execute only once.
                    FMNewsDetailsTransformTask task = new FMNewsDetailsTransformTask();

                    task.articleId = finalArticleid;
                    task.articleLink = finalArticlelink;
                    task.thumb = finalThumbSmall;
                    task.title = finalTitle;
                    task.thumbUpload = finalThumbUpload;
                    task.videoId = finalVideoId;
                    task.videoLength = finalVideoLength;

                    task.execute();
                }
            });

            return convertView;
        }

        /**
         * FM新闻项目的控件
         */
        class FMHolder {
            TextView lengthText;
            TextView titleText;
            ImageView thumbImageView;
        }
    }

    /**
     * Gallery pages for the banner: one full-size, center-cropped ImageView per element of
     * fmHostPicList, added to the pager in instantiateItem and removed in destroyItem.
     */
    class FMPicListAdapter extends PagerAdapter {

        public JSONArray fmHostPicList = new JSONArray();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view instantiateItem returned as the page key.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return fmHostPicList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own ImageView.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView item = new ImageView(container.getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String imgURL = "";
            try {
                // Takes "middle_img_url" and swaps "middlepic" for "uploadpic"; e.g.
                // ".../middlepic/a.jpg" becomes ".../uploadpic/a.jpg". On failure the URL stays
                // empty.
                imgURL = fmHostPicList.getJSONObject(position).getString("middle_img_url");
                imgURL = imgURL.replace("middlepic", "uploadpic");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With pictures disabled nothing is loaded and the page stays blank.
            if (AppConfig.isShowPic(container.getContext())) {
                if (!IMAGE_SD_CACHE.get(imgURL, item))
                {
                    item.setImageDrawable(null);
                }
            }

            // The page is added to the container before being returned as its key.
            container.addView(item);

            final String finalImgURL = imgURL;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FMHostDetailsActivity.this, PicViewZoomActivity.class);
                    // The zoom screen receives the rewritten URL, not the original middle_img_url.
                    intent.putExtra("picture_view_url", finalImgURL);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_fade_in, 0);
                }
            });

            return item;
        }
    }

    /**
     * Carries the tapped row's fields and, after a 400 ms background wait, starts the news detail
     * screen with them as intent extras.
     */
    class FMNewsDetailsTransformTask extends AsyncTask<Integer, Integer, String> {

        String thumb;
        String thumbUpload;
        String articleLink;
        String articleId;
        String videoId;
        String title;
        String videoLength;

        @Override
        protected String doInBackground(Integer... integers) {

            try {
                // An interrupt only cuts the wait short; the launch still happens.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(FMHostDetailsActivity.this,FMNewsDetailsActivity.class);
            // Extra keys the detail screen reads; values may be empty strings when the row's JSON
            // was incomplete.
            intent.putExtra("thumb", thumb);
            intent.putExtra("thumbUpload", thumbUpload);
            intent.putExtra("articleLink", articleLink);
            intent.putExtra("articleId", articleId);
            intent.putExtra("videoId", videoId);
            intent.putExtra("title", title);
            intent.putExtra("videoLength", videoLength);

            startActivity(intent);
            overridePendingTransition(R.anim.activity_fade_in, 0);

            return null;
        }
    }
}
