/*
 * Tests the FM section reached through "more" row 0. Its tab fragment holds pages, each a list
 * with a banner carousel, a host strip and item rows, all fed by stubbed answers for sort ids. It
 * also covers the FMNewsDetailsActivity player and FMHostDetailsActivity, with its photo pager,
 * paged news list and weibo link. item() and results() build the JSON the list API answers with,
 * while list() and rows() read back what the adapters built. FMNewsDetailsActivity keeps its media
 * player and timer in static fields, so stopPlayer() cancels the timer after each test, and one
 * test clears it at its start.
 */
package com.lordelor.lordelor.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.NavigationMoreActivity;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.topic.WebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

public class FMTest extends AppTestCase {

    /**
     * The timer is static and outlives the activity, so it is cancelled here before the next test
     * runs.
     */
    @After
    public void stopPlayer() {
        if (FMNewsDetailsActivity.timer != null) {
            FMNewsDetailsActivity.timer.cancel();
        }
    }

    /** An FM item as the list API sends it; banner entries carry a "banner" key. */
    private String item(String id, String title, int seconds, boolean banner) {
        // seconds becomes videolength, shown as m:ss (125 as 2:05, 59 as 0:59). The id also forms
        // the videoid "v" + id, the link and the image URLs, and titleshort is the title followed
        // by "FM".
        return "{\"articleid\":\"" + id + "\",\"title\":\"" + title + "\",\"titleshort\":\"" + title
                + "FM\",\"videolength\":\"" + seconds + "\",\"videoid\":\"v" + id + "\",\"articlelink\":\"http://m.example/"
                + id + "\",\"description\":\"" + title + "简介\",\"source\":\"0\",\"author\":\"s" + id
                + "\",\"imginfo\":{\"littlepic\":\"" + img(id) + "\",\"uploadpic\":\"" + img(id + "u")
                + "\",\"middlepic\":\"" + img(id + "m") + "\"}" + (banner ? ",\"banner\":\"1\"}" : "}");
    }

    private static String results(String... items) {
        // Joins the items into the results array that the list adapters read.
        return "{\"results\":[" + String.join(",", items) + "]}";
    }

    private ActivityController<NavigationMoreActivity> openFM() {
        return Robolectric.buildActivity(NavigationMoreActivity.class,
                new Intent().putExtra("nav_more_index", 0)).setup();
    }

