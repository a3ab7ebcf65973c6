/*
 * Drives the main screen's news list against answers registered in api under their query, with the
 * saved channel list set to "0" so a single tab shows the list whose requests use LIST. start
 * builds and sets up the activity and returns the list view. row, rowTitles and tag read rows by
 * scrolling each one into view, and dragUp pulls the list to fetch the next page. The tests check
 * row titles and tag icons across two pages, which screen and extras each tap starts, thumbnail
 * loading, the retry offers after failed or empty answers, and that banner entries never become
 * rows. Each test registers its answers before calling start, so they are in place when the screen
 * is set up.
 */
package com.lordelor.lordelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.MainActivityWithNavigationBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.pics.PicDetailsActivity;
import com.lordelor.lordelor.spec.SpecialDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The news list of a channel (头条 alone on the tabs), its rows, paging and taps. */
public class NewsListTest extends AppTestCase {

    /**
     * Query of the list's first page; later pages extend it with "&version=200&start=N", where N
     * counts every entry already received, banners included.
     */
    static final String LIST = "action=listnews&sortid=33801";

    /**
     * Kept so leaveDuringPause can drive the screen's lifecycle after a tap.
     */
    ActivityController<MainActivityWithNavigationBar> screen;
    MainActivityWithNavigationBar activity;

