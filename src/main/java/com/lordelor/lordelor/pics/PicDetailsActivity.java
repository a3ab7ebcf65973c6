/*
 * Shows one picture article as a swipeable gallery. onCreate reads the article id, title,
 * thumbnail and link from the launching Intent, shows the loading layout and calls refreshData.
 * refreshData fetches the details JSON through HttpCache and installs a PictureDetailAdapter on
 * the ViewPager. The pager has one intro page built from the article text and thumbnail, followed
 * by one page per entry of the pics array. The SeekBar and the pager mirror each other's position,
 * and refreshCountText rebuilds the "n/total" label from both after every move.
 */
package com.lordelor.lordelor.pics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicDetailsActivity extends UmengBaseActivity {

    /**
     * Filled from the Intent extras; title is replaced by the title from the details JSON once it
     * loads, and that value is what the share action sends.
     */
    private String title;
    private String articlelink;
    private String thumb;
    /**
     * Set only after a successful load and shown on page 0; it stays null until then.
     */
    private String content;
    private String articleid;
    private int fontSize;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        articlelink = getIntent().getStringExtra("articlelink");
        articleid = getIntent().getStringExtra("articleid");

        // The loading layout stays visible until the request callback ends.
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);

        refreshData();

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_pic_details);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the pager; setProgress from onPageSelected reports fromUser
                // false, so the two listeners cannot keep driving each other.
                if (fromUser) {
                    ViewPager mPager = (ViewPager) findViewById(R.id.pager_pics_details);
                    mPager.setCurrentItem(progress);
                    refreshCountText();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        final ViewPager mPager = (ViewPager) findViewById(R.id.pager_pics_details);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_pic_details);
                // Keeps the bar in step with swipes so progress always equals the page index.
                seekBar.setProgress(index);
                refreshCountText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void refreshCountText() {
        ViewPager mPager = (ViewPager) findViewById(R.id.pager_pics_details);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_pic_details);
        TextView textView = (TextView) findViewById(R.id.text_pics_details_count);
        // Both numbers are 1-based. With 3 pictures the max is 3, so page 0 reads "1/4" and the
        // last page reads "4/4".
        textView.setText((mPager.getCurrentItem() + 1) + "/" + (seekBar.getMax() + 1));
    }

    private void refreshData() {
        // Each call, including every retry, builds its own HttpCache and issues a new request.
        HttpCache httpCache = new HttpCache(this);
        httpCache.httpGet(ServerHttpUtils.getPicsDetails(articleid), new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {

            }

            @Override
            protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
                // A null response is treated as a network failure and takes the retry branch; a
                // non-null response whose body lacks "picsdetail" leaves the pager untouched.
                if (httpResponse != null) {
                    // Drop a leading character (such as a BOM) before the JSON object
                    String tempString = httpResponse.getResponseBody().trim();
                    if (tempString.length() > 0 && tempString.charAt(0) != '{') {
                        tempString = tempString.substring(1);
                    }
                    // The third argument is the fallback, so a missing or unparsable key yields
                    // null and skips the pager setup.
                    JSONObject jsonObject = JSONUtils.getJSONObject(tempString, "picsdetail", null);
                    if (jsonObject != null) {
                        PictureDetailAdapter adapter = new PictureDetailAdapter();
                        ViewPager mPager = (ViewPager) findViewById(R.id.pager_pics_details);
                        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_pic_details);
                        try {
                            title = jsonObject.getString("title");
                            content = jsonObject.getString("content");
                            adapter.picsList = jsonObject.getJSONArray("pics");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is attached before setMax, so the pages exist by the time
                        // the bar range and label are updated.
                        mPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The adapter has length + 1 pages, so a max of length makes progress
                        // 0..length match page indices. For example, 5 pictures give 6 pages and a
                        // max of 5.
                        seekBar.setMax(adapter.picsList.length());
                        refreshCountText();

                    }
                } else {
                    try {
                        // The retry button shows the loading layout again and re-runs the whole
                        // request.
                        SnackBar snackbar = new SnackBar(PicDetailsActivity.this, getString(R.string.network_error), "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);
                                refreshData();
                            }
                        });
                        snackbar.setColorButton(getResources().getColor(R.color.app_main_color));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both outcomes, including a response with no usable JSON object.
                fadeoutLoadingLayout();
            }
        });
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
                share(this,
                        title,
                        getString(R.string.share_content),
                        thumb,
                        articlelink);
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, including home and share.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "PicDetailsActivity";
    }


    /**
     * Page 0 is the article intro; page p for p ≥ 1 shows picsList entry p − 1.
     */
    class PictureDetailAdapter extends PagerAdapter {

        public JSONArray picsList = new JSONArray();

        @Override
        public int getCount() {
            // The extra page is the intro, so an empty list still yields one page.
            return picsList.length() + 1;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain identity is enough
            // here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)
                    container.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; it is attached by hand with addView further down.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_pics_details, null);

            WebView textView = (WebView) view.findViewById(R.id.text_picts_detail);
            textView.setLongClickable(false);
            String content_string = "";
            String picture_url = "";
            // For example, with 3 pictures, page 0 uses content and thumb, and page 2 uses the
            // description and middle_img_url of picsList[1].
            if (position == 0) {
                content_string = content;
                picture_url = thumb;
            } else {
                // If either key is missing, the strings keep whatever they held so far, so the
                // page can show empty text or an empty picture URL.
                try {
                    content_string = picsList.getJSONObject(position - 1).getString("description");
                    picture_url = picsList.getJSONObject(position - 1).getString("middle_img_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The description is inserted as raw HTML into the body, styled white on black and
                // justified.
                String strUrl = "<html><head><style type=\"text/css\">body {color:#ffffff; background-color:#000000; text-align:justify; font-size: 18px; line-height: 24px}</style> </head><body>" + content_string + "</body></html>";
                textView.loadDataWithBaseURL(null, strUrl, "text/html", "UTF-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.img_pics_detail);
            // When the cache call returns false, the view is cleared rather than left showing an
            // earlier drawable.
            if (!IMAGE_SD_CACHE.get(picture_url, imageView)) {
                imageView.setImageDrawable(null);
            }

            // A final copy is needed because the click listener captures it.
            final String finalPicture_url = picture_url;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent mIntent = new Intent(arg0.getContext(), PicViewZoomActivity.class);
                    mIntent.putExtra("picture_view_url", finalPicture_url);
                    arg0.getContext().startActivity(mIntent);
                    ((Activity) arg0.getContext()).overridePendingTransition(R.anim.activity_fade_in, 0);
                }
            });

            // The view must be added to the container and returned as the key, because destroyItem
            // removes it and isViewFromObject compares it by identity.
            container.addView(view);
            return view;
        }


    }

}
