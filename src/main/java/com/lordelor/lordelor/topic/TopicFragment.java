/*
 * Shows the topic news list. Each refresh fetches a page of JSON items from the request built in
 * getRefreshNewsAPIString, and refreshListView either replaces the list (start index 0) or appends
 * the page to the adapter's JSONArray. TopicAdapter shows each item's short title and thumbnail.
 * Tapping a row runs TransformTask, which waits briefly and then opens WebViewActivity with the
 * item's link and thumbnail. Scrolling to the bottom asks for the next page and uses the number of
 * items already held as the start index, so paging depends on newsList holding exactly the rows
 * shown.
 */
package com.lordelor.lordelor.topic;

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

/**
 * 话题
 *
 */
public class TopicFragment extends GeneralFragment {

    /**
     * Adapter backed directly by the JSONArray newsList; the fragment replaces or appends to that
     * array and then calls notifyDataSetChanged.
     */
    class TopicAdapter extends BaseAdapter {

        /**
         * Holds the raw JSON objects, one per row; its length is both the row count and the start
         * index for the next page.
         */
        public JSONArray newsList = new JSONArray();

        /**
         * Keeps a row's views in the row's tag so recycled rows skip the findViewById lookups.
         */
        class NewsViewHolder {
            public TextView titleTextView;
            public ImageView thumbImageView;
        }

        @Override
        public int getCount() {
            return newsList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the entry at position can't be read from the array.
            JSONObject current = null;
            try {
                current = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return current;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;

            // A recycled row already carries its holder in its tag; only a new row is inflated and
            // has its views looked up.
            if (convertView != null) {
                holder = (NewsViewHolder) convertView.getTag();
            } else {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_topic_normal, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_topic_normal_title);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_topic_normal_thumb);
                convertView.setTag(holder);
            }

            String title = "";
            String thumb = "";
            String articleid = "";
            String articlelink = "";
            // The keys are read in order and the first exception ends the block. A missing
            // imginfo, for example, also leaves articleid and articlelink at their empty defaults.
            try {
                title = ((JSONObject) newsList.get(position)).getString("titleshort");
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("uploadpic");
                articleid = ((JSONObject) newsList.get(position)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);
            // The thumbnail is only touched when pictures are enabled. If the cache call returns
            // false, the view is cleared so a recycled row does not keep another item's picture.
            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }

            // Copies the values into final locals so the click listener, which runs later, can
            // capture this row's values.
            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransformTask task = new TransformTask();
                    task.articleid = finalArticleid;
                    task.articlelink = finalArticlelink;
                    task.thumb = finalThumb;

                    task.execute();
                }
            });
            // Returning true consumes the long press, so it triggers nothing else on the row.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Runs in the background and takes no parameters; the values it needs are set as fields
         * before execute(), and the result is always null.
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {
            String articleid;
            String articlelink;
            String thumb;

            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // Waits 400 ms before opening the article.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Activity activity = TopicFragment.this.getActivity();
                // The user may have left the screen during the pause; nothing opens then.
                if (activity == null) {
                    return null;
                }
                // The article screen receives the link and thumbnail under the keys articlelink
                // and thumb.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                activity.startActivity(intent);
                // Fades the new screen in instead of using the default transition.
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);

                return null;
            }
        }
    }

    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout view) {
        ListView listView = (ListView) view.findViewById(R.id.listview_general_content);

        TopicAdapter adapter;
        try {
            // A ListView that has a header or footer wraps its adapter in a HeaderViewListAdapter,
            // so this cast fails and the real adapter is taken from the wrapper.
            adapter = (TopicAdapter) listView.getAdapter();
        } catch (ClassCastException e) {
            adapter = (TopicAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }

        // The next page starts after the items already held; for example, with 20 rows loaded the
        // request uses start index 20.
        refreshData(adapter.newsList.length(), view);
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonObject, PtrFrameLayout view) {
        ListView listView = (ListView) view.findViewById(R.id.listview_general_content);

        // A non-zero start index means a further page to append; zero means a fresh first page
        // that replaces the list.
        if (setStartIndex != 0) {
            // 上拉刷新
            TopicAdapter adapter;
            try {
                adapter = (TopicAdapter) listView.getAdapter();
            } catch (ClassCastException e) {
                adapter = (TopicAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }

            // Entries are copied one by one onto the existing array, so earlier rows keep their
            // positions.
            for (int i = 0; i < jsonObject.length(); i++) {
                try {
                    adapter.newsList.put(jsonObject.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // 下拉刷新
            TopicAdapter adapter = new TopicAdapter();
            // A new adapter that holds the fetched array itself replaces the old one, dropping
            // every earlier row.
            adapter.newsList = jsonObject;
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The loading layout in the parent view is faded out only on this first-page path.
            fadeoutLoadingLayout((View) view.getParent());
        }
        initFooterView(view);
    }

    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        // Requests a topic page of NEWS_REFRESH_COUNT items starting at setStartIndex.
        return ServerHttpUtils.getNewsList(ServerHttpUtils.TOPIC_SORT_ID, setStartIndex, NEWS_REFRESH_COUNT);
    }

}
