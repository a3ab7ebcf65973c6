/*
 * Opens NavigationMoreActivity at the monograph, video, topic and specials rows, fed with stubbed
 * list answers. It checks the first two rows, a second page loaded by scrolling to the bottom, and
 * which screen each row tap starts. page() builds the JSON that the list API answers with. open()
 * must run before tap(), because it sets the more field that tap() reads the started intent from.
 * The last test checks that leaving a screen right after a tap starts nothing.
 */
package com.lordelor.lordelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.lordelor.lordelor.topic.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The monograph, video and topic lists of the "more" rows; the web page. */
public class MoreListsTest extends AppTestCase {

    /**
     * Set by open(); tap() reads from it, so tap() only works after open().
     */
    private NavigationMoreActivity more;

    /** Rows from..from+count-1; row 1 is a web item, the others articles. */
    private static String page(int from, int count) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = from; i < from + count; i++) {
            // Each row carries every field any of the lists reads. The videolength is 60 * i + 5
            // seconds, e.g. 65 for row 1, which shows as 1:05.
            rows.put(new JSONObject().put("titleshort", "条目" + i).put("title", "条目" + i)
                    .put("imginfo", new JSONObject().put("uploadpic", "http://i.example/u" + i))
                    .put("articleid", "" + i).put("articlelink", "http://m.example/" + i)
                    .put("type", i == 1 ? "web" : "news").put("videolength", "" + (60 * i + 5)).put("videoid", "v" + i));
        }
        return new JSONObject().put("results", rows).toString();
    }

    /** Opens "more" row index, checks its title, and scrolls to the bottom for the second page. */
    private ListView open(int index, String title, String sortid) throws Exception {
        // The first page holds two rows from start 0, and the request at start 2 returns one more,
        // so paging ends with three rows.
        api.put("sortid=" + sortid + "&version=200&start=0&limit=20", page(0, 2));
        api.put("sortid=" + sortid + "&version=200&start=2&limit=20", page(2, 1));
        more = Robolectric.buildActivity(NavigationMoreActivity.class,
                new Intent().putExtra("nav_more_index", index)).setup().get();
        assertEquals(title, more.getTitle().toString());
        ListView list = (ListView) more.findViewById(R.id.listview_general_content);
        // The footer counts as an adapter item, which is why rows() subtracts it.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1));
        assertEquals(2, rows(list).size());
        // Selecting position 2, the footer, and then reporting an idle scroll is what requests the
        // next page.
        list.setSelection(2);
        pump(50);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> rows(list).size() == 3));
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // getView with a null convertView builds each row fresh from the adapter, independent of
        // what is laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    private Intent tap(ListView list, int row, Class<?> expected) {
        list.getAdapter().getView(row, null, list).performClick();
        Intent intent = nextStarted(more);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void monographPagesAndOpensWebOrArticle() throws Exception {
        // Row 1 is page()'s web item, so it opens WebViewActivity; row 2 is an article and carries
        // the guikan flag.
        ListView list = open(3, "桂刊", "38847");
        assertEquals(List.of("条目0", "条目1", "条目2"), rows(list));
        Intent web = tap(list, 1, WebViewActivity.class);
        assertEquals("http://m.example/1", web.getStringExtra("articlelink"));
        Intent article = tap(list, 2, NewsDetailsActivity.class);
        assertEquals("2", article.getStringExtra("articleid"));
        assertEquals("条目2", article.getStringExtra("title"));
        assertTrue(article.getBooleanExtra("guikan", false));
    }

    @Test
    public void videoPagesWithLengthsAndOpensVideoArticle() throws Exception {
        ListView list = open(4, "短视频", "38848");
        // Each row's texts begin with its length as m:ss: 5 s shows as 0:05, 65 s as 1:05 and 125
        // s as 2:05.
        assertEquals(List.of("0:05|条目0", "1:05|条目1", "2:05|条目2"), rows(list));
        Intent article = tap(list, 2, NewsDetailsActivity.class);
        assertEquals("2", article.getStringExtra("articleid"));
        assertEquals("v2", article.getStringExtra("videoid"));
        assertEquals("http://i.example/u2", article.getStringExtra("thumb"));
    }

    @Test
    public void topicPagesAndOpensItsWebPage() throws Exception {
        ListView list = open(2, "话题", "33831");
        assertEquals(List.of("条目0", "条目1", "条目2"), rows(list));
        // In the topic list even a news-type row opens the web page, passing the upload image as
        // thumb.
        Intent web = tap(list, 2, WebViewActivity.class);
        assertEquals("http://i.example/u2", web.getStringExtra("thumb"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The WebView is the first child of the content frame, and the URL it last loaded must be
        // the row's articlelink.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://m.example/2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void leavingDuringTheTapPauseOpensNothing() throws Exception {
        // the monograph, video, topic and specials lists, by "more" row and sort id
        for (String[] list : new String[][] {{"3", "38847"}, {"4", "38848"}, {"2", "33831"}, {"1", "35083"}}) {
            // One row is enough here, because the tap on it is followed at once by leaving the
            // screen.
            api.put("sortid=" + list[1], page(0, 1));
            ActivityController<NavigationMoreActivity> screen = Robolectric.buildActivity(NavigationMoreActivity.class,
                    new Intent().putExtra("nav_more_index", Integer.parseInt(list[0]))).setup();
            ListView rows = (ListView) screen.get().findViewById(R.id.listview_general_content);
            assertTrue(waitUntil(() -> rows.getAdapter() != null));
            rows.getAdapter().getView(0, null, rows).performClick();
            leaveDuringPause(screen);
        }
    }
}
