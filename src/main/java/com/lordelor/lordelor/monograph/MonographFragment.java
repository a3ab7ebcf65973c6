/*
 * Shows a paged list of monograph articles from the server and opens the one tapped.
 * refreshListView receives each fetched page as a JSON array. Start index 0 installs a new adapter
 * holding that array, and any other index appends to the existing adapter's array. Reaching the
 * bottom requests the page starting at the current item count. Each row's click starts a
 * TransformTask that pauses and then opens a web or article screen, passing the item's fields as
 * extras.
 */
package com.lordelor.lordelor.monograph;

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

import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.GeneralFragment;
import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonographFragment extends GeneralFragment {
	
	@Override
	protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frame) {
		ListView listview = (ListView) frame.findViewById(R.id.listview_general_content);
		MonographContentAdapter adapter;
		try {
		    // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist,
		    // so when this cast fails the inner adapter is unwrapped instead.
		    adapter = (MonographContentAdapter) listview.getAdapter();
		} catch (ClassCastException e) {
		    adapter = (MonographContentAdapter) ((HeaderViewListAdapter)listview.getAdapter())
		            .getWrappedAdapter();
		}
        // The next page starts after the items already loaded: with 20 loaded, the request starts
        // at index 20.
        refreshData(adapter.newsList.length(), frame);
	}

	@Override
	protected void refreshListView(final int setStartIndex, JSONArray jsonObject, PtrFrameLayout frame) {
		ListView listview = (ListView) frame.findViewById(R.id.listview_general_content);
		// A nonzero start index is a later page, appended to the current array.
		if (setStartIndex != 0) {
		    MonographContentAdapter adapter;
	        try {
	            adapter = (MonographContentAdapter) listview.getAdapter();
	        } catch (ClassCastException e) {
	            adapter = (MonographContentAdapter) ((HeaderViewListAdapter)listview.getAdapter())
	                    .getWrappedAdapter();
	        }
			for (int i = 0; i < jsonObject.length(); i++) {
				try {
					// A failing element is logged and skipped; the rest still append.
					adapter.newsList.put(jsonObject.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// Start index 0 replaces the whole list, dropping earlier pages.
			MonographContentAdapter adapter = new MonographContentAdapter();
			adapter.newsList = jsonObject;
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// Only the first page fades out the loading layout in the frame's parent.
			View rootLayout = (View) frame.getParent();
			fadeoutLoadingLayout(rootLayout);
		}
		
		initFooterView(frame);
	}

	@Override
	protected String getRefreshNewsAPIString(int setStartIndex) {
		return ServerHttpUtils.getNewsList(ServerHttpUtils.MONOGRAPH_SORT_ID, setStartIndex, NEWS_REFRESH_COUNT);
	}

	class MonographContentAdapter extends BaseAdapter {
		
		public JSONArray newsList = new JSONArray();

		@Override
		public int getCount() {
			return newsList.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {
				// An element that cannot be read is logged and null is returned.
				obj = (JSONObject)newsList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder;
			// A row is inflated and its views cached in a holder only when no recycled view is
			// offered.
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.listitem_monograph_normal, parent, false);
				
				holder.titleTextView = (TextView) convertView.findViewById(R.id.text_monograph_title);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_monograph_thumb);
				
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
			
			// The first missing key stops the remaining reads, so later fields keep these empty
			// defaults; without imginfo, the title is set but ID, link and type stay empty.
			String title = "", thumb = "";
			String articleid = "", articlelink = "";
			String type = "";
			try {
				title = ((JSONObject) newsList.get(position)).getString("titleshort");
				thumb = ((JSONObject) newsList.get(position)).getJSONObject("imginfo").getString("uploadpic");
				articleid = ((JSONObject) newsList.get(position)).getString("articleid");
				articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
				type = ((JSONObject) newsList.get(position)).getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			holder.titleTextView.setText(title);
			// When the cache call returns false the image is cleared, so a recycled row does not
			// show an earlier item's picture.
			if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
				holder.thumbImageView.setImageDrawable(null);
			}
			
			// Final copies let the listener capture this row's values; each bind sets a new
			// listener, replacing the recycled view's old one.
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalType = type;
			final String finalTitle = title;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TransformTask task = new TransformTask();
					task.articleid = finalArticleid;
					task.articlelink = finalArticlelink;
					task.thumb = finalThumb;
					task.type = finalType;
					task.title = finalTitle;

					task.execute();
				}
			});

			// Returning true consumes long clicks so nothing else handles them.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					return true;
				}
			});
			
			return convertView;
		}
		
		class NewsViewHolder {
			TextView titleTextView;
			ImageView thumbImageView;
		}
		
		class TransformTask extends AsyncTask<Integer, Integer, String> 
		{
			String articleid, articlelink, thumb, type, title;
			
			@Override
			protected String doInBackground(Integer... params) {
				// 做个点击效果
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
				// Only type "web" opens WebViewActivity; any other value, including an empty one,
				// opens NewsDetailsActivity.
				if (type.equals("web")) {
					intent = new Intent(activity, WebViewActivity.class);
				} else {
					intent = new Intent(activity, NewsDetailsActivity.class);
				} 
				intent.putExtra("articleid", articleid);
				intent.putExtra("articlelink", articlelink);
				intent.putExtra("thumb", thumb);
				intent.putExtra("title", title);
				intent.putExtra("guikan", true);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_fade_in, 0);
				return null;
			}
			
		}
	}
}
