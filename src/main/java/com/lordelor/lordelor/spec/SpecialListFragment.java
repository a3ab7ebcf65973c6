/*
 * Shows the paged list of specials in a pull-to-refresh list set up by GeneralFragment.
 * refreshListView gets a start index and a JSON array. An index of 0 replaces the adapter, and any
 * other index appends to the current one. Scrolling to the bottom asks for the next page, starting
 * at the current row count. Tapping a row sends the special's title, link, thumbnail and subsort
 * id to SpecialDetailsActivity.
 */
package com.lordelor.lordelor.spec;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.GeneralFragment;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialListFragment extends GeneralFragment {

    /**
     * The next page starts at the number of rows already loaded. For example, after two pages of
     * 20 this calls refreshData(40, frame).
     */
    @Override
    protected void onScrollToBottomTriggerRefresh(final PtrFrameLayout frame) {
        ListView listView = (ListView) frame.findViewById(R.id.listview_general_content);
        SpecContentAdapter adapter;
        try {
            // When the ListView has header or footer views, getAdapter returns a
            // HeaderViewListAdapter. The cast then fails, and the inner adapter is taken from the
            // wrapper instead.
            adapter = (SpecContentAdapter) listView.getAdapter();
        } catch (ClassCastException e) {
            adapter = (SpecContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        refreshData(adapter.newsList.length(), frame);
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonObject, final PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        // A non-zero start index means a later page. Its items are appended to the array of the
        // current adapter.
        if (setStartIndex != 0) {
            SpecContentAdapter adapter;
            try {
                adapter = (SpecContentAdapter) listView.getAdapter();
            } catch (ClassCastException e) {
                adapter = (SpecContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            for (int i = 0; i < jsonObject.length(); i++)
                try {
                    // Appends to the same JSONArray the adapter reads, so notifyDataSetChanged
                    // below shows the new rows.
                    adapter.newsList.put(jsonObject.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            adapter.notifyDataSetChanged();
        } else {
            // A start index of 0 means the first load or a refresh. The array becomes the new
            // adapter's data, and the loading overlay is hidden.
            SpecContentAdapter adapter = new SpecContentAdapter();
            adapter.newsList = jsonObject;
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The loading overlay is found in the frame's parent view.
            fadeoutLoadingLayout((View) frameLayout.getParent());
        }

        // Runs after every page, both the first one and appended ones.
        initFooterView(frameLayout);
    }

    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        // Asks for 20 items per page from list "35083", starting at setStartIndex. This page size
        // matches the step that onScrollToBottomTriggerRefresh adds.
        return ServerHttpUtils.getNewsList(ServerHttpUtils.SPECIAL_SORT_ID, setStartIndex, NEWS_REFRESH_COUNT);
    }


    /**
     * Each row shows one special's title and thumbnail. A click opens that special's detail
     * screen.
     */
    class SpecContentAdapter extends BaseAdapter {

        /**
         * refreshListView replaces this array on the first page and appends to it on later pages.
         */
        @SuppressWarnings("CanBeFinal")
        public JSONArray newsList = new JSONArray();

        @Override
        public int getCount() {
            return newsList.length();
        }

        @Override
        public Object getItem(final int position) {
            // Returns null if the entry at this position cannot be read.
            JSONObject item = null;
            try {
                item = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            NewsViewHolder viewHolder;

            View rootView;
            if (convertView == null) {
                viewHolder = new NewsViewHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_spec_normal, parent, false);
                viewHolder.titleTextView = (TextView) rootView.findViewById(R.id.text_spec_title);
                viewHolder.thumbImageView = (ImageView) rootView.findViewById(R.id.img_spec_thumb);
                rootView.setTag(viewHolder);
            } else {
                rootView = convertView;
                viewHolder = (NewsViewHolder) rootView.getTag();
            }

            String title = "";
            String thumb = "";
            String subsortid = "";
            String articlelink = "";
            try {
                // Removes every "&nbsp" from the text. If titleshort ends up empty, the full title
                // is used instead.
                title = ((JSONObject) newsList.get(position)).getString("titleshort").replace("&nbsp", "");
                if (title.length() == 0)
                    title = ((JSONObject) newsList.get(position)).getString("title").replace("&nbsp", "");
                // The thumbnail comes from the nested imginfo.middlepic value. A missing key stops
                // the reads, and the fields after it stay empty.
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("middlepic");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
                subsortid = ((JSONObject) newsList.get(position)).getString("subsortid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewHolder.titleTextView.setText(title);
            if (AppConfig.isShowPic(parent.getContext())) {
                // When this get returns false, the drawable is cleared so a reused row does not
                // show another special's picture.
                if (!IMAGE_SD_CACHE.get(thumb, viewHolder.thumbImageView))
                    viewHolder.thumbImageView.setImageDrawable(null);
            }

            // These final copies are captured by the listener, which is set again every time the
            // row is filled.
            final String finalTitle = title;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            final String finalSubsortid = subsortid;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new task is made for each click, because an AsyncTask instance runs only
                    // once.
                    TransformTask task = new TransformTask();
                    task.title = finalTitle;
                    task.articlelink = finalArticlelink;
                    task.thumb = finalThumb;
                    task.subsortid = finalSubsortid;
                    task.execute();
                }
            });
            return rootView;
        }

        class NewsViewHolder {
            TextView titleTextView;
            ImageView thumbImageView;
        }

        class TransformTask extends AsyncTask<Integer, Integer, String> {
            String title;
            String articlelink;
            String thumb;
            String subsortid;

            @Override
            protected String doInBackground(final Integer... params) {
                try {
                    // Waits 400 ms on the background thread before the detail screen opens.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // These extra keys are the ones SpecialDetailsActivity.onCreate reads.
                Activity activity = getActivity();
                // The user may have left the screen during the pause; nothing opens then.
                if (activity == null) {
                    return null;
                }
                Intent intent = new Intent(activity, SpecialDetailsActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                intent.putExtra("subsortid", subsortid);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }
        }
    }
}
