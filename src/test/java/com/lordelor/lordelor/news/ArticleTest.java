/*
 * Opens the article screen from a list row and from a push message, feeding it JSON answers
 * registered per request. The article JSON carries title, source, time, video id and HTML content,
 * and the tests check how each field is shown. A video id other than "0" adds a VideoView whose
 * media player streams a URL built from the id. The content is split into a web view of merged
 * text paragraphs and a picture that opens the zoom screen on release. The push screen, a separate
 * class, retries on failure through a snackbar button, one request per tap.
 */
package com.lordelor.lordelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.pics.PicViewZoomActivity;
import com.lordelor.lordelor.utils.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The article screen, opened from a list row or (activity package) from a push message. */
public class ArticleTest extends AppTestCase {

    private String article(String title, String videoid) throws Exception {
        // The HTML content has two text paragraphs and then a paragraph holding only an image,
        // which the screen renders as a separate child.
        JSONObject detail = new JSONObject().put("title", title).put("source", "新华社")
                .put("humantime", "2015-03-07 10:20").put("videoid", videoid)
                .put("articlelink", "http://m.example/a/77")
                .put("content", "<p>第一段</p><p>第二段</p><p><img src=\"" + img("middlepic7") + "\"></p>");
        return new JSONObject().put("articledetail", detail).toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listRowOpensArticleWithBodyVideoAndZoom() throws Exception {
        // The title carries HTML entities; the screen shows them decoded, "&quot;" becoming a
        // plain quote.
        api.put("action=article&articleid=77", article("标题 &quot;一&quot;", "5"));
        DataSource stream = DataSource.toDataSource("http://tv.newsportal.example/play.php?vid=5&play=mobile");
        // Media info for the stream URL, with a 60000 ms duration, is registered with the shadow
        // player so it can load that data source.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent().putExtra("articleid", "77").putExtra("title", "列表标题")
                .putExtra("thumb", img("t77")).putExtra("videoid", "5");
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> text(activity, R.id.text_news_details_title).equals("标题 \"一\"")));
        assertEquals("新华社", text(activity, R.id.text_news_details_type));
        // Only the month and day of the timestamp are shown.
        assertEquals("03-07", text(activity, R.id.text_news_details_date));
        FrameLayout video = (FrameLayout) activity.findViewById(R.id.video_news_details);
        VideoView player = (VideoView) video.getChildAt(0);
        // The player's data source is the stream URL made from videoid "5".
        assertEquals(stream, shadowOf(player.mediaPlayer).getDataSource());
        // A second clip gets a new player with its stream; the first one is released.
        MediaPlayer first = player.mediaPlayer;
        String clip = "http://tv.newsportal.example/play.php?vid=8&play=mobile";
        DataSource next = DataSource.toDataSource(clip);
        ShadowMediaPlayer.addMediaInfo(next, new ShadowMediaPlayer.MediaInfo(30000, 0));
        player.playUrl(clip);
        assertEquals(next, shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Two merged paragraphs in one view, then the picture.
        ViewGroup body = (ViewGroup) activity.findViewById(R.id.webview_news_details);
        assertEquals(2, body.getChildCount());
        assertTrue(shadowOf((WebView) body.getChildAt(0)).getLastLoadDataWithBaseURL().data
                .contains("<p>第一段</p><p>第二段</p>"));
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (5,5) on the picture is enough to open the zoom screen.
        body.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent zoom = nextStarted(activity);
        assertEquals(PicViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen gets the "uploadpic7" picture while the content embeds "middlepic7".
        assertEquals(img("uploadpic7"), zoom.getStringExtra("picture_view_url"));

    }

    @Test
    public void pushOpensArticleByIdAfterRetry() throws Exception {
        // The push screen takes its article id from a different extra key than the list screen.
        Intent intent = new Intent().putExtra("news_details_articleid", "88");
        Activity activity = Robolectric.buildActivity(
                com.lordelor.lordelor.activity.NewsDetailsActivity.class, intent).setup().get();
        // No answer is registered yet, so the first load fails, and the loading overlay stays up
        // behind the retry snackbar.
        assertTrue(waitUntil(() -> snackText("网络连接失败") != null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_general_loading).getVisibility());
        // An empty answer offers the retry again, after one request.
        api.put("action=article&articleid=88", " ");
        snackText("重试").performClick();
        // A blank answer counts as a failure: request count 2 means the first load plus this
        // retry.
        assertTrue(waitUntil(() -> requests.size() == 2 && snackText("网络连接失败") != null));
        // After waiting, the count is still 2, so a failed retry does not start another request on
        // its own.
        pump(300);
        assertEquals(2, requests.size());

        // A stray leading character before the JSON is dropped; videoid "0" means no video.
        api.put("action=article&articleid=88", "\uFEFF" + article("推送标题", "0"));
        snackText("重试").performClick();
        assertTrue(waitUntil(() -> text(activity, R.id.text_news_details_title).equals("推送标题")));
        assertEquals("03-07", text(activity, R.id.text_news_details_date));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.webview_news_details)).getChildCount());
        // The video frame is present but empty when videoid is "0".
        assertNotNull(activity.findViewById(R.id.video_news_details));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.video_news_details)).getChildCount());
    }

    @Test
    public void pushOpenedVideoArticleGetsItsPlayer() throws Exception {
        api.put("action=article&articleid=89", article("视频标题", "6"));
        DataSource stream = DataSource.toDataSource("http://tv.newsportal.example/play.php?vid=6&play=mobile");
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.buildActivity(com.lordelor.lordelor.activity.NewsDetailsActivity.class,
                new Intent().putExtra("news_details_articleid", "89")).setup().get();
        FrameLayout video = (FrameLayout) activity.findViewById(R.id.video_news_details);
        // The push screen adds its player only after the article arrives, so the test waits for
        // the frame's first child.
        assertTrue(waitUntil(() -> video.getChildCount() == 1));
        assertEquals(stream, shadowOf(((VideoView) video.getChildAt(0)).mediaPlayer).getDataSource());
    }
}
