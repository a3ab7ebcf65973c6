/*
 * Shows one news article: init reads the article fields from intent extras and shows the loading
 * layout, refreshData fetches the detail JSON through HttpCache, and refreshTitleView fills the
 * title, source, date and a body built from parsed HTML items. A VideoView is created in onResume,
 * or once refreshData gives the videoid, when ServerHttpUtils gives a stream URL for it, and it is
 * stopped in onPause and onBackPressed. Both stop paths find the player as child 0 of the video
 * frame, so that frame must hold at most one player.
 */
package com.lordelor.lordelor.news;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.module.HtmlTagItem;
import com.lordelor.lordelor.utils.AppUtils;
import com.lordelor.lordelor.utils.ServerHttpUtils;
import com.lordelor.lordelor.utils.VideoView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends UmengBaseActivity {

	protected String title;
	protected String articleid;
	protected String videoid;
	protected String articlelink;

	protected String thumb;

	private String source;
	private String humantime;
	private String content;
	
	/**
	 * Read from the "guikan" extra and passed negated to addImageToView.
	 */
	protected boolean isGuiKan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		init();
	}

	protected void init() {
		title = getIntent().getStringExtra("title");
		thumb = getIntent().getStringExtra("thumb");
		articlelink = getIntent().getStringExtra("articlelink");
		articleid = getIntent().getStringExtra("articleid");
		videoid = getIntent().getStringExtra("videoid");
		isGuiKan = getIntent().getBooleanExtra("guikan", false);
		
		findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showVideo();
	}

	/**
	 * Builds the player for videoid: on each resume, and when refreshData learns a videoid that
	 * the frame has no player for yet.
	 */
	private void showVideo() {
		String videoURL = ServerHttpUtils.getVideoStreamURL(videoid);
		FrameLayout videoView = (FrameLayout) findViewById(R.id.video_news_details);
		if (null != videoView && videoURL != null) {
			VideoView newVideoView = new VideoView(this);
			// Clearing first stops repeated resumes from stacking players, which keeps child 0 the
			// current one.
			videoView.removeAllViews();
			videoView.addView(newVideoView);
			newVideoView.playUrl(videoURL);
		}
	}

	@Override
	protected void onPause() {
		// getChildAt(0) returns null when no player was added, which the null check below handles.
		VideoView videoView = (VideoView) ((FrameLayout) findViewById(R.id.video_news_details)).getChildAt(0);
		String videoURL = ServerHttpUtils.getVideoStreamURL(videoid);
		if (videoView != null && videoURL != null) {
			videoView.stop();
		}

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		VideoView videoView = (VideoView) ((FrameLayout) findViewById(R.id.video_news_details)).getChildAt(0);
		String videoURL = ServerHttpUtils.getVideoStreamURL(videoid);
		if (videoView != null && videoURL != null) {
			videoView.stop();
		}

		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up goes through onBackPressed so the video is stopped before leaving.
				onBackPressed();
				break;

			case R.id.menu_titlebar_share:
				share(this, title, getString(R.string.share_content), thumb, articlelink);
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void refreshData() {
		HttpCache httpCache = new HttpCache(this);
		httpCache.httpGet(ServerHttpUtils.getNewsDetails(articleid), new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {

			}

			@Override
			protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
				if (httpResponse != null) {
					String tempString = httpResponse.getResponseBody().trim();

					if (tempString.length() == 0) {
						// An empty body is handled as no answer: the snackbar offers the retry.
						onPostGet(null, isInCache);

					} else {
						// drop a leading character before the JSON body
						if (tempString.charAt(0) != '{') {
							// Only one character is dropped, e.g. "x{...}" becomes "{...}"; two
							// stray characters would still fail to parse.
							tempString = tempString.substring(1);

						}

						JSONObject jsonObject = JSONUtils.getJSONObject(tempString, "articledetail", null);

						// If "articledetail" is missing or unparsable, nothing is updated, and the
						// snackbar offers the retry over the loading layout.
						if (jsonObject != null) {

							try {
								title = jsonObject.getString("title");
								source = jsonObject.getString("source");
								humantime = jsonObject.getString("humantime");
								content = jsonObject.getString("content");
								videoid = jsonObject.getString("videoid");
								articlelink = jsonObject.getString("articlelink");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							refreshTitleView();
							if (((FrameLayout) findViewById(R.id.video_news_details)).getChildCount() == 0) {
								showVideo();
							}
							fadeoutLoadingLayout();
						} else {
							onPostGet(null, isInCache);
						}

					}
				} else {
					try{
	                    // With no response, a snackbar offers a retry that calls refreshData
	                    // again; any exception while showing it is swallowed.
	                    SnackBar snackbar = new SnackBar(NewsDetailsActivity.this, getString(R.string.network_error), "重试", new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            refreshData();
	                        }
	                    });
	                    snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
	                    snackbar.show();
	                    
					} catch (Exception e) {
						
					}
				}
			}

		});

	}

	private void refreshTitleView() {
		TextView titleTextView = (TextView) findViewById(R.id.text_news_details_title);
		TextView typeTextView = (TextView) findViewById(R.id.text_news_details_type);
		TextView dateTextView = (TextView) findViewById(R.id.text_news_details_date);

		// Only &quot; is unescaped; a title that the JSON failed to supply is still the one from
		// the intent.
		titleTextView.setText(title.replaceAll("&quot;", "\""));

		typeTextView.setText(source);
		String[] dateStrings = AppUtils.dateStringToArray(humantime);
		// Uses elements 2 and 3 of the split date, so dateStringToArray must return at least four
		// parts.
		dateTextView.setText(dateStrings[2] + "-" + dateStrings[3]);

		LinearLayout webView = (LinearLayout) findViewById(R.id.webview_news_details);
		// Clearing first keeps a reload from adding the body twice.
		webView.removeAllViews();
		
		ArrayList<HtmlTagItem> items = AppUtils.parseNewsDetailHtml(content);
		for (HtmlTagItem item : items) {
			// Type 0 adds a paragraph and type 1 an image; any other type falls back to a TextView
			// showing the raw htmlContent.
			switch (item.type) {
			// paragraph
			case HtmlTagItem.TYPE_PAGAGRAPH:
				AppUtils.addParagraphToView(item, webView);
				break;

			// image
			case HtmlTagItem.TYPE_IMAGE:
				AppUtils.addImageToView(item, webView, !isGuiKan);
				break;

			default:
				TextView textView = new TextView(this);
				textView.setText(item.htmlContent);
				webView.addView(textView);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public String getPageName() {
		return "NewsDetailsActivity";
	}

}