    /** The list of the FM tab page showing the given section, once its rows are there. */
    private ListView list(Activity activity, int section) {
        // The FM tab fragment sits in R.id.container and holds its pages as child fragments; the
        // page is matched by its section argument rather than by its position.
        Fragment tabs = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt(FMContentFragment.ARG_SECTION_NUMBER) == section) {
                ListView list = (ListView) page.getView().findViewById(R.id.listview_general_content);
                assertTrue(waitUntil(() -> list.getAdapter() != null));
                return list;
            }
        }
        // Fails the test if no page with that section has been created.
        throw new AssertionError("no page " + section);
    }

    private static List<String> rows(ListView list) {
        return rows(list, 0);
    }

    /** Each row's texts from the given one on ("banner:n" for a carousel of n pages), built by the adapter. */
    private static List<String> rows(ListView list, int from) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = from; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row that contains R.id.pager_banner is the carousel and is reported as "banner:"
            // plus its page count rather than by its texts.
            ViewPager pager = (ViewPager) row.findViewById(R.id.pager_banner);
            out.add(pager != null ? "banner:" + pager.getAdapter().getCount() : String.join("|", texts(row)));
        }
        return out;
    }

    @Test
    public void fmListOpensPlayingArticleAndHostPage() {
        // 39242 answers the hosts shown in the strip and 39243 the items of section 0, where the
        // banner-flagged item goes into the carousel.
        api.put("sortid=39242", results(item("h1", "小雨", 0, false)));
        api.put("sortid=39243", results(item("b1", "早间", 60, true), item("n1", "路况", 125, false),
                item("n2", "天气", 59, false)));
        api.put("articleid=n1", "{\"articledetail\":{\"title\":\"路况播报\",\"content\":\"<p>全市畅通</p>\"}}");
        api.put("action=showpics&articleid=h1", "{\"picsdetail\":{\"pics\":[{\"middle_img_url\":\""
                + img("middlepic/p1") + "\"},{\"middle_img_url\":\"" + img("middlepic/p2") + "\"}]}}");
        // The start=2 entry serves the host list's second page, and the plain sh1 entry serves its
        // first two rows.
        api.put("sortid=sh1&version=200&start=2", results(item("k3", "第三期", 600, false)));
        api.put("sortid=sh1", results(item("k1", "想说", 30, false), item("k2", "第二期", 90, false)));
        Activity activity = openFM().get();
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("综合广播", "交通广播", "音乐广播", "文艺广播")));
        ListView list = list(activity, 0);
        // This waits for the hosts as well: four rows means the banner, the host strip and both
        // items.
        assertTrue(waitUntil(() -> rows(list).size() == 4 && rows(list).get(1).equals("小雨FM")));
        assertEquals(Arrays.asList("banner:1", "小雨FM", "路况|2:05", "天气|0:59"), rows(list));

        // A row opens the article, which plays its stream.
        list.getAdapter().getView(2, null, list).performClick();
        Intent article = nextStarted(activity);
        assertEquals(FMNewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n1", article.getStringExtra("articleId"));
        // videoLength is passed on as the raw number of seconds, 125.
        assertEquals("125", article.getStringExtra("videoLength"));
        // Registers the stream URL for videoid vn1 with a 125 s duration and no preparation delay,
        // so playback can begin at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://tv.newsportal.example/play.php?vid=vn1&play=mobile"),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        Activity details = Robolectric.buildActivity(FMNewsDetailsActivity.class, article).setup().get();
        TextView now = (TextView) details.findViewById(R.id.text_fm_news_details_now);
        SeekBar seekBar = (SeekBar) details.findViewById(R.id.seekbar_fm_details);
        assertTrue(waitUntil(() -> seekBar.getProgress() > 0));
        assertEquals("路况播报", ((TextView) details.findViewById(R.id.text_fm_news_details_title)).getText().toString());
        assertEquals("2:05", ((TextView) details.findViewById(R.id.text_fm_news_details_length)).getText().toString());
        ViewGroup body = (ViewGroup) details.findViewById(R.id.webview_news_details);
        assertTrue(shadowOf((android.webkit.WebView) body.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("全市畅通"));
        ImageView play = (ImageView) details.findViewById(R.id.img_fm_news_details_play);
        // The pause icon shows while the stream plays; a click pauses it and switches the icon to
        // play.
        assertEquals(R.drawable.ico_fm_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ico_fm_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(FMNewsDetailsActivity.mediaPlayer.isPlaying());
        // Dragging the bar to the middle and playing again goes on from 1:02.
        seekBar.setProgress(seekBar.getMax() / 2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        play.performClick();
        assertTrue(waitUntil(() -> now.getText().toString().startsWith("1:0")));
        assertTrue(FMNewsDetailsActivity.mediaPlayer.isPlaying());

        // The host strip opens the host's page: info, photos, news pages, weibo.
        ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.layout_fm_host)).getChildAt(0).performClick();
        Intent hostIntent = nextStarted(activity);
        assertEquals(FMHostDetailsActivity.class.getName(), hostIntent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(FMHostDetailsActivity.class, hostIntent).setup().get();
        ListView hostList = (ListView) host.findViewById(R.id.list_fm_host_details);
        // The showpics answer feeds the photo pager, and the pump that follows lets both answers
        // reach the list.
        assertTrue(waitUntil(() -> hostList.getAdapter() != null && requests.stream().anyMatch(q -> q.contains("showpics"))));
        pump(200);
        View info = hostList.getChildAt(0);
        assertEquals(Arrays.asList("小雨", "小雨FM", "小雨简介"), texts(info));
        assertEquals(2, ((ViewPager) info.findViewById(R.id.pager_fm_host_details_banner)).getAdapter().getCount());
        // Row 0 is the info header with the name, short title and description, so item rows start
        // at 1; 30 s and 90 s show as 0:30 and 1:30.
        assertEquals(Arrays.asList("想说|0:30", "第二期|1:30"), rows(hostList, 1));
        hostList.setSelection(hostList.getCount() - 1);
        pump(100);
        // An idle scroll at the last row requests start=2, which adds 600 s, shown as 10:00.
        shadowOf(hostList).getOnScrollListener().onScrollStateChanged(hostList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> rows(hostList, 1).size() == 3));
        assertEquals("第三期|10:00", rows(hostList, 1).get(2));
        shadowOf(host).clickMenuItem(R.id.menu_titlebar_weibo);
        Intent weibo = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), weibo.getComponent().getClassName());
        // The weibo menu item opens the host's own article link in WebViewActivity.
        assertEquals("http://m.example/h1", weibo.getStringExtra("articlelink"));
    }

    @Test
    public void leavingDuringTheTapPauseOpensNothing() throws Exception {
        api.put("sortid=39242", results(item("h1", "小雨", 0, false)));
        api.put("sortid=39243", results(item("b1", "早间", 60, true), item("n1", "路况", 125, false)));
        ActivityController<NavigationMoreActivity> screen = openFM();
        ListView list = list(screen.get(), 0);
        assertTrue(waitUntil(() -> rows(list).equals(Arrays.asList("banner:1", "小雨FM", "路况|2:05"))));
        ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.layout_fm_host)).getChildAt(0).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        leaveDuringPause(screen);
    }

    @Test
    public void pausedArticleBeforeAndWhilePlayingPlaysAgainOnResume() {
        FMNewsDetailsActivity.timer = null; // nothing has played yet, and the stream takes 100 s to prepare
        api.put("articleid=n5", "{\"articledetail\":{\"title\":\"晚高峰\",\"content\":\"<p>缓行</p>\"}}");
        // A 60 s stream that takes 100 s to prepare, so the player is still PREPARING right after
        // setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://tv.newsportal.example/play.php?vid=vn5&play=mobile"),
                new ShadowMediaPlayer.MediaInfo(60000, 100000));
        ActivityController<FMNewsDetailsActivity> details = Robolectric.buildActivity(FMNewsDetailsActivity.class,
                new Intent().putExtra("articleId", "n5").putExtra("videoId", "vn5").putExtra("videoLength", "60")).setup();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(FMNewsDetailsActivity.mediaPlayer).getState());
        // Pausing while the stream prepares returns the player to IDLE. On resume it prepares
        // again, and advancing the clock by 100 s lets it finish preparing and play.
        details.pause();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(FMNewsDetailsActivity.mediaPlayer).getState());
        details.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        assertTrue(waitUntil(() -> FMNewsDetailsActivity.mediaPlayer.isPlaying()));
        // Pausing during playback stops the player, and the next resume plays it again.
        details.pause();
        assertFalse(FMNewsDetailsActivity.mediaPlayer.isPlaying());
        details.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        assertTrue(waitUntil(() -> FMNewsDetailsActivity.mediaPlayer.isPlaying()));
    }

    @Test
    public void emptyAnswersAndAFailedFirstPageLeaveListsThatLoad() {
        // A blank answer for the hosts must not stop the items on the same page from loading.
        api.put("sortid=39242", " ");
        api.put("sortid=39243", results(item("b1", "早间", 60, true), item("n1", "路况", 125, false)));
        ListView list = list(openFM().get(), 0);
        assertTrue(waitUntil(() -> rows(list).contains("路况|2:05")));

        // The host's news page answers empty, so no list is set; scrolling then asks for the first page again.
        api.put("sortid=sh9", " ");
        api.put("action=showpics&articleid=h9", " ");
        // Built with only the sortId and imagesId extras, which name the requests for the host's
        // list and photos.
        Activity host = Robolectric.buildActivity(FMHostDetailsActivity.class,
                new Intent().putExtra("sortId", "sh9").putExtra("imagesId", "h9")).setup().get();
        ListView hostList = (ListView) host.findViewById(R.id.list_fm_host_details);
        assertTrue(waitUntil(() -> requests.stream().anyMatch(q -> q.contains("sortid=sh9"))));
        pump(300);
        // The answer is replaced before the scroll, so the repeated first-page request returns a
        // row.
        api.put("sortid=sh9", results(item("k1", "想说", 30, false)));
        shadowOf(hostList).getOnScrollListener().onScrollStateChanged(hostList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> hostList.getAdapter() != null && requests.stream().anyMatch(q -> q.contains("showpics"))));
        pump(300);
        assertEquals(Arrays.asList("想说|0:30"), rows(hostList, 1));
    }

    @Test
    public void bannersAreCountedOnceAndEveryOtherItemGetsOneRow() {
        // Two hosts give one strip with both names. Two banner items on a page give one carousel
        // of two pages, and every other item gets a row of its own.
        api.put("sortid=39242", results(item("h1", "小雨", 0, false), item("h2", "阿明", 0, false)));
        api.put("sortid=39243", results(item("b1", "早间", 60, true), item("b2", "午间", 60, true),
                item("n1", "一", 1, false), item("n2", "二", 2, false), item("n3", "三", 3, false)));
        api.put("sortid=39244", results(item("c1", "晚间", 60, true), item("c2", "夜间", 60, true),
                item("m1", "甲", 61, false), item("m2", "乙", 62, false)));
        Activity activity = openFM().get();
        ListView first = list(activity, 0);
        ListView second = list(activity, 1);
        assertTrue(waitUntil(() -> rows(first).size() > 1 && rows(first).get(1).equals("小雨FM|阿明FM")));
        assertEquals(Arrays.asList("banner:2", "小雨FM|阿明FM", "一|0:01", "二|0:02", "三|0:03"), rows(first));
        // Section 1 has no host strip, only the banner and its item rows.
        assertEquals(Arrays.asList("banner:2", "甲|1:01", "乙|1:02"), rows(second));
    }
}
