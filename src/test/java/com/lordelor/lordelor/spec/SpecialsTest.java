/*
 * Follows the specials path with canned API bodies, where api.put sets the body served for a
 * query. Answers arrive off the main thread, so each screen is polled with waitUntil before its
 * list is read. The first test goes from the specials slot of NavigationMoreActivity into a
 * special's grouped list. From there it opens an article, a category list, that list's share menu
 * and its rows, checking the extras each tap passes on. The second test shows how group headers
 * follow displayorder, and the third that blank answers leave the lists unfilled until a
 * pull-to-refresh reloads them.
 */
package com.lordelor.lordelor.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.NavigationMoreActivity;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Specials list -> special (banner, groups, items) -> category list -> article. */
public class SpecialsTest extends AppTestCase {

    /** An article of a special; order null leaves displayorder out. */
    private static JSONObject item(String title, String order, String sorttitle, String sortid) throws Exception {
        // titleshort and title are the same text, and pic, articleid and description are all
        // derived from it, so rows and extras can be checked by title alone.
        JSONObject item = new JSONObject().put("titleshort", title).put("title", title).put("pic", "http://i.example/" + title)
                .put("articleid", "a-" + title).put("description", title + "摘要");
        // A null order also leaves out sorttitle and sortid, giving an item with no group of its
        // own.
        return order == null ? item : item.put("displayorder", order).put("sorttitle", sorttitle).put("sortid", sortid);
    }

    private static String results(JSONObject... items) throws Exception {
        // Wraps the items as {"results": [...]}, the body shape each list request reads.
        return new JSONObject().put("results", new JSONArray(List.of(items))).toString();
    }

