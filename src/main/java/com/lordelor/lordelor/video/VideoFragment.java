/*
 * Shows pages of video articles in a list and opens a tapped one in NewsDetailsActivity.
 * getRefreshNewsAPIString() builds the request for a page, and refreshListView() takes its
 * results: start index 0 replaces the adapter, any other index appends to its JSONArray. Reaching
 * the bottom asks for the page after the items already held. Row taps launch a TransformTask,
 * which waits 400 ms off the main thread before starting the activity.
 */
package com.lordelor.lordelor.video;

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
import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.lordelor.lordelor.utils.AppUtils;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends GeneralFragment {
	
	@Override
	protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frameLayout) {
		
		ListView                vLv = (ListView) frameLayout.findViewById(R.id.listview_general_content);
		VideoAdapter vAdapter;
		// With header or footer views the list wraps the adapter in a HeaderViewListAdapter, so
		// the direct cast fails and the wrapped adapter is taken instead.
		try{
			vAdapter 		= (VideoAdapter) vLv.getAdapter();
		}
		catch(ClassCastException e)
		{
			vAdapter		= (VideoAdapter) ((HeaderViewListAdapter) vLv.getAdapter()).getWrappedAdapter();
		}
				
		// The count already held is the next start index: with 20 rows loaded the next page starts
		// at 20.
		refreshData(vAdapter.newsList.length(),frameLayout);
		
	}

	@Override
	protected void refreshListView(int setStartIndex,JSONArray jsonArray,PtrFrameLayout frameLayout)
	{		
		ListView              vLv = (ListView) frameLayout.findViewById(R.id.listview_general_content);
		// A non-zero start appends in place; zero is a fresh first page, so a new adapter replaces
		// the old rows.
		if(setStartIndex != 0)
		{
			VideoAdapter vAdapter;
			try{
				vAdapter         = (VideoAdapter) vLv.getAdapter();
			}
			catch(ClassCastException e)
			{
				vAdapter		= (VideoAdapter) ((HeaderViewListAdapter) vLv.getAdapter()).getWrappedAdapter();
			}
			
			for (int i=0;i<jsonArray.length();i++)
			{				
				try {
					// An element that fails to read is printed and skipped; the rest are still
					// appended.
					vAdapter.newsList.put(jsonArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			vAdapter.notifyDataSetChanged();
			
		}
		else
		{
			VideoAdapter vAdapter = new VideoAdapter();
			vAdapter.newsList = jsonArray;
			vLv.setAdapter(vAdapter);
			vAdapter.notifyDataSetChanged();	
			
			
			// Only the first page fades out the loading view, found in the frame's parent.
			fadeoutLoadingLayout((View) frameLayout.getParent());	
		}
		initFooterView(frameLayout);
	}	

	@Override
	protected String getRefreshNewsAPIString(int setStartIndex) {
		// Asks for NEWS_REFRESH_COUNT items of the video category starting at setStartIndex.
		return ServerHttpUtils.getNewsList(ServerHttpUtils.VIDEO_SORT_ID,setStartIndex,NEWS_REFRESH_COUNT);
	}
	
	class VideoAdapter extends BaseAdapter {

		public JSONArray newsList = new JSONArray();
		@Override
		public int getCount() {
			return newsList.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when reading the element throws JSONException.
			JSONObject returnObject = null;
			try {
				returnObject = (JSONObject)newsList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return returnObject;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final NewsViewHolder holder;
			// Rows are reused: only a newly inflated row looks up its children, which the holder
			// keeps in the view's tag.
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_video_normal, parent, false);				
				
				holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_video_title);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_video_thumb);
				holder.lengthTextView = (TextView) convertView.findViewById(R.id.text_listitem_video_length);

				convertView.setTag(holder);
			}
			else
			{
				holder = (NewsViewHolder) convertView.getTag();
			}
			
			String title = "";
			String thumb = "";
			String articleid ="";
			String articlelink = "";
			String videolength = "";
			String videoid = "";
			

			// Reads stop at the first missing key, leaving later fields empty: with no imginfo the
			// title is set, but the thumb, ids, link and length stay empty strings.
			try {
				title = ((JSONObject) newsList.get(position)).getString("title");
				thumb = ((JSONObject) newsList.get(position))
						.getJSONObject("imginfo").getString("uploadpic");
				articleid = ((JSONObject) newsList.get(position)).getString("articleid");
				articlelink = ((JSONObject) newsList.get(position)).getString("articlelink");
				videolength = ((JSONObject) newsList.get(position)).getString("videolength");
				videoid = ((JSONObject) newsList.get(position)).getString("videoid");	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			

			holder.titleTextView.setText(title);	
			holder.lengthTextView.setText(AppUtils.getStringFromSeconds(videolength));	
			
			if (AppConfig.isShowPic(parent.getContext())) {
				// When the cache lookup returns false the image is cleared, so a reused row does
				// not keep the previous item's picture.
				if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
					holder.thumbImageView.setImageDrawable(null);
				}
			}	
			
			// Copies for the listener, which is set again on every bind so a reused row opens its
			// current item.
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalTitle = title;
			final String finalVideoid = videoid;
			
					
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					TransformTask task = new TransformTask();
					task.articleid = finalArticleid;
					task.articlelink = finalArticlelink;
					task.thumb = finalThumb;
					task.title = finalTitle;
					task.videoid = finalVideoid;
					task.execute();
					
				}
			});
			
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					
					// Consuming the long press keeps the click listener from also firing.
					return true;
				}
			});
			
			return convertView;
		}
		class NewsViewHolder {
			TextView titleTextView;
			ImageView thumbImageView;
			TextView lengthTextView;

		}
		/**
		 * A new task is made per tap, since an AsyncTask runs only once; its parameters and result
		 * are unused.
		 */
		class TransformTask extends AsyncTask<Integer, Integer, String>
		{
			String articleid;
			String articlelink;
			String thumb;
			String title;
			String videoid;

			@Override
			protected String doInBackground(Integer... pParams) {
				try {
					// The 400 ms wait runs on the background thread, so the main thread stays free
					// meanwhile.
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

				intent.putExtra("articleid", articleid);
				intent.putExtra("articlelink", articlelink);
				intent.putExtra("thumb", thumb);
				intent.putExtra("title", title);
				intent.putExtra("videoid", videoid);
				activity.startActivity(intent);
				// Fades the details screen in, with no exit animation for this screen.
				activity.overridePendingTransition(R.anim.activity_fade_in, 0);
				return null;
			}
			
		}
		
	}
}
