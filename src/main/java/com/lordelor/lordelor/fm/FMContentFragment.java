/*
 * Shows one FM tab's feed as a pull-to-refresh list. As a GeneralFragment subclass it fetches
 * pages of news for its section, and refreshListView either builds a fresh NewsContentAdapter
 * (start index 0) or appends to the current one. The adapter puts items with a "banner" key into a
 * pager at row 0, in section 0 a strip of hosts loaded by a second cached request at row 1, and
 * the remaining items in normal rows. The fragment field bannerCount is set on a fresh load and
 * read by getCount and getNormalView to map rows onto newsList. Tapping a page, row or host starts
 * an AsyncTask that waits 400 ms and then opens a details activity with the item's fields as
 * extras.
 */
package com.lordelor.lordelor.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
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
import com.lordelor.lordelor.utils.AppUtils;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMContentFragment extends GeneralFragment {


	/**
	 * Argument key for the section index; the index selects the sort id in AppConfig.fmSortList
	 * and, when it is 0, adds the host list row.
	 */
	protected static final String ARG_SECTION_NUMBER = "news_tab_section_number";

	/**
	 * Number of "banner" entries in the first page; it is recounted only on a fresh load (start
	 * index 0), never when later pages are appended.
	 */
	private int bannerCount = 0;

	/**
	 * When true, row 0 is rendered as the banner pager.
	 */
	public boolean hasBanner = true;

	/**
	 * The section number travels in the arguments Bundle, which the framework restores when it
	 * recreates the fragment.
	 */
	public static FMContentFragment newInstance(int sectionNumber) {
		FMContentFragment fragment = new FMContentFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Asks for the next page starting after everything already loaded, banners included. Example:
	 * 20 items in newsList call refreshData(20, frameLayout).
	 */
	@Override
	protected void onScrollToBottomTriggerRefresh(final PtrFrameLayout frameLayout) {
		ListView listView = (ListView)frameLayout.findViewById(R.id.listview_general_content);
		NewsContentAdapter adapter;
		// The list's adapter may be a HeaderViewListAdapter wrapping ours, and the failed cast
		// falls back to the wrapped adapter.
		try{
			adapter = (NewsContentAdapter)listView.getAdapter();
		}catch(ClassCastException e){
			adapter = (NewsContentAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
		}
		refreshData(adapter.newsList.length(),frameLayout);
	}

	@Override
	protected void refreshListView(int setStartIndex,JSONArray jsonObject, final PtrFrameLayout frameLayout) {
		ListView listView = (ListView)frameLayout.findViewById(R.id.listview_general_content);

		// A non-zero start index is a later page: its items are appended to the live adapter's
		// newsList and bannerCount is left unchanged.
		if(setStartIndex != 0){
			NewsContentAdapter adapter;
			//刷新完成
			try{
				adapter = (NewsContentAdapter)listView.getAdapter();
			}catch(ClassCastException e){
				adapter = (NewsContentAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
			}
			for(int i = 0; i < jsonObject.length(); i ++){
				try {
					// An element that cannot be read is logged and skipped, so the rest of the
					// page is still appended.
					adapter.newsList.put(jsonObject.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}else {
			// Example: a first page of 20 items, 3 with "banner", sets bannerCount to 3, so
			// getCount gives 20 - 3 + 1 = 18 rows, or 19 in section 0.
			bannerCount = 0;
			for(int i = 0; i< jsonObject.length(); i ++){
				boolean isBanner = false;
				try {
					isBanner = ((JSONObject)jsonObject.get(i)).has("banner");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(isBanner){
					bannerCount ++;
				}
			}
			// The fresh adapter replaces the old one, and its hostList starts empty until
			// refreshHostListData fills it.
			final NewsContentAdapter adapter = new NewsContentAdapter();
			adapter.newsList = jsonObject;
			listView.setAdapter(adapter);
			fadeoutLoadingLayout((View)frameLayout.getParent());
			//刷新host list
			refreshHostListData(frameLayout, adapter);
		}
		// Runs after both the append path and the fresh-load path.
		initFooterView(frameLayout);
	}

	/**
	 * Fetches the first 20 entries of the host sort id through HttpCache and stores the "results"
	 * array in the adapter. A null response shows a snackbar whose retry repeats this same request
	 * for the same adapter.
	 */
	private void refreshHostListData(final PtrFrameLayout frameLayout , final NewsContentAdapter adapter) {
		HttpCache httpCache = new HttpCache(frameLayout.getContext());
		httpCache.httpGet(ServerHttpUtils.getNewsList(ServerHttpUtils.FM_HOST_LIST_SORT_ID,0,20),new HttpCache.HttpCacheListener() {
			@Override
			protected void onPreGet() {

			}
			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if(httpResponse !=null){
					String tempString = httpResponse.getResponseBody().trim();
					// The response body may carry one leading character before the JSON object,
					// and it is dropped before parsing. An empty body is kept and parses to no list.
					if(tempString.length() > 0 && tempString.charAt(0) != '{'){
						tempString = tempString.substring(1);
					}
					// null is passed as the fallback, so a body without a usable "results" array
					// leaves hostList unchanged.
					JSONArray jsonObject = JSONUtils.getJSONArray(tempString, "results", null);
					if(jsonObject != null){
						adapter.hostList = jsonObject;
						ListView listView = (ListView)frameLayout.findViewById(R.id.listview_general_content);
						// The adapter is set again rather than only notified, which clears the
						// list's recycled views; a host row built while hostList was still empty
						// would otherwise be reused with no hosts, since getHostList builds hosts
						// only when it inflates a new row.
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}else{
					//没有网络
					final SnackBar snackbar = new SnackBar(getActivity(), getString(R.string.network_error), "重试", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refreshHostListData(frameLayout, adapter);
						}
					});
					snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
					snackbar.show();
				}
			}
		}) ;
	}

	@Override
	protected String getRefreshNewsAPIString(int setStartIndex) {
		// Requests NEWS_REFRESH_COUNT items starting at setStartIndex for the sort id of this
		// fragment's section.
		return ServerHttpUtils.getNewsList(AppConfig.fmSortList.get(getArguments().getInt(ARG_SECTION_NUMBER)).sortId, setStartIndex, NEWS_REFRESH_COUNT);
	}




	/**
	 * Maps list rows onto the feed: newsList holds every item, banners included, and hostList
	 * holds the hosts from the separate request.
	 */
	class NewsContentAdapter extends BaseAdapter{

		public JSONArray newsList = new JSONArray();
		public JSONArray hostList = new JSONArray();


		/**
		 * View type values must lie in 0 to getViewTypeCount() - 1, which BaseAdapter relies on
		 * when recycling views by type.
		 */
		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_BANNER = 1;
		private static final int TYPE_HOST_LIST = 2;

		@Override
		public int getCount() {
			// Banner entries are shown inside one pager row (row 0) rather than as rows of their
			// own; section 0 adds one row for the host strip, whose hosts come from their own
			// request. The result is clamped at 0 so a short list never reports a negative size.
			int count  = newsList.length()  - bannerCount + 1;
			if(getArguments().getInt(ARG_SECTION_NUMBER) == 0){
				count++;
			}
			if(count < 0){
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem or getItemId; each view reads newsList or
			// hostList itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The type chosen by getItemViewType decides which builder fills the row, so
			// convertView always comes from a row of the same type.
			switch(getItemViewType(position)){
			case TYPE_BANNER:
				view = getBannerView(position,convertView,parent);
				break; 
			case TYPE_NORMAL:
				view = getNormalView(position,convertView,parent);
				break;	
			case TYPE_HOST_LIST:
				view  = getHostList(position,convertView,parent);
				break;
			}
			return view;
		}

		/**
		 * Adds one child view per host to layout_fm_host only when a new row is inflated; a reused
		 * row is returned as is, so it shows the hosts that were in hostList when it was built.
		 * The holder carries no views and is only set as the tag.
		 */
		private View getHostList(final int position, View convertView,ViewGroup parent) {
			HostListHolder holder;
			if(convertView == null){
				holder = new HostListHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fm_hostlist, parent,false);
				
				LinearLayout list = (LinearLayout)convertView.findViewById(R.id.layout_fm_host);
				for(int i = 0; i < hostList.length(); i ++){
					final View hostView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fm_hostlist_normal, null);
					TextView hostName = (TextView)hostView.findViewById(R.id.text_fm_host_list_name);
					ImageView hostThumb = (ImageView)hostView.findViewById(R.id.img_fm_host_list_thumb);
					String titleShort = "";
					String title = "";
					String description = "";
					String source = "";
					String articleLink = "";
					String artuckeId = "";
					String author = "";
					try {
						titleShort = ((JSONObject)hostList.get(i)).getString("titleshort");
						title = ((JSONObject)hostList.get(i)).getString("title");
						description = ((JSONObject)hostList.get(i)).getString("description");
						source = ((JSONObject)hostList.get(i)).getString("source");
						articleLink = ((JSONObject)hostList.get(i)).getString("articlelink");
						artuckeId = ((JSONObject)hostList.get(i)).getString("articleid");
						author = ((JSONObject)hostList.get(i)).getString("author");
						// All reads share one try, so a missing field leaves it and every later
						// field as empty strings, and the picture step is skipped. When pictures
						// are on and the cache call returns false, the thumbnail is cleared.
						if(AppConfig.isShowPic(parent.getContext()) && !IMAGE_SD_CACHE.get((((JSONObject)hostList.get(i)).getJSONObject("imginfo").getString("middlepic")),hostThumb)){
							hostThumb.setImageDrawable(null);
						} 
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					hostName.setText(titleShort);
					// Copied into final locals so the anonymous click listener can capture them.
					final String finalTitleShort = titleShort;
					final String finalTitle = title;
					final String finalDescription = description;
					final String finalSource = source;
					final String finalArticleLink = articleLink;
					final String finalArtuckeId = artuckeId;
					final String finalAuthor = author;
					hostView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							HostDetailsTransformTask task = new HostDetailsTransformTask();
							task.titleshort = finalTitleShort;
							task.title = finalTitle;
							task.description = finalDescription;
							task.source = finalSource;
							task.articleLink = finalArticleLink;
							task.articleId = finalArtuckeId;
							task.author = finalAuthor;
							task.execute();
						};
					});
					list.addView(hostView);
				}
				
				convertView.setTag(holder);
			}else{
				holder = (HostListHolder)convertView.getTag();
			}
			return convertView;
		}

		class HostDetailsTransformTask extends AsyncTask<Integer, Integer, String>{
			
			/**
			 * Set by the click listener before execute(); doInBackground only reads them.
			 */
			String titleshort, title, description, source,articleLink,articleId,author;
			
			@Override
			protected String doInBackground(Integer... params) {
				try {
					// The 400 ms pause runs on the background thread before the details screen
					// opens.
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Activity activity = getActivity();
				// The user may have left the screen during the pause; nothing opens then.
				if (activity == null) {
					return null;
				}
				// FMHostDetailsActivity reads the host's fields under these extra keys, for
				// example titleshort under "nickname" and source under "constellationid".
				Intent intent = new Intent(activity, FMHostDetailsActivity.class);
				intent.putExtra("nickname", titleshort);
				intent.putExtra("name", title);
				intent.putExtra("info", description);
				intent.putExtra("constellationid", source);
				intent.putExtra("weibolinkurl",articleLink);
				intent.putExtra("imagesId", articleId);
				intent.putExtra("sortId", author);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_fade_in, 0);
				return null;
			}
		}

		/**
		 * Collects every "banner" entry of newsList into a new BannerAdapter only when the row is
		 * inflated; a reused row keeps the pages it was built with. The indicator is bound after
		 * the pager has its adapter.
		 */
		private View getBannerView(int position, View convertView,ViewGroup parent) {
			BannerHolder holder;
			if(convertView == null){
				holder = new BannerHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_banner, parent,false);
				holder.pager = (ViewPager)convertView.findViewById(R.id.pager_banner);
				holder.indicator = (CircleIndicator)convertView.findViewById(R.id.indicatior_banner);
				BannerAdapter bannerAdapter = new BannerAdapter();
				for(int i= 0 ; i< newsList.length() ; i ++){
					boolean isBanner = false;
					try {
						isBanner = ((JSONObject)newsList.get(i)).has("banner");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(isBanner){
						try {
							// Banner items keep their place in newsList; only references are
							// copied here, in feed order.
							bannerAdapter.bannerNewsList.add((JSONObject)newsList.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				holder.pager.setAdapter(bannerAdapter);
				holder.indicator.setViewPager(holder.pager);
				convertView.setTag(holder);
			}else{
				holder = (BannerHolder)convertView.getTag();
			}
			return convertView;
		}

		/**
		 * The views are cached in a NewsViewHolder, but the texts, thumbnail and click target are
		 * bound on every call, so a recycled row never keeps another item's data. A missing field
		 * leaves it and every later field as empty strings.
		 */
		private View getNormalView(final int position, View convertView,ViewGroup parent) {
			NewsViewHolder holder;
			if(convertView == null){
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fm_normal, parent,false);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.text_listitem_fm_normal_title);
				holder.lengthTextView = (TextView)convertView.findViewById(R.id.text_listitem_fm_normal_info);
				holder.thumbImageView = (ImageView)convertView.findViewById(R.id.img_listitem_fm_normal_thumb);
				convertView.setTag(holder);
			}else{
				holder = (NewsViewHolder)convertView.getTag();
			}
			String title = "";
			String length = "";
			String thumb = "";
			String videoId = "";
			String articleid = "";
			String articlelink = "";
			String thumbUploadPic = "";
			String videoLength = "";
			// News items follow the banner entries in newsList, and rows follow the banner row, so
			// row p reads index p - 1 + bannerCount; section 0's host strip row takes one more.
			// Example: 2 banners in section 0 make position 3 read newsList index 3.
			int newsIndex  = position  + bannerCount - 1;
			if(getArguments().getInt(ARG_SECTION_NUMBER) == 0){
				newsIndex --;
			}
			try {
				title = newsList.getJSONObject(newsIndex).getString("title");
				length = newsList.getJSONObject(newsIndex).getString("videolength");
				thumb = newsList.getJSONObject(newsIndex).getJSONObject("imginfo").getString("littlepic");
				videoId = newsList.getJSONObject(newsIndex).getString("videoid");
				videoLength = newsList.getJSONObject(newsIndex).getString("videolength");
				articleid = newsList.getJSONObject(newsIndex).getString("articleid");
				articlelink = newsList.getJSONObject(newsIndex).getString("articlelink");
				thumbUploadPic = newsList.getJSONObject(newsIndex).getJSONObject("imginfo").getString("uploadpic");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			holder.titleTextView.setText(title);
			// videolength holds seconds, which AppUtils.getStringFromSeconds turns into the
			// displayed length.
			holder.lengthTextView.setText(AppUtils.getStringFromSeconds(length));
			// Clearing the drawable when the cache returns false stops a recycled row from showing
			// the previous item's thumbnail.
			if(AppConfig.isShowPic(parent.getContext()) && !IMAGE_SD_CACHE.get(thumb,holder.thumbImageView)){
				holder.thumbImageView.setImageDrawable(null);
			} 
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumbSmall = thumb;
			final String finalThumbUpload = thumbUploadPic;
			final String finalVideoLength = videoLength;
			final String finalVideoId = videoId;
			final String finalTitle = title;
			// A new listener is set on every bind, so the tap always opens the item the row shows
			// now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

		@Override
		public int getViewTypeCount() {
			// Matches the three type constants: banner, normal and host list.
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			// Row 0 is the banner pager whenever hasBanner is set, even if bannerCount is 0; in
			// section 0, row 1 is the host list. getNormalView's index skips both rows.
			if(position == 0 && hasBanner){
				return TYPE_BANNER;
			}else if(position == 1 && (getArguments().getInt(ARG_SECTION_NUMBER) == 0)){
				return TYPE_HOST_LIST;
			}
			return TYPE_NORMAL;
		}

		class BannerHolder {
			ViewPager pager;
			CircleIndicator indicator;
		}
		
		class HostListHolder {
			
		}

		class NewsViewHolder{
			TextView titleTextView;
			TextView lengthTextView;
			ImageView thumbImageView;
		}

		/**
		 * One pager page per banner item. instantiateItem adds its inflated layout to the
		 * container and returns that layout as the page key, which is why isViewFromObject
		 * compares by identity and destroyItem removes the object as a view.
		 */
		class BannerAdapter extends PagerAdapter{

			ArrayList<JSONObject> bannerNewsList = new ArrayList<JSONObject>();

			@Override
			public int getCount() {
				return bannerNewsList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View)object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.banneritem_news_normal,null);
				String title = "";
				String length = "";
				String thumb = "";
				String videoId = "";
				String articleid = "";
				String articlelink = "";
				String thumbUploadPic = "";
				String videoLength = "";
				try {
					title = bannerNewsList.get(position).getString("title");
					length = bannerNewsList.get(position).getString("videolength");
					thumb = bannerNewsList.get(position).getJSONObject("imginfo").getString("littlepic");
					videoId = bannerNewsList.get(position).getString("videoid");
					videoLength = bannerNewsList.get(position).getString("videolength");
					articleid = bannerNewsList.get(position).getString("articleid");
					articlelink = bannerNewsList.get(position).getString("articlelink");
					thumbUploadPic = bannerNewsList.get(position).getJSONObject("imginfo").getString("uploadpic");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TextView titleText = (TextView)layout.findViewById(R.id.text_banner_title);
				// The banner title carries the formatted video length in square brackets.
				titleText.setText(title + "[" + AppUtils.getStringFromSeconds(length) + "]");
				ImageView thumbImageView = (ImageView)layout.findViewById(R.id.img_banner_thumb);
				final ImageView view = (ImageView)layout.findViewById(R.id.img_banner_tag);
				if(AppConfig.isShowPic(container.getContext()) && !IMAGE_SD_CACHE.get(thumb,thumbImageView)){
					thumbImageView.setImageDrawable(null);
				} 

				final String finalArticleid = articleid;
				final String finalArticlelink = articlelink;
				final String finalThumbSmall = thumb;
				final String finalThumbUpload = thumbUploadPic;
				final String finalVideoLength = videoLength;
				final String finalVideoId = videoId;
				final String finalTitle = title;

				// The page must be added to the container before it is returned, as PagerAdapter
				// expects from instantiateItem.
				container.addView(layout);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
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
				return layout;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		}
	}



	/**
	 * Shared by normal rows and banner pages: the listener sets the fields, then execute() waits
	 * 400 ms in the background and opens FMNewsDetailsActivity with a fade-in animation.
	 */
	class FMNewsDetailsTransformTask extends AsyncTask<Integer, Integer, String>{
		
		String articleId,articleLink,thumb,title,thumbUpload,videoId,videoLength;
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				Thread.sleep(400L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Activity activity = getActivity();
			// The user may have left the screen during the pause; nothing opens then.
			if (activity == null) {
				return null;
			}
			// FMNewsDetailsActivity reads the item under these extra keys; thumb is the small
			// picture and thumbUpload the uploaded one.
			Intent intent = new Intent(activity, FMNewsDetailsActivity.class);
			intent.putExtra("thumb", thumb);
			intent.putExtra("thumbUpload", thumbUpload);
			intent.putExtra("articleLink", articleLink);
			intent.putExtra("articleId", articleId);
			intent.putExtra("videoId", videoId);
			intent.putExtra("title", title);
			intent.putExtra("videoLength", videoLength);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_fade_in, 0);
			return null;
		}
	}

}
