/*
 * Checks the finance channel list on the bottom-bar screen: a banner row, a bank strip row, then
 * spec entries grouped under headers. Three API answers feed it: banners by sortid 39396, bank
 * entries by 39391 and specs by 39392; the spec answer is set per test before the screen is built.
 * Each row type opens a different screen, chosen by row position or, for banners, by the entry's
 * type field. Blank banner and bank answers still leave the spec rows in place.
 */
package com.lordelor.lordelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.MainActivityWithNavigationBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.spec.SpecListActivity;
import com.lordelor.lordelor.spec.SpecialDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The finance channel (财经 alone on the tabs): banners, the bank strip, grouped specs. */
public class FinanceTest extends AppTestCase {

    ActivityController<MainActivityWithNavigationBar> screen;
    MainActivityWithNavigationBar activity;

    @Before
    public void financeOnly() {
        // A stored sort list of "3" leaves finance as the only tab, so the first content list is
        // the finance list.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("news_sort_user_list", "3").commit();
        // The bank strip (B1, B2) and the banner pages, where N1 has type "web" and N2 type "sub",
        // are answered before each test.
        api.put("action=listnews&sortid=39391", "{\"results\":[" + news("B1", "") + "," + news("B2", "") + "]}");
        api.put("action=listnews&sortid=39396", "{\"results\":[" + news("N1", "web") + "," + news("N2", "sub") + "]}");
    }

    /** A news entry as the bank and banner lists carry it. */
    static String news(String id, String type) {
        // middlepic is empty, so the littlepic path "/img/<id>.png" is the picture these entries
        // carry.
        return "{\"titleshort\":\"" + id + "\",\"imginfo\":{\"littlepic\":\"/img/" + id + ".png\",\"middlepic\":\"\"},"
                + "\"type\":\"" + type + "\",\"videoid\":\"0\",\"articleid\":\"" + id + "\",\"articlelink\":\"http://l/" + id + "\",\"subsortid\":\"S" + id + "\"}";
    }

    /** A spec entry of group (displayorder) order, titled sorttitle, sort id sortid; order null: none. */
    static String spec(String id, String order, String sorttitle, String sortid) {
        // With order null the displayorder key is left out entirely rather than sent empty.
        return "{" + (order == null ? "" : "\"displayorder\":\"" + order + "\",") + "\"sorttitle\":\"" + sorttitle
                + "\",\"sortid\":\"" + sortid + "\",\"titleshort\":\"" + id + "\",\"pic\":\"/img/" + id
                + ".png\",\"articleid\":\"" + id + "\",\"description\":\"d" + id + "\"}";
    }

    private ListView start(String... specs) {
        // The spec answer has to be registered before setup(), because the screen requests it
        // while starting.
        api.put("action=showsub&sortid=39392", "{\"results\":[" + String.join(",", specs) + "]}");
        screen = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.listview_general_content);
        // The adapter is set only once the answers arrive, so the test waits for it before reading
        // rows.
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        return list;
    }

    private static View row(ListView list, int position) {
        // Scrolling to the row keeps it laid out; child indices count from the first visible
        // position, not from 0.
        list.setSelection(position);
        pump(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Each row's texts joined, scrolling through the list. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(String.join("|", texts(row(list, i))));
        }
        return out;
    }

    @Test
    public void financeShowsBannerBanksAndSpecs() throws Exception {
        ListView list = start(spec("S1", "1", "理财", "501"), spec("S2", "1", "理财", "501"));
        // Row 0 holds the banners, row 1 the banks, then one header for displayorder 1 ("理财")
        // above its two specs, each shown as title|description.
        assertEquals(Arrays.asList("N1|N2", "B1|B2", "理财", "S1|dS1", "S2|dS2"), rows(list));

        row(list, 3).performClick();
        Intent next = nextStarted(activity);
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S1", next.getStringExtra("articleid"));
        assertEquals("S1", next.getStringExtra("title"));
        // A spec row opens the article with its articleid, its titleshort as the title and its pic
        // path as the thumb.
        assertEquals("/img/S1.png", next.getStringExtra("thumb"));

        row(list, 2).performClick();
        next = nextStarted(activity);
        assertEquals(SpecListActivity.class.getName(), next.getComponent().getClassName());
        // A header opens the spec list for its group's sortid and sorttitle.
        assertEquals("501", next.getStringExtra("sortid"));
        assertEquals("理财", next.getStringExtra("title"));

        ViewGroup banks = row(list, 1).findViewById(R.id.layout_finance);
        // The second child of the bank strip opens B2's article, while a tap on the strip row
        // itself opens the bank list by sortid 39391 and title "财经联盟".
        banks.getChildAt(1).performClick();
        next = nextStarted(activity);
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B2", next.getStringExtra("articleid"));
        row(list, 1).performClick();
        next = nextStarted(activity);
        assertEquals(SpecListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("39391", next.getStringExtra("sortid"));
        assertEquals("财经联盟", next.getStringExtra("title"));

        bannerPage(list, "N1").performClick();
        next = nextStarted(activity);
        // A banner of type "web" opens a web view with its articlelink; the class is named by
        // string.
        assertEquals("com.lordelor.lordelor.topic.WebViewActivity", next.getComponent().getClassName());
        assertEquals("http://l/N1", next.getStringExtra("articlelink"));
        bannerPage(list, "N2").performClick();
        next = nextStarted(activity);
        assertEquals(SpecialDetailsActivity.class.getName(), next.getComponent().getClassName());
        // A banner of type "sub" opens the special details screen with its subsortid, "S" plus the
        // id.
        assertEquals("SN2", next.getStringExtra("subsortid"));

        // a spec row and a banner tapped, then the screen left while they wait
        row(list, 3).performClick();
        bannerPage(list, "N1").performClick();
        // The test has no assertion after this, so it passes when leaving the screen with the taps
        // still pending throws nothing.
        leaveDuringPause(screen);
    }

    private static View bannerPage(ListView list, String title) {
        View page = findText(row(list, 0), title);
        // Walks up from the title text to the view that is a direct child of the ViewPager, that
        // is, the page itself.
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        return page;
    }

    @Test
    public void specsGroupUnderOneHeaderPerDisplayorder() {
        ListView list = start(spec("A1", "3", "基金", "601"), spec("A2", "3", "基金", "601"),
                spec("B1", "7", "股票", "602"), spec("X", null, "", ""), spec("C1", "9", "保险", "603"));
        // The entry without a displayorder joins the group before it with no header of its own, so
        // only three headers appear.
        assertEquals(Arrays.asList("N1|N2", "B1|B2", "基金", "A1|dA1", "A2|dA2", "股票", "B1|dB1", "X|dX",
                "保险", "C1|dC1"), rows(list));
        // Row 8 is the "保险" header (banners, banks, header, A1, A2, header, B1, X, header), so its
        // sortid is 603.
        row(list, 8).performClick();
        assertEquals("603", nextStarted(activity).getStringExtra("sortid"));
    }

    @Test
    public void emptyBankAndBannerAnswersStillShowTheSpecs() {
        // Blank answers for both banks and banners stand in for empty ones.
        api.put("action=listnews&sortid=39391", " ");
        api.put("action=listnews&sortid=39396", " ");
        ListView list = start(spec("S1", "1", "理财", "501"));
        // The first two rows are still there, so the header and spec stay at positions 2 and 3.
        assertEquals(Arrays.asList("理财", "S1|dS1"), rows(list).subList(2, 4));
        // The loading overlay is hidden even though two of the three answers were blank.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_general_loading).getVisibility());
    }
}
