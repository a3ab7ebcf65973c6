/*
 * Lists picture articles in a pull-to-refresh ListView, in batches of 20. The overrides supply
 * each batch URL, turn a fetched JSONArray into list rows, and request the next batch when the
 * user scrolls to the bottom. A start index of 0 replaces the adapter with a fresh one; any other
 * start index appends to the adapter already on the list. Tapping a row runs a TransformTask,
 * which opens PicDetailsActivity with that row's id, link, thumbnail and short title as extras.
 */
package com.lordelor.lordelor.pics;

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

public class PicListFragment extends GeneralFragment {

    @Override
    protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {
        // The ListView is looked up inside the given pull-to-refresh layout, not the whole
        // fragment.
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);
        PicsContentAdapter picsContentAdapter;
        // The direct cast is tried first; the fallback unwraps HeaderViewListAdapter to reach the
        // same PicsContentAdapter.
        try {
            picsContentAdapter = (PicsContentAdapter) listView.getAdapter();
        } catch (ClassCastException e) {
            // The list has a footer, so the adapter is wrapped
            picsContentAdapter = (PicsContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        // The next batch starts at the number of rows already held. For example, 40 loaded rows
        // request start index 40.
        refreshData(picsContentAdapter.newsList.length(), frameLayout);
    }

    @Override
    protected void refreshListView(int setStartIndex, JSONArray jsonArray, PtrFrameLayout frameLayout) {
        ListView listView = (ListView) frameLayout.findViewById(R.id.listview_general_content);

        // A non-zero start means a follow-up page, so the rows are appended to the existing
        // adapter in their fetched order.
        if (setStartIndex != 0) {
            PicsContentAdapter picsContentAdapter;
            try {
                picsContentAdapter = (PicsContentAdapter) listView.getAdapter();
            } catch (ClassCastException e) {
                picsContentAdapter = (PicsContentAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    picsContentAdapter.newsList.put(jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            picsContentAdapter.notifyDataSetChanged();

        } else {

            // A start of 0 means a fresh load, so the new array becomes the whole list and all
            // earlier rows are dropped.
            PicsContentAdapter picsContentAdapter = new PicsContentAdapter();
            picsContentAdapter.newsList = jsonArray;
            listView.setAdapter(picsContentAdapter);
            picsContentAdapter.notifyDataSetChanged();
            // The parent of the pull-to-refresh layout is passed, and this happens only on a fresh
            // load.
            fadeoutLoadingLayout((View) frameLayout.getParent());
        }
        // Runs after both the append path and the fresh-load path.
        initFooterView(frameLayout);
    }

    @Override
    protected String getRefreshNewsAPIString(int setStartIndex) {
        // The page size of 20 pairs with the start index that onScrollToBottomTriggerRefresh
        // derives from the current row count.
        return ServerHttpUtils.getPicsList(setStartIndex, NEWS_REFRESH_COUNT);
    }

    class PicsContentAdapter extends BaseAdapter {

        public JSONArray newsList = new JSONArray();

        @Override
        public int getCount() {
            return newsList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                // The cast assumes every element is an object; on a JSONException this method
                // returns null.
                jsonObject = (JSONObject) newsList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;

            // A new row inflates its views once and keeps them in a holder; a recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pic_normal, parent, false);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_pic_title);
                holder.countTextView = (TextView) convertView.findViewById(R.id.text_listitem_pic_count);
                holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_pic_thumb);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            String title = "";
            String pics_count = "";
            String thumb = "";
            String articleid = "";
            String articlelink = "";

            // One missing key aborts the rest of the reads. For example, if "pics_count" is
            // absent, then thumb, articleid and articlelink all stay "".
            try {
                title = ((JSONObject) newsList.get(position)).getString("titleshort");
                pics_count = ((JSONObject) newsList.get(position)).getString("pics_count");
                thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("middlepic");
                articleid = ((JSONObject) newsList.get(position)).getString("articleid");
                articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);
            holder.countTextView.setText(pics_count);

            // Thumbnails are only requested when the app setting allows pictures; the cache call
            // returning false clears the recycled image.
            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }

            final String finalArticleid = articleid;
            final String finalArticlelink = articlelink;
            final String finalThumb = thumb;
            final String finalTitle = title;
            // The listener is replaced on every bind, so a recycled row always opens the article
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicsContentAdapter.TransformTask transformTask = new PicsContentAdapter.TransformTask();
                    transformTask.articleid = finalArticleid;
                    transformTask.articlelink = finalArticlelink;
                    transformTask.thumb = finalThumb;
                    transformTask.title = finalTitle;
                    transformTask.execute();
                }
            });

            return convertView;
        }


        class NewsViewHolder {
            TextView titleTextView;
            TextView countTextView;
            ImageView thumbImageView;
        }

        /**
         * Opens the details screen from a background thread after a fixed pause; the Integer type
         * arguments are unused, and it returns null.
         */
        class TransformTask extends AsyncTask<Integer, Integer, String> {

            String articleid;
            String articlelink;
            String thumb;
            String title;

            @Override
            protected String doInBackground(Integer... params) {
                try {
                    // Waits 400 ms before starting the activity; an interruption is only printed,
                    // and the launch still goes ahead.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // These extra keys must match the ones PicDetailsActivity.onCreate reads.
                Activity activity = getActivity();
                // The user may have left the screen during the pause; nothing opens then.
                if (activity == null) {
                    return null;
                }
                Intent intent = new Intent(activity, PicDetailsActivity.class);
                intent.putExtra("articleid", articleid);
                intent.putExtra("articlelink", articlelink);
                intent.putExtra("thumb", thumb);
                intent.putExtra("title", title);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_fade_in, 0);
                return null;
            }
        }
    }

}
