/*
 * Shows one news channel as a paged list whose first row is a swipeable banner built from items
 * carrying a "banner" key, and opens the tapped item. refreshListView either installs a new
 * adapter for a first page, counting its banner items into bannerCount, or appends a later page.
 * Reaching the bottom asks for more, starting at the loaded item count. The adapter maps row 0 to
 * the banner pager and row n to newsList index bannerCount + n - 1, which holds when the first
 * page lists its banner items first. List rows and banner pages both start a TransformTask, which
 * picks the target screen from the item's type.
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
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.GeneralFragment;
import com.lordelor.lordelor.pics.PicDetailsActivity;
import com.lordelor.lordelor.spec.SpecialDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容页
 *
 */
public class NewsContentFragment extends GeneralFragment {
    
	public int fragmentId;
	/**
	 * Channel sort ID sent with every page request; set it before the first refresh.
	 */
	public String sortId;
	/**
	 * When true, row 0 is the banner pager and has no single item.
	 */
	public boolean hasBanner = true;
	/**
	 * Banner items in the current first page; getCount and the row-to-index mapping subtract or
	 * skip this many.
	 */
	private int bannerCount = 0;
	
	@Override
	protected void onScrollToBottomTriggerRefresh(PtrFrameLayout frame) {
		ListView listview = (ListView) frame.findViewById(R.id.listview_general_content);
		NewsContentAdapter adapter;
		try {
		    // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers exist;
		    // the inner adapter is unwrapped when the cast fails.
		    adapter = (NewsContentAdapter) listview.getAdapter();
		} catch (ClassCastException e) {
		    adapter = (NewsContentAdapter) ((HeaderViewListAdapter)listview.getAdapter())
		            .getWrappedAdapter();
		}
        // Counts banner items too, since they are all in newsList: 30 loaded asks for index 30.
        refreshData(adapter.newsList.length(), frame);
	}