    /**
     * Runs before each test; saving "0" as the user's channel list leaves only the first channel,
     * so the visible list is the one these answers target.
     */
    @Before
    public void oneChannel() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("news_sort_user_list", "0").commit();
    }

    /** A list item; banner ones carry the "banner" key. */
    static String item(String id, String type, String video, boolean banner) {
        return "{" + (banner ? "\"banner\":1," : "") + "\"titleshort\":\"T" + id + "\",\"description\":\"D" + id
                + "\",\"imginfo\":{\"littlepic\":\"/img/s" + id + ".png\",\"middlepic\":\"/img/m" + id
                + ".png\"},\"type\":\"" + type + "\",\"videoid\":\"" + video + "\",\"articleid\":\"" + id
                + "\",\"articlelink\":\"http://l/" + id + "\",\"subsortid\":\"S" + id + "\"}";
    }

    static String results(String... items) {
        // Wraps the items in a "results" array; no items gives {"results":[]}.
        return "{\"results\":[" + String.join(",", items) + "]}";
    }

    /**
     * setup runs create through resume, and pump(300) lets posted work run before the list view is
     * looked up.
     */
    private ListView start() {
        screen = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        activity = screen.get();
        pump(300);
        return (ListView) activity.findViewById(R.id.listview_general_content);
    }

    /** Titles of the item rows (row 0, the banner, left out), scrolling through the list. */
    private static List<String> rowTitles(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the banner row and stops before the footer views. For example, a
        // banner, three items and one footer give a count of 5, so i runs from 1 to 3.
        for (int i = 1; i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.text_listitem_news_normal_title)).getText().toString());
        }
        return out;
    }

    private static View row(ListView list, int position) {
        // ListView keeps children only for visible rows, so the position is scrolled into view,
        // laid out by pump, and then mapped to a child index by subtracting the first visible
        // position.
        list.setSelection(position);
        pump(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int tag(ListView list, int position) {
        ImageView tag = row(list, position).findViewById(R.id.img_listitem_news_normal_tag);
        // Returns the drawable resource the tag was created from, or 0 when the tag is hidden, so
        // a hidden tag fails the comparison with R.drawable ids instead of throwing.
        return tag.getVisibility() == View.VISIBLE ? shadowOf(tag.getDrawable()).getCreatedFromResId() : 0;
    }

    /** A finger drags the list up by most of its height. */
    private static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px above the bottom edge. Ten moves 50 ms apart climb in equal steps of (y -
        // 20) / 10 down to y = 20; with a height of 800, y is 790, each step is 77 px and the last
        // move lands at 20.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * (y - 20) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 10, 0));
        // Gives the drag and the page request it triggers time to run.
        pump(300);
    }

    @Test
    public void listShowsPagesAndOpensItems() throws Exception {
        // Registered at start=4 because the first answer holds four entries counting the banner;
        // the types sub and guikan, and the video id "9", are expected to bring the spec,
        // monograph and video tags.
        api.put(LIST + "&version=200&start=4", results(item("4", "sub", "0", false),
                item("5", "guikan", "0", false), item("6", "", "9", false)));
        api.put(LIST, results(item("0", "sub", "0", true), item("1", "pics", "0", false),
                item("2", "web", "0", false), item("3", "ad", "0", false)));
        ListView list = start();
        // Waits until rows beyond the first exist, meaning the first answer has been shown.
        assertTrue(waitUntil(() -> list.getCount() > 1));
        assertNotNull(findText(row(list, 0), "T0"));
        // T0 is the banner, so the item rows begin at T1.
        assertEquals(Arrays.asList("T1", "T2", "T3"), rowTitles(list));
        assertEquals(Arrays.asList(R.drawable.ico_tag_pic, R.drawable.ico_tag_web, R.drawable.ico_tag_ad),
                Arrays.asList(tag(list, 1), tag(list, 2), tag(list, 3)));
        // A count of 8 is the banner row, six items and the footer. The cap of five drags ends the
        // loop if the second page never arrives, and the next assert then fails.
        for (int i = 0; i < 5 && list.getCount() < 8; i++) {
            dragUp(list);
        }
        assertEquals(Arrays.asList("T1", "T2", "T3", "T4", "T5", "T6"), rowTitles(list));
        assertEquals(Arrays.asList(R.drawable.ico_tag_spec, R.drawable.ico_tag_monograph, R.drawable.ico_tag_video),
                Arrays.asList(tag(list, 4), tag(list, 5), tag(list, 6)));
        // Expected screen for rows 1 to 6, read at i - 1: pics opens picture details, web and ad
        // open the web view, sub opens special details, and guikan and the video row both open
        // news details.
        Class<?>[] screens = {PicDetailsActivity.class, WebViewActivity.class, WebViewActivity.class,
                SpecialDetailsActivity.class, NewsDetailsActivity.class, NewsDetailsActivity.class};
        for (int i = 1; i <= 6; i++) {
            row(list, i).performClick();
            Intent next = nextStarted(activity);
            assertEquals(screens[i - 1].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i), next.getStringExtra("articleid"));
            assertEquals("T" + i, next.getStringExtra("title"));
            assertEquals("http://l/" + i, next.getStringExtra("articlelink"));
            assertEquals("/img/s" + i + ".png", next.getStringExtra("thumb"));
            // Only row 6 carries a video id other than "0", only row 5 sets the guikan flag, and
            // only the sub row passes its subsortid.
            assertEquals(i == 6 ? "9" : "0", next.getStringExtra("videoid"));
            assertEquals(i == 5, next.getBooleanExtra("guikan", false));
            assertEquals(i == 4 ? "S4" : null, next.getStringExtra("subsortid"));
        }
        View banner = findText(row(list, 0), "T0");
        // Climbs from the title text to the pager's direct child, the banner page view that takes
        // the tap.
        while (!(banner.getParent() instanceof ViewPager)) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        Intent special = nextStarted(activity);
        assertEquals(SpecialDetailsActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("S0", special.getStringExtra("subsortid"));

        // Taps a row and then leaves the screen while it is paused, right after the tap.
        row(list, 1).performClick();
        leaveDuringPause(screen);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void servedThumbnailReachesItsRow() throws Exception {
        // Prefixing the image paths with base makes the thumbnail come from the local server; the
        // replace changes both littlepic and middlepic.
        api.put(LIST, results(item("1", "", "0", false).replace("\"/img/", "\"" + base + "/img/")));
        ListView list = start();
        assertTrue(waitUntil(() -> list.getCount() > 1));
        ImageView thumb = row(list, 1).findViewById(R.id.img_listitem_news_normal_thumb);
        // NATIVE graphics mode decodes real bitmaps, so the width of 8 shows that the served image
        // itself reached the thumbnail view.
        assertTrue(waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8));
    }

    /**
     * Waits for a snackbar with the message, takes its 重试 button, then waits until 2500 ms after
     * that moment, leaving 1000 ms of margin beyond the header delay.
     */
    private View snackButton(String message) {
        assertTrue(message, waitUntil(() -> snackText(message) != null));
        View bar = (View) snackText(message).getParent();
        TextView retry = findText(bar, "重试");
        // a retry refreshes only once the pull header has closed (1500 ms after the answer)
        long shown = SystemClock.uptimeMillis();
        waitUntil(() -> SystemClock.uptimeMillis() > shown + 2500);
        return retry;
    }

    @Test
    public void failedOrEmptyAnswersOfferRetry() throws Exception {
        ListView list = start();
        // With nothing registered for LIST, the first load ends in the network failure message.
        View retry = snackButton("网络连接失败");
        // With the server stopped, the retry fails at the connection and shows the same message.
        server.stop(0);
        retry.performClick();
        retry = snackButton("网络连接失败");
        startServer();
        // An answer without results, and after it a blank body, each lead to the no-more-news
        // message instead of a failure.
        api.put(LIST, "{\"status\":0}");
        retry.performClick();
        retry = snackButton("没有更多新闻了");
        api.put(LIST, " ");
        retry.performClick();
        retry = snackButton("没有更多新闻了");
        api.put(LIST, results(item("1", "", "0", false)));
        retry.performClick();
        // A valid answer after the retries fills the list with its single row.
        assertTrue(waitUntil(() -> list.getCount() > 1));
        assertEquals(Arrays.asList("T1"), rowTitles(list));
    }

    @Test
    public void everyNonBannerEntryIsOneRow() throws Exception {
        // Registered at start=5 because the first answer holds five entries, two of them banners.
        api.put(LIST + "&version=200&start=5", results(item("4", "", "0", false), item("5", "", "0", false)));
        api.put(LIST, results(item("a", "", "0", true), item("b", "", "0", true),
                item("1", "", "0", false), item("2", "", "0", false), item("3", "", "0", false)));
        ListView list = start();
        assertTrue(waitUntil(() -> list.getCount() > 1));
        // Two banner entries still give no item rows.
        assertEquals(Arrays.asList("T1", "T2", "T3"), rowTitles(list));
        // A count of 7 is the banner row, five items and the footer.
        for (int i = 0; i < 5 && list.getCount() < 7; i++) {
            dragUp(list);
        }
        assertEquals(Arrays.asList("T1", "T2", "T3", "T4", "T5"), rowTitles(list));
        for (int i = 1; i <= 5; i++) {
            // getItemAtPosition maps position i to the i-th non-banner entry, so the offset stays
            // one row however many banners the answer holds.
            assertEquals("T" + i, ((JSONObject) list.getItemAtPosition(i)).getString("titleshort"));
        }
    }
}
