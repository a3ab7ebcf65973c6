/*
 * Shows the contents of one special. onCreate reads the special's sort id, thumbnail, title and
 * link from the launching intent, sets up a pull-to-refresh frame and starts a refresh at once.
 * refresfSpecInfo fetches the special's articles through HttpCache. It puts a banner row first and
 * adds a group header row each time the "displayorder" value changes, then gives the flat
 * JSONArray to SpecAdapter. The adapter picks one of three row layouts for each entry. Tapping an
 * article opens NewsDetailsActivity and tapping a group header opens SpecListActivity, each
 * through a small AsyncTask. The status field lets only one fetch run at a time.
 */
package com.lordelor.lordelor.spec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDetailsActivity extends UmengBaseActivity
{
    /**
     * These are the fetch states held in status. refresfSpecInfo ignores a new request unless
     * status is LIST_IDLE. LIST_LOADING is never assigned in this class, so status only moves
     * between IDLE and REFRESHING.
     */
    private final static int LIST_IDLE = 0;
    private final static int LIST_REFRESHING = 1;
    private final static int LIST_LOADING = 2;

    private int status;

    /**
     * These intent extras are copied once in onCreate. Besides the request, thumb and title also
     * fill the banner row, the header click targets and the share action.
     */
    private String sortId;
    private String thumb;
    private String title;
    private String articlelink;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the frame and the
        // loading view.
        setContentView(R.layout.activity_spec_details);
        // The Up button is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        status = LIST_IDLE;
        // These keys match the extras that SpecialListFragment's TransformTask puts into the
        // intent.
        sortId = getIntent().getStringExtra("subsortid");
        thumb = getIntent().getStringExtra("thumb");
        title = getIntent().getStringExtra("title");
        articlelink = getIntent().getStringExtra("articlelink");

        final PtrFrameLayout frameLayout = (PtrFrameLayout) findViewById(R.id.layout_ptr_spec_details);
        // MaterialHeader is both the frame's header view and a UI handler, so it draws the header
        // and follows the pull progress.
        final MaterialHeader header = new MaterialHeader(this);
        header.setPtrFrameLayout(frameLayout);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        // Converts 8 dp to pixels for the current screen density. For example, a density of 2.0
        // gives 16 px of padding above and below the header.
        int pixelToAdd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        header.setPadding(0, pixelToAdd, 0, pixelToAdd);

        // A horizontal swipe does not start a pull.
        frameLayout.disableWhenHorizontalMove(true);
        // After refreshComplete, the header takes 1500 ms to close.
        frameLayout.setDurationToCloseHeader(1500);

        frameLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A pull is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame)
            {
                // Passes the frameLayout captured in onCreate, so pulls and the snackbar retry
                // both use the same reference.
                refresfSpecInfo(frameLayout);
            }
        });

        // The full-screen loading view stays visible until the first response.
        // fadeoutLoadingLayout runs after every finished fetch.
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
        // The first load goes through the same onRefreshBegin path as a manual pull.
        frameLayout.autoRefresh(true);
    }

    /**
     * Rebuilds the whole list on every call and sets a new SpecAdapter, so earlier rows are
     * dropped. If a fetch is already running, the call does nothing. The busy flag is cleared only
     * in onPostGet, after both success and network failure.
     */
    private void refresfSpecInfo(final PtrFrameLayout frameLayout)
    {
        if (status != LIST_LOADING && status != LIST_REFRESHING)
        {
            status = LIST_REFRESHING;
            // A new HttpCache is made on each call. The response may come from the cache, and
            // isInCache is not checked.
            HttpCache httpCache = new HttpCache(this);
            httpCache.httpGet(ServerHttpUtils.getSpecDetails(sortId), new HttpCache.HttpCacheListener()
            {
                @Override
                protected void onPreGet()
                {
                }

                @Override
                protected void onPostGet(HttpResponse httpResponse, boolean isInCache)
                {
                    // A null response counts as a network error. A non-null response with no
                    // "results" array leaves the list unchanged and shows no message.
                    if (httpResponse != null)
                    {
                        String tempString = httpResponse.getResponseBody().trim();
                        // Drop a leading character before the JSON body
                        if (tempString.length() > 0 && tempString.charAt(0) != '{')
                            tempString = tempString.substring(1);

                        // Holds the "results" array of the response. The null default stands for a
                        // missing or non-array key.
                        JSONArray jsonObject = JSONUtils.getJSONArray(tempString, "results", null);

                        if (jsonObject != null)
                        {
                            ListView listView = (ListView) frameLayout.findViewById(R.id.list_spec_details);
                            // Starts at "-1", so the first item whose displayorder has any other
                            // value opens a group.
                            String oldSubClass = "-1";
                            JSONArray newList = new JSONArray();

                            // A made-up first row built from the intent extras. getItemViewType
                            // reads its "type" key to choose the row layout.
                            JSONObject bannerItem = new JSONObject();
                            try
                            {
                                bannerItem.put("type", "banner");
                                bannerItem.put("imageURL", thumb);
                                bannerItem.put("title", title);
                                newList.put(bannerItem);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Walks the results in server order and adds a header row only when
                            // displayorder differs from the previous value, so a group must arrive
                            // in one run. For example, the values 1,1,2 give banner, header, a, b,
                            // header, c. An item with no displayorder joins the current group. A
                            // JSONException drops only that item.
                            for (int i = 0; i < jsonObject.length(); i++)
                            {
                                try
                                {
                                    JSONObject item = jsonObject.getJSONObject(i);
                                    if (item.has("displayorder"))
                                        if (!item.getString("displayorder").equals(oldSubClass))
                                        {
                                            oldSubClass = item.getString("displayorder");
                                            JSONObject subItem = new JSONObject();
                                            // A header row takes its sorttitle and sortid from the
                                            // first item of its group. getSubclassItem reads them
                                            // back from this row.
                                            subItem.put("type", "subclass");
                                            subItem.put("sorttitle", item.getString("sorttitle"));
                                            subItem.put("sortid", item.getString("sortid"));
                                            newList.put(subItem);
                                        }

                                    // The article entry is added unchanged, and getNormalItem
                                    // reads its fields later.
                                    newList.put(item);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter is made on each refresh, and its specList is assigned
                            // directly.
                            SpecAdapter adapter = new SpecAdapter();
                            adapter.specList = newList;
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        // The retry button runs the same fetch again. status is set back to idle
                        // further down, before the user can tap it.
                        SnackBar snackbar = new SnackBar(SpecialDetailsActivity.this, getString(R.string.network_error), "重试", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                refresfSpecInfo(frameLayout);
                            }
                        });
                        snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                        snackbar.show();
                    }
                    // Runs after both success and failure, so neither the loading overlay nor the
                    // pull header is left showing.
                    fadeoutLoadingLayout();
                    frameLayout.refreshComplete();
                    // Reset last, so a retry or a pull made from now on is accepted.
                    status = LIST_IDLE;
                }
            });
        }
    }

    @Override
    public String getPageName()
    {
        return "SpecialDetailsActivity";
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Reuses the news details menu, which provides the menu_titlebar_share item.
        getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_titlebar_share:
                // Shares the title, thumbnail and article link taken from the launching intent.
                share(this, title, getString(R.string.share_content), thumb, articlelink);
                break;
        }
        // The call always reaches super, even after this method has handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over one flat JSONArray that mixes banner, group header and article rows.
     * getItemViewType decides the kind for each position. Each kind keeps its own holder class in
     * the view tag.
     */
    class SpecAdapter extends BaseAdapter
    {

        final static int TYPE_NORMAL = 0;
        final static int TYPE_SPEC_BANNER = 1;
        final static int TYPE_SPEC_SUBCLASS = 2;
        /**
         * refresfSpecInfo replaces this array as a whole. getView reads its rows by index on each
         * call.
         */
        JSONArray specList = new JSONArray();

        @Override
        public int getCount()
        {
            return specList.length();
        }

        @Override
        public Object getItem(final int position)
        {
            // getItem and getItemId return fixed values. Rows are read straight from specList
            // instead.
            return null;
        }

        @Override
        public long getItemId(final int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            // Must match the number of values getItemViewType can return (0 to 2). ListView uses
            // it to reuse a convertView only for rows of the same kind.
            return 3;
        }

        @Override
        public int getItemViewType(final int position)
        {
            // An entry with no "type" key, which is every article, gets TYPE_NORMAL. An entry with
            // a "type" key is shown as a banner or a group header. A JSON error also gives
            // TYPE_NORMAL.
            try
            {
                JSONObject item = specList.getJSONObject(position);
                if (item.has("type"))
                    return item.getString("type") == "banner" ? TYPE_SPEC_BANNER : TYPE_SPEC_SUBCLASS;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return TYPE_NORMAL;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            View rootView = null;
            // Each builder casts the convertView tag to its own holder class. This works because
            // ListView passes a convertView made for the same view type.
            switch (getItemViewType(position))
            {
                case TYPE_NORMAL:
                    rootView = getNormalItem(position, convertView, parent);
                    break;

                case TYPE_SPEC_BANNER:
                    rootView = getBannerItem(position, convertView, parent);
                    break;

                case TYPE_SPEC_SUBCLASS:
                    rootView = getSubclassItem(position, convertView, parent);
                    break;
            }
            return rootView;
        }

        /**
         * Fills an article row. When convertView is reused, its holder comes back from the tag, so
         * findViewById is not called again.
         */
        private View getNormalItem(final int position, final View convertView, final ViewGroup parent)
        {
            final SpecNormalHolder viewHolder;
            View rootView;
            if (convertView == null)
            {
                viewHolder = new SpecNormalHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_normal, parent, false);
                viewHolder.titleTextView = (TextView) rootView.findViewById(R.id.text_listitem_news_normal_title);
                viewHolder.thumbImageView = (ImageView) rootView.findViewById(R.id.img_listitem_news_normal_thumb);
                viewHolder.infoTextView = (TextView) rootView.findViewById(R.id.text_listitem_news_normal_info);
                rootView.setTag(viewHolder);
            }
            else
            {
                rootView = convertView;
                viewHolder = (SpecNormalHolder) rootView.getTag();
            }

            // Each value stays empty if its key is missing. The reads stop at the first missing
            // key, so the fields after it also stay "".
            String title = "";
            String thumb = "";
            String articleid = "";
            String description = "";
            try
            {
                Log.v("asd", ((JSONObject) specList.get(position)).toString());
                // Removes every "&nbsp" from the text. If titleshort ends up empty, the full title
                // is used instead.
                title = ((JSONObject) specList.get(position)).getString("titleshort").replace("&nbsp", "");
                if (title.length() == 0)
                    title = ((JSONObject) specList.get(position)).getString("title").replace("&nbsp", "");
                thumb = ((JSONObject) specList.get(position)).getString("pic");
                articleid = ((JSONObject) specList.get(position)).getString("articleid");
                description = ((JSONObject) specList.get(position)).getString("description").replace("&nbsp", "");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            viewHolder.infoTextView.setText(description);
            viewHolder.titleTextView.setText(title);
            // Images load only when the show-picture setting is on. When it is off, nothing
            // changes the image view, so a reused row keeps the picture it had before.
            if (AppConfig.isShowPic(parent.getContext()))
            {
                // When this get returns false, the drawable is cleared so a reused row does not
                // show an earlier article's picture.
                if (!IMAGE_SD_CACHE.get(thumb, viewHolder.thumbImageView))
                    viewHolder.thumbImageView.setImageDrawable(null);
            }

            // These final copies are captured by the click listener. The listener is set again
            // every time the row is filled, so each click uses the entry shown at that moment.
            final String finalTitle = title;
            final String finalArticleid = articleid;
            final String finalThumb = thumb;
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // A new task is made for each click, because an AsyncTask instance can be
                    // executed only once.
                    NormalTask task = new NormalTask();
                    task.title = finalTitle;
                    task.articleid = finalArticleid;
                    task.thumb = finalThumb;
                    task.execute();
                }
            });
            return rootView;
        }

        /**
         * The banner's image and text come from the activity's thumb and title fields, not from
         * specList.
         */
        private View getBannerItem(final int position, final View convertView, final ViewGroup parent)
        {
            View rootView;
            final SpecBannerHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new SpecBannerHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_spec_banner, parent, false);
                viewHolder.thumbImageView = (ImageView) rootView.findViewById(R.id.img_listitem_spec_banner);
                viewHolder.titleText = (TextView) rootView.findViewById(R.id.text_listitem_spec_banner);
                rootView.setTag(viewHolder);
            }
            else
            {
                rootView = convertView;
                viewHolder = (SpecBannerHolder) rootView.getTag();
            }

            if (AppConfig.isShowPic(parent.getContext()))
                if (!IMAGE_SD_CACHE.get(thumb, viewHolder.thumbImageView))
                    viewHolder.thumbImageView.setImageDrawable(null);
            viewHolder.titleText.setText(title);
            return rootView;
        }

        /**
         * Fills a group header row from the sorttitle and sortid stored in its made-up entry.
         */
        private View getSubclassItem(final int position, final View convertView, final ViewGroup parent)
        {
            View rootView;
            final SpecSubClassHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new SpecSubClassHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_subclass, parent, false);
                viewHolder.titleTextView = (TextView) rootView.findViewById(R.id.text_newsitem_subclass);
                rootView.setTag(viewHolder);
            }
            else
            {
                rootView = convertView;
                viewHolder = (SpecSubClassHolder) rootView.getTag();
            }

            String sorttitle = "";
            String sortid = "";
            try
            {
                sorttitle = ((JSONObject) specList.get(position)).getString("sorttitle");
                sortid = ((JSONObject) specList.get(position)).getString("sortid");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            viewHolder.titleTextView.setText(sorttitle);

            final String finalSortid = sortid;
            final String finalSorttitle = sorttitle;
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    SubClassTask task = new SubClassTask();
                    task.title = finalSorttitle;
                    task.sotrid = finalSortid;
                    // Passes the special's own thumbnail, because header entries have none.
                    task.thumb = thumb;
                    task.execute();

                }
            });
            return rootView;
        }

        class SpecNormalHolder
        {
            ImageView thumbImageView;
            TextView titleTextView;
            TextView infoTextView;
        }

        class SpecBannerHolder
        {
            TextView titleText;
            ImageView thumbImageView;
        }

        class SpecSubClassHolder
        {
            TextView titleTextView;
        }

        class NormalTask extends AsyncTask<String, Integer, Integer>
        {
            String title;
            String thumb;
            String articleid;

            @Override
            protected Integer doInBackground(String... params)
            {
                try
                {
                    // Waits 400 ms on the background thread before the article screen opens.
                    Thread.sleep(400);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SpecialDetailsActivity.this, NewsDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("thumb", thumb);
                intent.putExtra("articleid", articleid);
                startActivity(intent);
                // The new screen fades in, and the current one has no exit animation.
                overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }
        }

        class SubClassTask extends AsyncTask<String, Integer, Integer>
        {
            String title;
            String thumb;
            String sotrid;

            @Override
            protected Integer doInBackground(String... params)
            {
                Intent intent = new Intent(SpecialDetailsActivity.this, SpecListActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("thumb", thumb);
                intent.putExtra("sortid", sotrid);
                // Besides sortid, this sends a sortlink string made by adding the same sort id to
                // a fixed address.
                intent.putExtra("sortlink", "http://mobile.portal.example/app/more.php?sid=" + sotrid);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }
        }

    }
}
