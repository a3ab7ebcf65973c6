/*
 * Checks the news channel tabs against the saved comma-separated channel list
 * "news_sort_user_list". start sets up the main activity and returns its NewsTabFragment. tabs
 * reads the tab strip, page switches the pager and returns the visible child fragment, and saved
 * reads the stored list. The tests cover tabs built from a saved order, editing in the popup
 * (remove, add, drag to reorder, close by button or by Back), the refusal to remove the last
 * channel, and adding a city's channel after a location fix. From the asserts, index 0 is 头条, 1
 * 广西, 2 时政, 3 财经, 4 社会, 7 科技 and 8 南宁.
 */
package com.lordelor.lordelor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.CityGeocoder;
import com.lordelor.lordelor.MainActivityWithNavigationBar;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.module.NewsSortInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The news tabs, editing the channels, and the city channel offer. */
public class NewsTabTest extends AppTestCase {

    MainActivityWithNavigationBar activity;

    @After
    public void resetCity() {
        // AppConfig.city is static and outlives a test, so it is cleared after each one to keep a
        // city from carrying over.
        AppConfig.city = "";
    }

    private NewsTabFragment start() {
        activity = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        pump(300);
        // Right after setup, fragment_main holds the news tabs fragment.
        return (NewsTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private static List<String> tabs(NewsTabFragment tab) {
        return texts(tab.tabStrip);
    }

    /** The page fragment the pager shows at the given tab. */
    private static Fragment page(NewsTabFragment tab, int index) {
        // false skips smooth scrolling, so the page is current at once, and pump lets its fragment
        // attach.
        tab.pager.setCurrentItem(index, false);
        pump(100);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // The visible page is the one whose user-visible hint is set and whose view exists;
            // the null check skips empty slots in the fragment list.
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are NewsSortInformation objects, so a channel can be found by its title
            // field.
            out.add(((NewsSortInformation) grid.getItemAtPosition(i)).title);
        }
        return out;
    }

    private static String saved() {
        // Gives null when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("news_sort_user_list", null);
    }

    @Test
    public void tabsFollowSavedChannels() {
        // Saving "7,3,0" must give 科技, 财经, 头条 in that order, so the tabs follow the saved order
        // rather than the index order.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("news_sort_user_list", "7,3,0").commit();
        NewsTabFragment tab = start();
        assertEquals(Arrays.asList("科技", "财经", "头条"), tabs(tab));
        assertEquals("33807", ((NewsContentFragment) page(tab, 0)).sortId);
        // The 财经 tab gets its own fragment type instead of a plain content list.
        assertTrue(page(tab, 1) instanceof NewsSpecFinanceFragment);
        assertEquals("33801", ((NewsContentFragment) page(tab, 2)).sortId);
        // Both the 科技 list and the 财经 page must have sent their requests; the request log is
        // joined into one string and searched.
        assertTrue(waitUntil(() -> requests.toString().contains("sortid=33807")
                && requests.toString().contains("action=showsub&sortid=39392")));
    }

    /** A finger event at the middle of a cell of the grid. */
    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // getX and getY of a cell are relative to the grid, so this is the cell's centre in the
        // grid's own coordinates.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getX() + cell.getWidth() / 2f, cell.getY() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void editingChannelsSavesOrderAndRebuildsTabs() {
        NewsTabFragment tab = start();
        // With nothing saved, the first five channels, 0 to 4, make up the tabs.
        assertEquals(Arrays.asList("头条", "广西", "时政", "财经", "社会"), tabs(tab));
        tab.getView().findViewById(R.id.btn_tabstrip_edit_open).performClick();
        pump(200);
        assertTrue(tab.popupWindow.isShowing());
        View pop = tab.popupWindow.getContentView();
        GridView active = pop.findViewById(R.id.gridview_tabstrip);
        GridView dismissed = pop.findViewById(R.id.grid_tabstrip_dismiss);
        assertEquals(Arrays.asList("头条", "广西", "时政", "财经", "社会"), texts(active));
        // tap 广西: removed and saved, and it heads the dismissed grid
        active.performItemClick(active.getChildAt(1), 1, 0);
        pump(100);
        assertEquals(Arrays.asList("头条", "时政", "财经", "社会"), texts(active));
        // Removing a channel saves at once, before the popup is closed.
        assertEquals("0,2,3,4", saved());
        assertEquals("广西", texts(dismissed).get(0));
        // tap 科技 below: appended
        int keji = titles(dismissed).indexOf("科技");
        dismissed.performItemClick(dismissed.getChildAt(keji), keji, 0);
        pump(100);
        assertEquals(Arrays.asList("头条", "时政", "财经", "社会", "科技"), texts(active));
        assertEquals("0,2,3,4,7", saved());
        // long-press 头条 and drag it onto 财经
        touch(active, MotionEvent.ACTION_DOWN, active.getChildAt(0));
        // Holding for 800 ms turns the press into a long press before the move.
        pump(800);
        touch(active, MotionEvent.ACTION_MOVE, active.getChildAt(2));
        touch(active, MotionEvent.ACTION_UP, active.getChildAt(2));
        pump(100);
        // 头条 is dropped at index 2, and the channels between shift left one place.
        assertEquals(Arrays.asList("时政", "财经", "头条", "社会", "科技"), texts(active));
        pop.findViewById(R.id.btn_tabstrip_close).performClick();
        pump(200);
        assertTrue(!tab.popupWindow.isShowing());
        // Closing saves the new order and rebuilds the tab strip from it.
        assertEquals("2,3,0,4,7", saved());
        assertEquals(Arrays.asList("时政", "财经", "头条", "社会", "科技"), tabs(tab));
        // reopened, 社会 removed, then Back, which the popup's own window takes, closes, saves and rebuilds
        tab.getView().findViewById(R.id.btn_tabstrip_edit_open).performClick();
        pump(200);
        // The popup's content view is reused on reopening, so active still points at its grid;
        // index 3 is 社会.
        active.performItemClick(active.getChildAt(3), 3, 0);
        View popWindow = pop.getRootView();
        // Both key events must report handled, and the activity not finishing shows that Back
        // stayed with the popup.
        assertTrue(popWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(popWindow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        pump(200);
        assertTrue(!tab.popupWindow.isShowing() && !activity.isFinishing());
        assertEquals("2,3,0,7", saved());
        assertEquals(Arrays.asList("时政", "财经", "头条", "科技"), tabs(tab));
    }

    @Test
    public void lastChannelCannotBeRemoved() {
        // "1" leaves 广西 as the only channel.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("news_sort_user_list", "1").commit();
        NewsTabFragment tab = start();
        tab.getView().findViewById(R.id.btn_tabstrip_edit_open).performClick();
        pump(200);
        GridView active = tab.popupWindow.getContentView().findViewById(R.id.gridview_tabstrip);
        active.performItemClick(active.getChildAt(0), 0, 0);
        pump(100);
        // Tapping the only channel shows the notice and leaves both the grid and the saved list
        // unchanged.
        assertNotNull(snackText("您无法移除最后一个栏目"));
        assertEquals(Arrays.asList("广西"), texts(active));
        assertEquals("1", saved());
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void cityFixOffersItsChannel() {
        NewsTabFragment tab = start();
        CityGeocoder.fix(22.8, 108.3, "南宁市");
        pump(200);
        assertNotNull(snackText("是否添加南宁市栏目?"));
        snackText("添加").performClick();
        pump(200);
        // Accepting inserts 南宁 (index 8) after 时政, ahead of 财经, and saves the new order.
        assertEquals(Arrays.asList("头条", "广西", "时政", "南宁", "财经", "社会"), tabs(tab));
        assertEquals("0,1,2,8,3,4", saved());
    }
}