	@Override
	protected void refreshListView(final int setStartIndex, JSONArray jsonObject, PtrFrameLayout frame) {
		ListView listview = (ListView) frame.findViewById(R.id.listview_general_content);
		if (setStartIndex != 0) {
		    NewsContentAdapter adapter;
	        try {
	            adapter = (NewsContentAdapter) listview.getAdapter();
	        } catch (ClassCastException e) {
	            adapter = (NewsContentAdapter) ((HeaderViewListAdapter)listview.getAdapter())
	                    .getWrappedAdapter();
	        }
			// Appended pages leave bannerCount as is, so their items show as normal rows even if
			// they have a banner key.
			for (int i = 0; i < jsonObject.length(); i++) {
				try {
					adapter.newsList.put(jsonObject.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// Counted before the adapter is set, because getCount, getItem and getNormalView read
			// bannerCount; an unreadable element counts as non-banner.
			bannerCount = 0;
			for (int i = 0; i < jsonObject.length(); i++) {
				boolean isBanner = false;
				try {
					isBanner = ((JSONObject)jsonObject.get(i)).has("banner");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isBanner)
					bannerCount++;
			}
			
			// A new adapter replaces the old one, dropping earlier pages.
			NewsContentAdapter adapter = new NewsContentAdapter();
			adapter.newsList = jsonObject;
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// The loading layout in the frame's parent fades only after the first page.
			View rootLayout = (View) frame.getParent();
			fadeoutLoadingLayout(rootLayout);
		}
		
		initFooterView(frame);
	}

	
	class NewsContentAdapter extends BaseAdapter {
		/**
		 * ListView requires view types from 0 to getViewTypeCount() - 1, so these stay 0 and 1.
		 */
		private static final int TYPE_NORMAL = 0x00;
		private static final int TYPE_BANNER = 0x01;
		
		public JSONArray newsList = new JSONArray();

		/**
		 * Example: 12 items with 3 banners give 12 - 3 + 1 = 10 rows, the banner row plus 9 normal
		 * rows.
		 */
		@Override
		public int getCount() {
			// Banner entries all appear together inside the single banner row 0, so they count as
			// one row.
			return newsList.length() - bannerCount + 1;
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			if (position == 0 && hasBanner) return obj;
			try {
				// Row 1 is the first non-banner item: with bannerCount 3 it reads index 3.
				obj = (JSONObject) newsList.get(bannerCount + position - 1);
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
			View view = null;
			switch (getItemViewType(position)) {
				case TYPE_NORMAL:
					view = getNormalView(position, convertView, parent);
					break;
				case TYPE_BANNER:
					view = getBannerView(position, convertView, parent);
					break;
			}
			
			return view;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two types let ListView recycle banner and normal rows separately, so each getter
			// only reuses its own layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 && hasBanner ? TYPE_BANNER : TYPE_NORMAL;
		}

		/**
		 * Builds the banner pager from every element of newsList that has a "banner" key, so this
		 * step does not rely on banner items coming first.
		 */
		private View getBannerView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				BannerHolder holder = new BannerHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_banner, parent, false);
				holder.pager = (ViewPager) convertView.findViewById(R.id.pager_banner);
				holder.indicator = (CircleIndicator) convertView.findViewById(R.id.indicatior_banner);
				
				BannerAdapter bannerAdapter = new BannerAdapter();
				for (int i = 0; i < newsList.length(); i++) {
					boolean isBanner = false;
					try {
						isBanner = ((JSONObject)newsList.get(i)).has("banner");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (isBanner) {
						try {
							bannerAdapter.bannerNewsList.add((JSONObject) newsList.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				holder.pager.setAdapter(bannerAdapter);
				holder.indicator.setViewPager(holder.pager);
				
				convertView.setTag(holder);
			} else {
				BannerHolder holder = (BannerHolder) convertView.getTag();
			}
			
			return convertView;
		}

		private View getNormalView(int position, View convertView,
				ViewGroup parent) {
			NewsViewHolder holder;
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.listitem_news_normal, parent, false);
				
				holder.titleTextView = (TextView) convertView.findViewById(R.id.text_listitem_news_normal_title);
				holder.infoTextView = (TextView) convertView.findViewById(R.id.text_listitem_news_normal_info);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.img_listitem_news_normal_thumb);
				holder.tagImageView = (ImageView) convertView.findViewById(R.id.img_listitem_news_normal_tag);
				
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
			
			String title = "", info = "", thumb = "";
			String articleid = "", articlelink = "";
			String type = "", videoId = "";
			// Same mapping as getItem, skipping the banner row and the leading banner items.
			int newsIndex = bannerCount + position - 1;
			// The first missing key stops the remaining reads; without imginfo, type, video ID,
			// article ID and link keep their empty defaults.
			try {
				title = ((JSONObject) newsList.get(newsIndex)).getString("titleshort");
				info = ((JSONObject) newsList.get(newsIndex)).getString("description");
				thumb = ((JSONObject) newsList.get(newsIndex)).getJSONObject("imginfo").getString("littlepic");
				type = ((JSONObject) newsList.get(newsIndex)).getString("type");
				videoId = ((JSONObject) newsList.get(newsIndex)).getString("videoid");
				articleid = ((JSONObject) newsList.get(newsIndex)).getString("articleid");
				articlelink = ((JSONObject) newsList.get(newsIndex)).getString("articlelink");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Any videoid other than "0" is passed as true, including an empty one left by a
			// stopped read.
			refreshNewsTag(type, !videoId.equals("0"), holder.tagImageView);
			
			holder.titleTextView.setText(title);
			holder.infoTextView.setText(info);
			// When isShowPic is false no thumbnail is requested and the image view is not touched.
			if (AppConfig.isShowPic(parent.getContext()))
				if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
					holder.thumbImageView.setImageDrawable(null);
				}
			
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalTitle = title;
			final String finalVideoId = videoId;
			final String finalType = type;
			// optString gives an empty string when subsortid is absent, so only "sub" items need
			// the key.
			final String finalSubsortid = newsList.optJSONObject(newsIndex).optString("subsortid");
			// Each bind sets a new listener, replacing the one a recycled view held for its
			// earlier item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
			
			return convertView;
		}
		
		class NewsViewHolder {
			TextView titleTextView;
			TextView infoTextView;
			ImageView thumbImageView;
			
			ImageView tagImageView;
		}
		
		class BannerHolder {
			ViewPager pager;
			CircleIndicator indicator;
		}
		
		class TransformTask extends AsyncTask<Integer, Integer, String> 
		{
			String articleid, articlelink, thumb, title, videoid, type;
			/**
			 * The special a "sub" item opens, from the item's "subsortid".
			 */
			String subsortid;
			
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
				// Switching on a String throws on null; both callers pass at least the empty
				// default, which falls to the default case.
				switch (type) {
				    case "pics":
				        intent = new Intent(activity, PicDetailsActivity.class);
				        break;
					case "web":
						intent = new Intent(activity, WebViewActivity.class);
						break;
					case "ad":
						intent = new Intent(activity, WebViewActivity.class);
						break;
					case "sub":
			            intent = new Intent(activity, SpecialDetailsActivity.class);
			            intent.putExtra("subsortid", subsortid);
			            break;
					case "guikan":
			            intent = new Intent(activity, NewsDetailsActivity.class);
			            intent.putExtra("guikan", true);
			            break;
					default:
			            intent = new Intent(activity, NewsDetailsActivity.class);
			            break;
				}
				// These extras are added after the switch, so every target screen receives the
				// same five values.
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
		
		/**
		 * instantiateItem returns the page view itself as its key, which is why isViewFromObject
		 * compares identity and destroyItem removes that view.
		 */
		class BannerAdapter extends PagerAdapter {
			ArrayList<JSONObject> bannerNewsList = new ArrayList<JSONObject>();
			
			@Override
			public int getCount() {
				return bannerNewsList.size();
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
				// Inflated with no parent, so the layout's root layout_ attributes are not
				// applied; the view is added to the container below.
				View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.banneritem_news_normal, null);
				
				String title = "", thumb = "";
				String type = "", videoId = "";
				String articleid = "", articlelink = "";
				
				try {
					title = bannerNewsList.get(position).getString("titleshort");
					// Banner pages use middlepic, list rows littlepic.
					thumb = bannerNewsList.get(position).getJSONObject("imginfo").getString("middlepic");
					type = bannerNewsList.get(position).getString("type");
					videoId = bannerNewsList.get(position).getString("videoid");
					articleid = bannerNewsList.get(position).getString("articleid");
					articlelink = bannerNewsList.get(position).getString("articlelink");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				TextView titleText = (TextView) layout.findViewById(R.id.text_banner_title);
				titleText.setText(title);
				ImageView thumbImageView = (ImageView) layout.findViewById(R.id.img_banner_thumb);
				ImageView tagImageView = (ImageView) layout.findViewById(R.id.img_banner_tag);
				if (AppConfig.isShowPic(container.getContext()))
					if (!IMAGE_SD_CACHE.get(thumb, thumbImageView)) {
						thumbImageView.setImageDrawable(null);
					}
				refreshNewsTag(type, !videoId.equals("0"), tagImageView);
				
				final String finalArticleid = articleid;
				final String finalArticlelink = articlelink;
				final String finalThumb = thumb;
				final String finalTitle = title;
				final String finalVideoId = videoId;
				final String finalType = type;
				final String finalSubsortid = bannerNewsList.get(position).optString("subsortid");
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Banner taps reuse the list's TransformTask, so type decides the screen
						// the same way.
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
				// The page must be added to the container before it is returned as its key.
				container.addView(layout);
				return layout;
			}
		}
	}

	
	@Override
	public String getRefreshNewsAPIString(int setStartIndex) {
		// Page requests use this fragment's sortId and NEWS_REFRESH_COUNT items each.
		return ServerHttpUtils.getNewsList(sortId, setStartIndex, NEWS_REFRESH_COUNT);
	}
}