    /** Texts of each row the list's adapter builds, one string per row. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh with getView(i, null, list), so its text comes from the adapter
        // even for rows not on screen. A row with an empty description still ends in "|".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    private static Intent tap(Activity activity, ListView list, int row) {
        // Clicks a freshly built row view rather than the ListView item, so it reaches only
        // listeners the adapter sets on the row.
        list.getAdapter().getView(row, null, list).performClick();
        return nextStarted(activity);
    }

    @Test
    public void specialOpensGroupsCategoryListAndArticle() throws Exception {
        // The empty titleshort and the &nbsp in title come out in the row as "专题甲": the title is
        // used and the entity dropped without a space.
        api.put("action=listnews&sortid=35083&", results(new JSONObject().put("titleshort", "").put("title", "专题&nbsp甲")
                .put("imginfo", new JSONObject().put("middlepic", img("sp"))).put("articlelink", "http://m.example/s/1")
                .put("subsortid", "500")));
        // nav_more_index 1 selects the specials slot, titled 专题.
        NavigationMoreActivity more = Robolectric.buildActivity(NavigationMoreActivity.class,
                new Intent().putExtra("nav_more_index", 1)).setup().get();
        assertEquals("专题", more.getTitle().toString());
        ListView specials = (ListView) more.findViewById(R.id.listview_general_content);
        assertTrue(waitUntil(() -> specials.getAdapter() != null && rows(specials).contains("专题甲")));
        Intent special = tap(more, specials, 0);
        assertEquals(SpecialDetailsActivity.class.getName(), special.getComponent().getClassName());
        // The special's subsortid 500 becomes the sortid of the next request, and its middlepic
        // travels on as thumb.
        assertEquals("500", special.getStringExtra("subsortid"));
        assertEquals(img("sp"), special.getStringExtra("thumb"));

        api.put("action=showsub&sortid=500", results(item("甲一", "1", "要闻", "601"),
                item("甲二", "1", "要闻", "601"), item("甲三", "2", "评论", "602")));
        SpecialDetailsActivity details = Robolectric.buildActivity(SpecialDetailsActivity.class, special).setup().get();
        ListView list = (ListView) details.findViewById(R.id.list_spec_details);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        // The rows are the special's title, then a header for each displayorder run (1 for 甲一 and
        // 甲二, 2 for 甲三), each followed by its items; so index 5 is 甲三 and index 4 is the 评论
        // header.
        assertEquals(List.of("专题甲", "要闻", "甲一|甲一摘要", "甲二|甲二摘要", "评论", "甲三|甲三摘要"), rows(list));

        Intent article = tap(details, list, 5);
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a-甲三", article.getStringExtra("articleid"));
        assertEquals("甲三", article.getStringExtra("title"));
        Intent category = tap(details, list, 4);
        assertEquals(SpecListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("评论", category.getStringExtra("title"));
        assertEquals("602", category.getStringExtra("sortid"));

        // A news item and a type "sub" item; the second's empty description and littlepic test the
        // blank cases.
        api.put("action=listnews&sortid=602&", results(new JSONObject().put("titleshort", "评论一")
                .put("description", "评论摘要").put("imginfo", new JSONObject().put("littlepic", img("c1")))
                .put("type", "news").put("videoid", "0").put("articleid", "7001").put("articlelink", "http://m.example/7001"),
                new JSONObject().put("titleshort", "评论专题").put("description", "").put("imginfo", new JSONObject().put("littlepic", ""))
                .put("type", "sub").put("subsortid", "603")));
        SpecListActivity categoryList = Robolectric.buildActivity(SpecListActivity.class, category).setup().get();
        ListView news = (ListView) categoryList.findViewById(R.id.listview_general_content);
        assertTrue(waitUntil(() -> news.getAdapter() != null));
        assertEquals(List.of("评论一|评论摘要", "评论专题|"), rows(news));
        shadowOf(categoryList).clickMenuItem(R.id.menu_titlebar_share);
        // The share tap starts a wrapper whose EXTRA_INTENT holds the send intent, as a chooser
        // does.
        Intent send = nextStarted(categoryList).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("评论", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(category.getStringExtra("sortlink"), send.getStringExtra(UMSocialService.EXTRA_TARGET_URL));
        assertTrue(send.getStringExtra(UMSocialService.EXTRA_TARGET_URL).endsWith("?sid=602"));
        // The image is the thumb from the first screen, carried through the special to this list.
        assertEquals(img("sp"), send.getStringExtra(UMSocialService.EXTRA_IMAGE_URL));
        Intent opened = tap(categoryList, news, 0);
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7001", opened.getStringExtra("articleid"));
        assertEquals("http://m.example/7001", opened.getStringExtra("articlelink"));
        Intent sub = tap(categoryList, news, 1);
        assertEquals(SpecialDetailsActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("603", sub.getStringExtra("subsortid"));
    }

    @Test
    public void headersFollowChangesOfDisplayorder() throws Exception {
        // A value that comes back later opens a new group; an item without one joins the current group.
        api.put("action=showsub&sortid=501", results(item("一", "3", "甲组", "71"), item("二", null, null, null),
                item("三", "5", "乙组", "72"), item("四", "3", "甲组", "71")));
        // Traced: 一 (3) opens 甲组, 二 has no order and joins it, 三 (5) opens 乙组, and 四 (3 again)
        // opens a second 甲组 instead of rejoining the first.
        SpecialDetailsActivity details = Robolectric.buildActivity(SpecialDetailsActivity.class,
                new Intent().putExtra("subsortid", "501").putExtra("title", "专题乙")).setup().get();
        ListView list = (ListView) details.findViewById(R.id.list_spec_details);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        assertEquals(List.of("专题乙", "甲组", "一|一摘要", "二|二摘要", "乙组", "三|三摘要", "甲组", "四|四摘要"), rows(list));
        ListAdapter adapter = list.getAdapter();
        int[] types = new int[adapter.getCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // View types are 1 for the special's title, 2 for a group header and 0 for an item.
        assertEquals("[1, 2, 0, 0, 2, 0, 2, 0]", java.util.Arrays.toString(types));
        // Row 6 is the second 甲组 header, whose sortid comes from 四.
        assertEquals("71", tap(details, list, 6).getStringExtra("sortid"));
    }

    @Test
    public void emptyAnswersLeaveAPullThatReloads() throws Exception {
        // A single space is not JSON, so both screens get an answer without results.
        api.put("action=showsub&sortid=503", " ");
        api.put("action=listnews&sortid=604&", " ");
        SpecialDetailsActivity details = Robolectric.buildActivity(SpecialDetailsActivity.class,
                new Intent().putExtra("subsortid", "503").putExtra("title", "专题丙")).setup().get();
        SpecListActivity category = Robolectric.buildActivity(SpecListActivity.class,
                new Intent().putExtra("sortid", "604").putExtra("title", "评论")).setup().get();
        // One request from each screen shows both blank answers were asked for; pump(300) then
        // gives them time to be handled before the bodies change.
        assertTrue(waitUntil(() -> requests.size() == 2));
        pump(300);

        // The filled bodies are set first, so the pulls below load them.
        api.put("action=showsub&sortid=503", results(item("丙一", "1", "要闻", "601")));
        api.put("action=listnews&sortid=604&", results(new JSONObject().put("titleshort", "评论二").put("description", "")
                .put("imginfo", new JSONObject().put("littlepic", "")).put("type", "news").put("videoid", "0")
                .put("articleid", "7002").put("articlelink", "")));
        ((PtrFrameLayout) details.findViewById(R.id.layout_ptr_spec_details)).autoRefresh(true);
        ((PtrFrameLayout) category.findViewById(R.id.layout_ptr_general)).autoRefresh(true);
        ListView list = (ListView) details.findViewById(R.id.list_spec_details);
        ListView news = (ListView) category.findViewById(R.id.listview_general_content);
        assertTrue(waitUntil(() -> list.getAdapter() != null && news.getAdapter() != null));
        assertEquals(List.of("专题丙", "要闻", "丙一|丙一摘要"), rows(list));
        assertEquals(List.of("评论二|"), rows(news));
    }
}
