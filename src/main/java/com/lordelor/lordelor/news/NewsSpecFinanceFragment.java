/*
 * Builds a list screen from three server requests made one after another: the spec details feed,
 * then a bank strip feed, then a banner feed. refreshListView puts a header entry in front of each
 * run of items that share a "displayorder" and passes a new SpecFinanceAdapter down the chain.
 * Each request's callback stores its array on that adapter, and only the banner callback attaches
 * the adapter to the list and ends the refresh. The adapter shows the banner pager at row 0, the
 * bank strip at row 1 and the spec entries below. Taps start small AsyncTasks that open a list,
 * article, web, picture or special screen.
 */
package com.lordelor.lordelor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.GeneralFragment;
import com.lordelor.lordelor.pics.PicDetailsActivity;
import com.lordelor.lordelor.spec.SpecListActivity;
import com.lordelor.lordelor.spec.SpecialDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSpecFinanceFragment extends GeneralFragment {


    protected static final String ARG_SECTION_NUMBER = "news_tab_section_number";

    /**
     * The start index is ignored, so every refresh asks for the same whole spec from the top;
     * paging is not used on this screen.
     */
    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        return ServerHttpUtils.getSpecDetails("39392");
    }

    /**
     * Builds the row list and starts the chain: bank strip request, then banner request, then
     * display. The spec items come in as given, and a header object with "type" set to "subclass"
     * is inserted whenever "displayorder" differs from the previous one. For example, orders "1",
     * "1", "2" give header, item, item, header, item, which is five entries. Items with no
     * "displayorder" get no header and never reset the run.
     */
    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonObject, PtrFrameLayout frameLayout) {
        // Starts at "-1" so the first item that has a "displayorder" always opens a header unless
        // its order is also "-1".
        String oldSubClass = "-1";
        JSONArray newList = new JSONArray();
        for (int i = 0; i < jsonObject.length(); i++) {
            try {
                JSONObject item = jsonObject.getJSONObject(i);
                if (item.has("displayorder") && !item.getString("displayorder").equals(oldSubClass)) {
                    // The run marker is updated before the header fields are read. If "sorttitle"
                    // or "sortid" is missing, the exception skips both the header and this item,
                    // and later items with the same order get no header.
                    oldSubClass = item.getString("displayorder");
                    JSONObject subItem = new JSONObject();
                    subItem.put("type", "subclass");
                    subItem.put("sorttitle", item.getString("sorttitle"));
                    subItem.put("sortid", item.getString("sortid"));
                    newList.put(subItem);
                }
                // Each parsed item is kept after its header, so headers and items stay in server
                // order.
                newList.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter is made on each refresh. It is only shown once both later requests have
        // returned.
        SpecFinanceAdapter adapter = new SpecFinanceAdapter();
        adapter.specList = newList;
        refreshBankList(adapter, frameLayout);
    }

    /**
     * Loads the bank strip into adapter.bankList. Whether or not that works, it then starts the
     * banner request, so the list still appears when this request fails.
     */
    private void refreshBankList(final SpecFinanceAdapter adapter, final PtrFrameLayout frameLayout) {
        HttpCache httpCache = new HttpCache(getActivity());
        // The same sort id "39391" is passed to SpecListActivity when the bank strip row itself is
        // tapped. At most 20 entries are asked for, starting at 0.
        httpCache.httpGet(ServerHttpUtils.getNewsList("39391", 0, 20),
                new HttpCache.HttpCacheListener() {
                    @Override
                    protected void onPreGet() {

                    }

                    @Override
                    protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {

                        if (httpResponse != null) {
                            String tempString = httpResponse.getResponseBody().trim();
                            // The body is expected to be a JSON object. When it does not start
                            // with '{', exactly one leading character is dropped before parsing.
                            // An empty body is kept as it is and parses to no list.
                            if (tempString.length() > 0 && tempString.charAt(0) != '{') {
                                tempString = tempString.substring(1);
                            }
                            // A body without a "results" array yields null, and bankList then
                            // keeps its empty default, so the strip shows no children.
                            JSONArray jsonObject = JSONUtils.getJSONArray(tempString, "results", null);
                            if (jsonObject != null) {

                                adapter.bankList = jsonObject;

                            }
                        } else {
                            // A null response shows a snackbar whose button asks the
                            // pull-to-refresh frame to refresh again. The chain still goes on to
                            // the banner request below.
                            SnackBar snackbar = new SnackBar(getActivity(), getString(R.string.network_error), "重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    frameLayout.autoRefresh(true);
                                }
                            });
                            snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackbar.show();

                        }
                        // Any exception while starting the banner request is swallowed. In that
                        // case this callback does not attach the adapter or complete the refresh.
                        try {

                            refreshBannerNews(adapter, frameLayout);

                        } catch (Exception e) {
                        }
                    }
                }

        );
    }

    /**
     * Last step of the chain. It stores the banner array, then attaches the adapter, ends the
     * pull-to-refresh, hides the loading layout and marks the list idle. Only up to 3 banner
     * entries are asked for.
     */
    private void refreshBannerNews(final SpecFinanceAdapter adapter, final PtrFrameLayout frameLayout) {
        HttpCache httpCache = new HttpCache(getActivity());
        httpCache.httpGet(ServerHttpUtils.getNewsList("39396", 0, 3),
                new HttpCache.HttpCacheListener() {
                    @Override
                    protected void onPreGet() {

                    }

                    @Override
                    protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {

                        if (httpResponse != null) {
                            String tempString = httpResponse.getResponseBody().trim();
                            if (tempString.length() > 0 && tempString.charAt(0) != '{') {
                                tempString = tempString.substring(1);
                            }
                            // When "results" is missing, bannerList stays empty and the banner
                            // pager has zero pages.
                            JSONArray jsonObject = JSONUtils.getJSONArray(tempString, "results", null);
                            if (jsonObject != null) {

                                adapter.bannerList = jsonObject;

                            }
                        } else {
                            // On failure the list below is still attached and shown, only without
                            // banners.
                            SnackBar snackbar = new SnackBar(getActivity(), getString(R.string.network_error), "重试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    frameLayout.autoRefresh(true);
                                }
                            });
                            snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                            snackbar.show();


                        }
                        // The adapter is set again on each refresh rather than updated in place,
                        // so the rows rebuild from the new arrays.
                        final ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        frameLayout.refreshComplete();
                        // The loading layout lives in the frame's parent. After the fade is
                        // started it is also set to GONE directly.
                        fadeoutLoadingLayout((View) frameLayout.getParent());
                        ((View) frameLayout.getParent()).findViewById(R.id.layout_general_loading).setVisibility(View.GONE);


                        // The list is marked idle only after all three requests have returned and
                        // the adapter is in place.
                        status = LIST_IDLE;
                    }
                }

        );
    }

    /**
     * Left empty, so reaching the bottom loads nothing more. The whole list comes from the single
     * spec request.
     */
    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {

    }

    @Override
    protected void initFooterView(PtrFrameLayout frameLayout) {

    }

    /**
     * Maps rows to three arrays, each filled by one of the requests. Position 0 is the banner
     * pager, position 1 is the bank strip, and any position p of 2 or more is specList entry p -
     * 2. For example, with 5 spec entries getCount is 7 and position 4 shows entry 2.
     */
    class SpecFinanceAdapter extends BaseAdapter {
        final static int TYPE_NORMAL = 0;
        final static int TYPE_SPEC_BANNER = 1;
        final static int TYPE_SPEC_SUBCLASS = 2;
        final static int TYPE_SPEC_BANKS_LIST = 3;

        /**
         * Spec items and inserted headers, set by refreshListView before any request returns.
         */
        JSONArray specList = new JSONArray();

        /**
         * Filled by refreshBankList. The empty default lets the strip loop run zero times when
         * that request fails.
         */
        JSONArray bankList = new JSONArray();

        /**
         * Filled by refreshBannerNews and handed to the pager adapter when the banner row is
         * inflated.
         */
        JSONArray bannerList = new JSONArray();

        @Override
        public int getCount() {
            // The two extra rows are the banner and the bank strip, so an empty spec list still
            // shows both.
            return specList.length() + 2;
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
            return 5;
        }

        /**
         * Any spec entry with a "type" key is drawn as a header; that includes every header
         * inserted by refreshListView. A read error falls back to a normal row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_SPEC_BANNER;
            } else if (position == 1) {
                return TYPE_SPEC_BANKS_LIST;
            }
            try {
                if (specList.getJSONObject(position - 2).has("type")) {
                    return TYPE_SPEC_SUBCLASS;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return TYPE_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Spec rows are shifted by 2 into specList indexes. The banner and bank rows get the
            // raw position, which their builders do not use.
            switch (getItemViewType(position)) {
                case TYPE_NORMAL:
                    view = getNormalItem(position - 2, convertView, parent);
                    break;
                case TYPE_SPEC_BANNER:
                    view = getBannerItem(position, convertView, parent);
                    break;
                case TYPE_SPEC_SUBCLASS:
                    view = getSubclassItem(position - 2, convertView, parent);
                    break;
                case TYPE_SPEC_BANKS_LIST:
                    view = getBankListItem(position, convertView, parent);
                    break;
                default:
                    view = getSubclassItem(position, convertView, parent);
            }
            return view;
        }


        /**
         * Rebuilds the bank strip on every call. removeAllViews first clears children left on a
         * recycled row, so the strip is not duplicated. A tap on a bank child opens that article.
         * A tap elsewhere on the row opens the sort list for "39391".
         */
        private View getBankListItem(int position, View convertView, ViewGroup parent) {
            SpecBankListHolder holder;
            if (convertView == null) {
                holder = new SpecBankListHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_spec_finance_bank, parent, false);
                holder.banksListScrollView = (LinearLayout) convertView.findViewById(R.id.layout_finance);
                convertView.setTag(holder);
            } else {
                holder = (SpecBankListHolder) convertView.getTag();
            }
            holder.banksListScrollView.removeAllViews();
            for (int i = 0; i < bankList.length(); i++) {
                String title = "";
                String thumb = "";
                String articleid = "";
                try {
                    JSONObject item = bankList.getJSONObject(i);
                    // Fields are read in order, so if one is missing, that field and every later
                    // field in this entry keep their empty defaults, and the child is still added.
                    title = item.getString("titleshort");
                    thumb = item.getJSONObject("imginfo").getString("littlepic");
                    articleid = item.getString("articleid");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_spec_finance_bank, null);
                TextView textView = (TextView) view.findViewById(R.id.text_spec_finance_list_name);
                textView.setText(title);
                ImageView imgView = (ImageView) view.findViewById(R.id.img_spec_finance_list_thumb);
                // When the image cache reports false, the picture is cleared so the child shows no
                // image.
                if (!IMAGE_SD_CACHE.get(thumb, imgView)) {
                    imgView.setImageDrawable(null);
                }
                // Copied into finals so each child's click handler keeps its own entry's values.
                final String finalThumb = thumb;
                final String finalArticleid = articleid;
                final String finalTitle = title;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NormalTask task = new NormalTask();
                        task.title = finalTitle;
                        task.articleid = finalArticleid;
                        task.thumb = finalThumb;

                        task.execute();
                    }
                });
                holder.banksListScrollView.addView(view);
            }
            // Set on the row view itself. Taps that land on a bank child go to that child's own
            // handler instead.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubClassTask task = new SubClassTask();
                    task.title = "财经联盟";
                    task.sotrid = "39391";
                    task.execute();
                }
            });
            return convertView;
        }

        /**
         * Fills a normal spec row from specList at the already shifted index. The row is reused
         * through SpecNormalHolder, so each field is set on every call.
         */
        private View getNormalItem(int position, View convertView, ViewGroup parent) {
            SpecNormalHolder holder;
            if (convertView == null) {
                holder = new SpecNormalHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_normal, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_news_normal_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_news_normal_thumb);
                holder.infoTextView = (TextView) convertView.findViewById(R.id.text_listitem_news_normal_info);
                convertView.setTag(holder);
            } else {
                holder = (SpecNormalHolder) convertView.getTag();
            }
            String title = "";
            String thumb = "";
            String articleid = "";
            String description = "";
            try {
                // Read in order: title, picture, article id, description. A missing field leaves
                // it and every later one empty.
                title = ((JSONObject) specList.get(position)).getString("titleshort");
                thumb = ((JSONObject) specList.get(position)).getString("pic");
                articleid = ((JSONObject) specList.get(position)).getString("articleid");
                description = ((JSONObject) specList.get(position)).getString("description");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.infoTextView.setText(description);
            holder.titleTextView.setText(title);
            // Pictures are only loaded when AppConfig.isShowPic allows it for this context.
            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }
            final String finalTitle = title;
            final String finalArticleid = articleid;
            final String finalThumb = thumb;
            // The listener is replaced on every bind, so a recycled row opens the entry it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NormalTask task = new NormalTask();
                    task.title = finalTitle;
                    task.articleid = finalArticleid;
                    task.thumb = finalThumb;

                    task.execute();
                }
            });
            return convertView;
        }

        /**
         * The pager and its indicator are wired to bannerList only when the row is first inflated;
         * a recycled banner row is returned as it is. Because the adapter is set after bannerList
         * is stored, the first inflation sees the loaded banners.
         */
        private View getBannerItem(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                SpecBannerHolder holder;
                holder = new SpecBannerHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_banner, parent, false);
                holder.pager = (ViewPager) convertView.findViewById(R.id.pager_banner);
                holder.indicator = (CircleIndicator) convertView.findViewById(R.id.indicatior_banner);
                BannerAdapter bannerAdapter = new BannerAdapter();
                bannerAdapter.bannerNewsList = bannerList;
                holder.pager.setAdapter(bannerAdapter);
                // The indicator is bound after the pager has its adapter, so it can read the page
                // count.
                holder.indicator.setViewPager(holder.pager);
                bannerAdapter.notifyDataSetChanged();
                convertView.setTag(holder);
            } else {
                SpecBannerHolder tag = (SpecBannerHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Draws a header entry inserted by refreshListView. A tap opens the list for that header's
         * sort.
         */
        private View getSubclassItem(int position, View convertView, ViewGroup parent) {
            SpecSubClassHolder holder;
            if (convertView == null) {
                holder = new SpecSubClassHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_subclass, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_newsitem_subclass);
                convertView.setTag(holder);
            } else {
                holder = (SpecSubClassHolder) convertView.getTag();
            }
            String sorttitle = "";
            String sortid = "";
            try {
                // These keys exist on every inserted header, because refreshListView only adds a
                // header after reading both.
                sorttitle = ((JSONObject) specList.get(position)).getString("sorttitle");
                sortid = ((JSONObject) specList.get(position)).getString("sortid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.titleTextView.setText(sorttitle);
            final String finalSortid = sortid;
            final String finalSorttitle = sorttitle;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubClassTask task = new SubClassTask();
                    task.title = finalSorttitle;
                    task.sotrid = finalSortid;
                    task.execute();
                }
            });
            return convertView;
        }

        class SpecNormalHolder {
            TextView titleTextView;
            ImageView thumbImageView;
            TextView infoTextView;
        }

        class SpecBannerHolder {
            ViewPager pager;
            CircleIndicator indicator;

        }

        class SpecSubClassHolder {
            TextView titleTextView;
        }

        class SpecBankListHolder {
            LinearLayout banksListScrollView;
        }

        /**
         * Opens SpecListActivity for one sort without a pause. The work runs in doInBackground,
         * and the background thread starts the activity.
         */
        class SubClassTask extends AsyncTask<String, Integer, Integer> {

            String sotrid;
            String title;
            /**
             * No shown caller sets this, so the "thumb" extra is null.
             */
            String thumb;

            @Override
            protected Integer doInBackground(String... params) {
                Activity activity = getActivity();
                // The fragment may have been detached since the tap; nothing opens then.
                if (activity == null) {
                    return null;
                }
                Intent intent = new Intent(activity, SpecListActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("thumb", thumb);
                intent.putExtra("sortid", sotrid);
                // The link is built by appending the sort id to a fixed query string.
                intent.putExtra("sortlink", "http://mobile.news.example/app/more.php?sid=" + sotrid);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }

        }

        /**
         * Opens NewsDetailsActivity for one article after a 400 ms pause on the background thread.
         */
        class NormalTask extends AsyncTask<String, Integer, Integer> {

            String articleid;
            String title;
            String thumb;

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // An interrupt only cuts the pause short; the article still opens.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                // The user may have left the screen during the pause; nothing opens then.
                if (activity == null) {
                    return null;
                }
                Intent intent = new Intent(activity, NewsDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("thumb", thumb);
                intent.putExtra("articleid", articleid);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }

        }

        /**
         * Pages banner entries. instantiateItem returns the page view itself, so isViewFromObject
         * compares by identity and destroyItem removes that same view.
         */
        class BannerAdapter extends PagerAdapter {

            JSONArray bannerNewsList = new JSONArray();

            @Override
            public int getCount() {
                return bannerNewsList.length();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent. The page is added to the container below before it is
                // returned.
                View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.banneritem_news_normal, null);
                String title = "";
                String thumb = "";
                String type = "";
                String videoId = "";
                String articleid = "";
                String articlelink = "";
                try {
                    // Read in order. If a field is missing, it and the fields after it keep empty
                    // strings; in particular, type then stays "", which the switch in
                    // TransformTask needs to be non-null.
                    title = bannerNewsList.getJSONObject(position).getString("titleshort");
                    thumb = bannerNewsList.getJSONObject(position).getJSONObject("imginfo").getString("middlepic");
                    type = bannerNewsList.getJSONObject(position).getString("type");
                    videoId = bannerNewsList.getJSONObject(position).getString("videoid");
                    articleid = bannerNewsList.getJSONObject(position).getString("articleid");
                    articlelink = bannerNewsList.getJSONObject(position).getString("articlelink");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TextView titleText = (TextView) layout.findViewById(R.id.text_banner_title);
                titleText.setText(title);
                ImageView thumbImageView = (ImageView) layout.findViewById(R.id.img_banner_thumb);
                ImageView tagImageView = (ImageView) layout.findViewById(R.id.img_banner_tag);
                if (AppConfig.isShowPic(container.getContext())) {
                    if (!IMAGE_SD_CACHE.get(thumb, thumbImageView)) {
                        thumbImageView.setImageDrawable(null);
                    }

                }
                // Only a videoid of exactly "0" means no video. A missing videoid leaves "", which
                // counts as a video for the tag.
                refreshNewsTag(type, !videoId.equals("0"), tagImageView);
                final String finalArticleid = articleid;
                final String finalArticlelink = articlelink;
                final String finalThumb = thumb;
                final String finalTitle = title;
                final String finalVideoId = videoId;
                final String finalType = type;
                // The opt calls return "" for a missing "subsortid" instead of throwing, so this
                // stays set even when the reads above stop early.
                final String finalSubsortid = bannerNewsList.optJSONObject(position).optString("subsortid");
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task runs on each tap, since an AsyncTask can only be executed
                        // once.
                        TransformTask task = new TransformTask();
                        task.articleid = finalArticleid;
                        task.articlelink = finalArticlelink;
                        task.thumb = finalThumb;
                        task.title = finalTitle;
                        task.videoid = finalVideoId;
                        task.type = finalType;
                        task.subsortid = finalSubsortid;
                        task.execute();
                    }
                });
                container.addView(layout);
                return layout;
            }

            /**
             * Picks the target screen from the banner type after a 400 ms pause. It then adds the
             * same article id, link, picture, title and video id extras to whichever intent was
             * chosen.
             */
            class TransformTask extends AsyncTask<Integer, Integer, String> {
                String type;
                String title;
                String thumb;
                String articlelink;
                String articleid;
                String videoid;
                String subsortid;

                @Override
                protected String doInBackground(Integer... params) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Activity activity = getActivity();
                    // The user may have left the screen during the pause; nothing opens then.
                    if (activity == null) {
                        return null;
                    }
                    Intent intent;
                    // "web" and "ad" both open WebViewActivity. "guikan" opens article details
                    // with a flag. Any other value, including "", opens article details plainly.
                    switch (type) {
                        case "web":
                            intent = new Intent(activity, WebViewActivity.class);
                            break;
                        case "ad":
                            intent = new Intent(activity, WebViewActivity.class);
                            break;
                        case "sub":
                            intent = new Intent(activity, SpecialDetailsActivity.class);
                            // The banner's "subsortid" names the special to open.
                            intent.putExtra("subsortid", subsortid);
                            break;
                        case "pics":
                            intent = new Intent(activity, PicDetailsActivity.class);
                            break;
                        case "guikan":
                            intent = new Intent(activity, NewsDetailsActivity.class);
                            intent.putExtra("guikan", true);
                            break;
                        default:
                            intent = new Intent(activity, NewsDetailsActivity.class);
                            break;
                    }
                    intent.putExtra("articleid", articleid);
                    intent.putExtra("articlelink", articlelink);
                    intent.putExtra("thumb", thumb);
                    intent.putExtra("title", title);
                    intent.putExtra("videoid", videoid);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                    return null;
                }

            }


        }


    }



}
