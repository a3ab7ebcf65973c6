/*
 * Shows one audio news item and plays its stream. It reads the article and stream ids from the
 * launching Intent, then fetches the article JSON through HttpCache to fill the title and body
 * views. Playback uses one MediaPlayer held in a static field: once asynchronous preparation
 * finishes, onPrepared calls play. play starts a one-second Timer whose task posts to the Handler,
 * and the Handler moves the seek bar and the elapsed-time text on the UI thread. Seek bar drags
 * are turned into millisecond positions for seekTo, and buffering updates fill the bar's secondary
 * progress.
 */
package com.lordelor.lordelor.fm;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.service.HttpCache;
import cn.trinea.android.common.util.JSONUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;
import com.lordelor.lordelor.module.HtmlTagItem;
import com.lordelor.lordelor.utils.AppUtils;
import com.lordelor.lordelor.utils.ServerHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详细信息展示
 */
public class FMNewsDetailsActivity extends UmengBaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * All of these except title and content are copied from Intent extras in onCreate; title and
     * content come from the server response.
     */
    public String articleId; // 文章ID
    public String thumb; // 文章缩略图(分享用)
    public String thumbUpload; // 文章Thumb（ImageCache用）
    public String title; // 文章标题
    public String content; // 文章内容
    /**
     * Total length as a string for AppUtils.getStringFromSeconds; refreshText parses it with
     * Integer.parseInt, so it must hold a whole number.
     */
    public String videoLength; // 视频时长
    public String videoId; // 视频Id
    public String articleLink; // 文章连接（分享用）

    /**
     * Lets only one details request run at a time; it goes back to LIST_IDLE at the end of every
     * onPostGet.
     */
    private int status; // 状态
    private static final int LIST_IDLE = 0;// 空闲
    private static final int LIST_LOADING = 2;// 加载中


    /**
     * Set in onBackPressed and read by the timer task on its own thread.
     */
    boolean stop;
    /**
     * Static, so it outlives an activity instance; onCreate stops and releases any earlier player
     * before building a new one.
     */
    static MediaPlayer mediaPlayer = null;
    static Timer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_news_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        thumb = getIntent().getStringExtra("thumb");
        thumbUpload = getIntent().getStringExtra("thumbUpload");
        articleId = getIntent().getStringExtra("articleId");
        articleLink = getIntent().getStringExtra("articleLink");
        videoLength = getIntent().getStringExtra("videoLength");
        videoId = getIntent().getStringExtra("videoId");

        refreshNewsDetails();

        // 显示加载界面
        findViewById(R.id.layout_general_loading).setVisibility(View.VISIBLE);

        // The old player may already be released by onPause, so errors from stop or release are
        // ignored.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        mediaPlayer = new MediaPlayer();

        // Listeners are registered before prepareAsync so that onPrepared reaches this activity
        // and starts playback.
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);

        // Without a stream URL the play button gets no click handler and the player is never given
        // a source.
        if (ServerHttpUtils.getVideoStreamURL(videoId) != null) {
            try {
                ((ImageView) findViewById(R.id.img_fm_news_details_play)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaPlayer.isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                    }
                });
                mediaPlayer.setDataSource(ServerHttpUtils.getVideoStreamURL(videoId));
                // Returns at once; playback begins later in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 创建Seekbar事件处理器
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_fm_details);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Target position in milliseconds, worked out during a drag and applied only when the
            // touch ends.
            int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // 获取音频总时长
                int max = mediaPlayer.getDuration();
                // Example: duration 180000 ms, bar max 100, value 25 gives 180000 * 25 / 100 =
                // 45000 ms.
                progress = max * progressValue / seekBar.getMax();
                // 刷新当前时间显示
                refreshText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Seeking happens only here. Calls from the Handler's setProgress also reach
                // onProgressChanged, but they only recompute progress and never seek.
                mediaPlayer.seekTo(progress);
            }
        });

    }

    /**
     * Shows the elapsed time scaled to videoLength, not the player's own clock. Example: position
     * 30000, duration 120000, videoLength "200" gives 0.25 * 200 = 50, which is passed on as "50".
     */
    private void refreshText() {
        int now = mediaPlayer.getCurrentPosition();
        int total = mediaPlayer.getDuration();
        TextView tv = (TextView) findViewById(R.id.text_fm_news_details_now);
        tv.setText(AppUtils.getStringFromSeconds("" + (int) (now / (float) total * Integer.parseInt(videoLength))));
    }

    /**
     * Created as a field on the main thread, so handleMessage runs on the UI thread even though
     * the timer thread sends the messages. Example: position 60000 of 240000 with bar max 100
     * gives progress 25.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                SeekBar total_Seekbar = (SeekBar) findViewById(R.id.seekbar_fm_details);
                int now = mediaPlayer.getCurrentPosition();
                int total = mediaPlayer.getDuration();
                total_Seekbar.setProgress((int) (now / (float) total * total_Seekbar.getMax()));
                refreshText();
            } catch (Exception e) {
                // Player calls after release throw; here they are only printed.
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops the progress ticks first (there are none before the first play), then pauses and
     * resets the static player, which drops its stream; onResume gives it the stream again, and a
     * closing screen releases it. Errors are printed and not passed on.
     */
    @Override
    protected void onPause() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            // 停止播放和缓冲
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.reset();
            if (isFinishing()) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Also runs right after onCreate on first launch. Errors from the player's current state are
     * caught and printed.
     */
    @Override
    protected void onResume() {
        try {
            mediaPlayer.setDataSource(ServerHttpUtils.getVideoStreamURL(videoId));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * 加载文章详细页面
     */
    private void refreshNewsDetails() {
        // A second call while a request is in flight does nothing.
        if (status == LIST_LOADING) {
            return;
        }
        status = LIST_LOADING;
        HttpCache httpCache = new HttpCache(this);
        httpCache.httpGet(ServerHttpUtils.getNewsDetails(articleId), new HttpCache.HttpCacheListener() {
            @Override
            protected void onPreGet() {
            }

            @Override
            protected void onPostGet(final HttpResponse httpResponse, boolean isCache) {
                if (httpResponse != null) {
                    // If the trimmed body does not start with '{', exactly one leading character
                    // is dropped before parsing.
                    String tempString = httpResponse.getResponseBody().trim();

                    // 第一位是特殊字符，去掉
                    if(tempString.length() > 0 && tempString.charAt(0)!='{'){
                        tempString = tempString.substring(1);
                    }


                    // Null when the body lacks an "articledetail" object; then no view is filled
                    // and the loading layout stays visible.
                    JSONObject jo = JSONUtils.getJSONObject(tempString, "articledetail", null);
                    if (jo != null) {
                        try {
                            title = jo.getString("title");
                            content = jo.getString("content");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even if getString threw, so title or content can still be null
                        // here.
                        refreshTitleView();
                        fadeoutLoadingLayout();
                    }
                } else {
                    // A null response shows a retry bar; retry calls this method again, which
                    // works because status is reset below.
                    SnackBar sb = new SnackBar(FMNewsDetailsActivity.this, getString(R.string.network_error), "重试", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshNewsDetails();
                        }
                    });
                    sb.setColorButton(getResources().getColor(R.color.app_main_color));
                    sb.show();
                }
                // Reset on both paths so that the next request is not blocked.
                status = LIST_IDLE;
            }
        });
    }


    /**
     * 刷新内容控件
     */
    private void refreshTitleView() {
        // 设置底图
        if (AppConfig.isShowPic(this)) {
            // When the cache's get returns false, the view is cleared so that no earlier drawable
            // stays visible.
            if (!IMAGE_SD_CACHE.get(thumbUpload, (ImageView) findViewById(R.id.img_fm_news_details_thumb))) {
                ((ImageView) findViewById(R.id.img_fm_news_details_thumb)).setImageDrawable(null);
            }
        }
        ((TextView) findViewById(R.id.text_fm_news_details_title)).setText(title);
        ((TextView) findViewById(R.id.text_fm_news_details_length)).setText(AppUtils.getStringFromSeconds(videoLength));
        // 设置当前位置区域
        TextView tv = (TextView) findViewById(R.id.text_fm_news_details_now);
        tv.setText("0:00");

        // 设置正文
        LinearLayout ll = (LinearLayout) findViewById(R.id.webview_news_details);
        // Cleared first so that a repeated load does not add the body twice.
        ll.removeAllViews();
        ArrayList<HtmlTagItem> resultList = AppUtils.parseNewsDetailHtml(content);
        for (HtmlTagItem htmlItem : resultList) {
            // Type 0 becomes a paragraph, type 1 an image, and any other type shows its raw
            // htmlContent as plain text.
            switch (htmlItem.type) {
                case HtmlTagItem.TYPE_PAGAGRAPH:
                    AppUtils.addParagraphToView(htmlItem, ll);
                    break;
                case HtmlTagItem.TYPE_IMAGE:
                    AppUtils.addImageToView(htmlItem, ll, true);
                    break;
                default: {
                    TextView textView = new TextView(this);
                    textView.setText(htmlItem.htmlContent);
                    ll.addView(textView);
                    // Acts the same as break here, since the switch is the last statement in the
                    // loop.
                    continue;
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menu_titlebar_share:
                // Shares using the thumb and articleLink taken from the Intent.
                share(this, title, getString(R.string.share_content), thumb, articleLink);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        // Fixed name returned to the base class.
        return "FMNewsDetailsActivity";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        SeekBar st = (SeekBar) findViewById(R.id.seekbar_fm_details);
        // percent is used as is, so it lines up with the bar only when the bar's max is 100.
        st.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer then calls onCompletion, which does nothing.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Starts playback automatically once preparation completes.
            if (!mp.isPlaying()) {
                play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play() {
        mediaPlayer.start();
        // purge only drops cancelled tasks from the old timer's queue; the field is then replaced
        // by a new Timer.
        if (timer != null) {
            timer.purge();
        }
        ((ImageView) findViewById(R.id.img_fm_news_details_play)).setImageResource(R.drawable.ico_fm_pause);
        timer = new Timer();
        // Ticks start at once and repeat every 1000 ms on the timer thread, which is why UI
        // updates go through the Handler.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // After back is pressed the task releases the player; the next isPlaying call then
                // throws, and the catch cancels the timer.
                if (stop)
                    mediaPlayer.release();
                try {
                    if (mediaPlayer.isPlaying()) {
                        handler.sendEmptyMessage(0);
                    } else {
                        // The timer cancels itself once playback stops, whether by pause or by
                        // reaching the end.
                        timer.cancel();
                    }
                } catch (Exception e) {
                    timer.cancel();
                }

            }
        }, 0, 1000);
    }

    /**
     * Swaps the icon first; errors from pause or cancel, such as a timer that is still null, are
     * ignored.
     */
    private void pause() {
        ((ImageView) findViewById(R.id.img_fm_news_details_play)).setImageResource(R.drawable.ico_fm_play);
        try {
            mediaPlayer.pause();
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Tells the running timer task to release the player on its next tick.
        stop = true;
        super.onBackPressed();
    }
}
