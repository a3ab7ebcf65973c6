/*
 * Lists the articles of one category, which is named by the intent extras sortid, thumb, title and
 * sortlink. A pull-to-refresh frame drives loading: onCreate calls autoRefresh, whose
 * onRefreshBegin calls refreshSpecList. That method fetches the first NEWS_REFRESH_COUNT items
 * through HttpCache, parses the "results" array and installs a fresh NewsContentAdapter. The
 * status field blocks overlapping requests and is reset once a response arrives. Tapping a row
 * starts a TransformTask, which picks the detail screen from the item's type and passes the item's
 * fields as extras.
 */
package com.lordelor.lordelor.spec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.service.HttpCache.HttpCacheListener;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.lordelor.lordelor.pics.PicDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecListActivity extends UmengBaseActivity {
	
    /**
     * Copied from the intent in onCreate; each is null when its extra was not supplied.
     */
    String sortid;
    String thumb;
    String title;
	String sortLink;
	
    // for refresh
    private static final int LIST_IDLE = 0;
    private static final int LIST_REFRESHING = 1;
    private static final int LIST_LOADING = 2;
    /**
     * Guards refreshSpecList so a second pull cannot start a request while one is still
     * outstanding.
     */
    private int status;
    /**
     * Items requested per refresh, always from offset 0, so each refresh replaces the list rather
     * than appending.
     */
    private static final int NEWS_REFRESH_COUNT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_general_content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        status = LIST_IDLE;
        sortid = getIntent().getStringExtra("sortid");
        thumb = getIntent().getStringExtra("thumb");
        title = getIntent().getStringExtra("title");
        sortLink = getIntent().getStringExtra("sortlink");
        
        final PtrFrameLayout frameLayout = (PtrFrameLayout) findViewById(R.id.layout_ptr_general);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPtrFrameLayout(frameLayout);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        // Converts 8 dp to pixels for the current screen; for example, a density of 2.0 gives 16
        // px of padding above and below the header.
        int materialPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        header.setPadding(0, materialPadding, 0, materialPadding);
        // Stops horizontal swipes from being read as a pull-down.
        frameLayout.disableWhenHorizontalMove(true);
        frameLayout.setDurationToCloseHeader(1500);
        frameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshSpecList(frameLayout);
            }
        });
        
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
        // The first load uses the same path as a manual pull, so the status guard and
        // refreshComplete apply to it as well.
        frameLayout.autoRefresh(true);
        
	}

	private void refreshSpecList(final PtrFrameLayout frameLayout) {
		// Returns early while a request is in flight; status is cleared only in onPostGet.
		if (status == LIST_LOADING || status == LIST_REFRESHING) {
            return;
        }
        
        status = LIST_REFRESHING;
        
        HttpCache httpCache = new HttpCache(this);
        httpCache.httpGet(ServerHttpUtils.getNewsList(sortid, 0, NEWS_REFRESH_COUNT), new HttpCacheListener() {
            protected void onPreGet() {
            }
            
            protected void onPostGet(HttpResponse hr, boolean isInCache) {
            	// A null response is treated as a network failure; the snackbar's retry button
            	// calls autoRefresh again, which re-enters this method.
            	if (hr != null){
            		String tempString = hr.getResponseBody().trim();
            		// When the trimmed body does not start with '{', exactly one leading character
            		// is dropped before parsing; for example, "X{...}" becomes "{...}".
            		if(tempString.length() > 0 && tempString.charAt(0) != '{')
            			tempString = tempString.substring(1);
            		// null is the fallback passed in, so only a non-null array replaces the list.
            		// If "results" is missing, the current rows stay as they are.
            		JSONArray jsonObject = JSONUtils.getJSONArray(tempString, "results", null);
                    if(jsonObject != null) {
						ListView contentListView = (ListView)frameLayout.findViewById(R.id.listview_general_content);
						// A new adapter is built on every refresh, so the old rows are replaced as
						// a whole.
						NewsContentAdapter adapter = new NewsContentAdapter();
						adapter.newsList = jsonObject;
						contentListView.setAdapter(adapter); 
	                    adapter.notifyDataSetChanged();
                    }
                    fadeoutLoadingLayout();
                }else{
					SnackBar s = new SnackBar(SpecListActivity.this, getString(R.string.network_error),
						    "重试", new OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            	frameLayout.autoRefresh(true);
						            }
						});
	                s.setColorButton(getResources().getColor(R.color.app_main_color));
					s.show();
                    fadeoutLoadingLayout();
                }
                // Runs on both the success and the failure branch, closing the header and
                // re-allowing refreshes.
                frameLayout.refreshComplete();
				status = LIST_IDLE;
            }
        });
	}

	@Override
	public String getPageName() {
		return "SpecListActivity";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_titlebar_share:
				// share is inherited; the category's title, thumb and sortLink describe what is
				// shared.
				share(this, title, getString(R.string.share_content), thumb, sortLink);
				break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class NewsContentAdapter extends BaseAdapter{

		/**
		 * Starts as an empty array so getCount returns 0 until a refresh assigns the parsed
		 * results.
		 */
		public JSONArray newsList = new JSONArray();
		
		@Override
		public int getCount() {
			return newsList.length();
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item or id; clicks are handled by the listener set on each row view
			// in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder = null;
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new NewsViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_news_normal, parent, false);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.text_listitem_news_normal_title);
				holder.infoTextView = (TextView)convertView.findViewById(R.id.text_listitem_news_normal_info);
				holder.thumbImageView = (ImageView)convertView.findViewById(R.id.img_listitem_news_normal_thumb);
				holder.tagImageView = (ImageView)convertView.findViewById(R.id.img_listitem_news_normal_tag);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			// get news content
			String title = "";
			String info = "";
			String thumb = "";
			String type = "";
			String videoid = "";
			String articleid = "";
			String articlelink = "";
			// All fields are read in one try block, so the first missing key stops the rest. For
			// example, a missing "videoid" leaves videoid, articleid and articlelink as "", and
			// !"".equals("0") then counts the item as having video.
			try {
	    		title = ((JSONObject)newsList.get(position)).getString("titleshort");
	    		info = ((JSONObject)newsList.get(position)).getString("description");
	    		thumb = ((JSONObject)newsList.get(position)).getJSONObject("imginfo").getString("littlepic");
	    		type = ((JSONObject)newsList.get(position)).getString("type");
	    		videoid = ((JSONObject)newsList.get(position)).getString("videoid");
	    		articleid = ((JSONObject)newsList.get(position)).getString("articleid");
	    		articlelink = ((JSONObject)newsList.get(position)).getString("articlelink");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			refreshNewsTag(type, !videoid.equals("0"), holder.tagImageView);
			
			holder.titleTextView.setText(title);
			holder.infoTextView.setText(info);
            // Thumbnails load only when the show-pictures setting is on. When the cache cannot
            // supply the image at once, the drawable is cleared so a recycled row does not keep
            // the previous item's picture.
            if (AppConfig.isShowPic(parent.getContext())) {
                if (!IMAGE_SD_CACHE.get(thumb, holder.thumbImageView)) {
                    holder.thumbImageView.setImageDrawable(null);
                }
            }
			// Copies the row's values into final locals so the click listener captures this row's
			// data, not later rebinds.
			final String finalArticleid = articleid;
			final String finalArticlelink = articlelink;
			final String finalThumb = thumb;
			final String finalTitle = title;
			final String finalVideoId = videoid;
			final String finalType = type;
			final String finalSubsortid = newsList.optJSONObject(position).optString("subsortid");
			convertView.setOnClickListener(new OnClickListener(){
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
		
		/**
		 * Waits 400 ms off the main thread and then chooses the target by type. "pics" opens
		 * PicDetailsActivity; "sub" opens SpecialDetailsActivity with subsortid; "guikan" opens
		 * NewsDetailsActivity with a guikan flag; "ad" and "web" open WebViewActivity; anything
		 * else opens NewsDetailsActivity. Every target receives the same five common extras.
		 */
		class TransformTask extends AsyncTask<Integer, Integer, String>{
			String subsortid;
			String articleid;
			String articlelink;
			String thumb;
			String title;
			String videoid;
			String type;
			@Override
			protected String doInBackground(Integer... params) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent i;
				
				switch(type){
				case "pics":
					i = new Intent(SpecListActivity.this, PicDetailsActivity.class);
					break;
				case "sub":
					i = new Intent(SpecListActivity.this, SpecialDetailsActivity.class);
					i.putExtra("subsortid", subsortid);
					break;
				case "guikan":
					i = new Intent(SpecListActivity.this, NewsDetailsActivity.class);
					i.putExtra("guikan", true);
					break;
				case "ad":
					i = new Intent(SpecListActivity.this, WebViewActivity.class);
					break;
				case "web":
					i = new Intent(SpecListActivity.this, WebViewActivity.class);
					break;
				default:
					i = new Intent(SpecListActivity.this, NewsDetailsActivity.class);
					break;
				};
				
				i.putExtra("articleid", articleid);
				i.putExtra("articlelink", articlelink);
				i.putExtra("thumb", thumb);
				i.putExtra("title", title);
				i.putExtra("videoid", videoid);
				startActivity(i);
				overridePendingTransition(R.anim.activity_fade_in, 0);
				return null;
			}
		}
		
		/**
		 * Uses the same type names as TransformTask. Unknown types show the video tag only when
		 * hasVideo is true. INVISIBLE, rather than GONE, keeps the tag's space in the row layout.
		 */
		private void refreshNewsTag(String type, boolean hasVideo, ImageView tagImageView){
			switch(type){
			case "pics":
				tagImageView.setVisibility(ImageView.VISIBLE);
				tagImageView.setImageResource(R.drawable.ico_tag_pic);
				break;
			case "sub":
				tagImageView.setVisibility(ImageView.VISIBLE);
				tagImageView.setImageResource(R.drawable.ico_tag_spec);
				break;
			case "guikan":
				tagImageView.setVisibility(ImageView.VISIBLE);
				tagImageView.setImageResource(R.drawable.ico_tag_monograph);
				break;
			case "ad":
				tagImageView.setVisibility(ImageView.VISIBLE);
				tagImageView.setImageResource(R.drawable.ico_tag_ad);
				break;
			case "web":
				tagImageView.setVisibility(ImageView.VISIBLE);
				tagImageView.setImageResource(R.drawable.ico_tag_web);
				break;
			default:
				if(hasVideo){
					tagImageView.setVisibility(ImageView.VISIBLE);
					tagImageView.setImageResource(R.drawable.ico_tag_video);
				}else{
					tagImageView.setVisibility(ImageView.INVISIBLE);
				}
				break;
			};
		}
		
		/**
		 * Caches one row's child views; it is stored as the row's tag and reused when the view is
		 * recycled.
		 */
		class NewsViewHolder {
			TextView titleTextView;
			TextView infoTextView;
			ImageView thumbImageView;
			ImageView tagImageView;
		}
		
	}
}
