/*
 * Drives the places grid on the bottom-bar screen: default place types, tapping or typing a
 * keyword, drag-reordering in edit mode, and adding types from a tabbed picker. The grid order is
 * stored as a comma list of type indices under one preference key, which the tests read back after
 * each change. A tap on a cell and a search both start the details screen with a keyword. The
 * picker saves its checked types when it is backed out of, and returns result code 99, which makes
 * the grid reload. AppConfig.locationTypeQueue is static and shared, so it is cleared after every
 * test.
 */
package com.lordelor.lordelor.loaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.MainActivityWithNavigationBar;
import com.lordelor.lordelor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PlacesTest extends AppTestCase {

    private Activity main;
    private GridView grid;

    @After
    public void clearQueue() {
        // The queue outlives each activity, so leftovers from one test would change the next
        // test's grid.
        AppConfig.locationTypeQueue.clear();
    }

    /** The bottom-bar screen with slot 3 (places) chosen. */
    private void openPlaces() {
        main = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        main.findViewById(R.id.btn_navigation_bar_4).performClick();
        pump(100);
        grid = (GridView) main.findViewById(R.id.gridview_location);
        // Waiting until every item has a child view keeps getChildAt(position) aligned with
        // adapter positions in tap() and touch().
        assertTrue(waitUntil(() -> grid.getChildCount() == grid.getCount()));
    }

    private String saved() {
        // The stored order is a comma list of type indices; null means nothing has been saved.
        return PreferencesUtils.getString(main, "loaction_user_list", null);
    }

    /** Taps the cell and returns the keyword of the details screen it opens. */
    private String tap(int position) {
        // The item id passed is the position itself, the same value the adapter's cell would carry
        // in this grid.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = nextStarted(main);
        assertEquals(LoactionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("location_keyword");
    }

    @Test
    public void gridOfDefaultTypesOpensTappedOrTypedKeyword() {
        openPlaces();
        // Default types come from indices 0,1,4,5,8,9,12,13, so grid position 2 is index 4, "银行"
        // (bank).
        assertEquals(Arrays.asList("餐厅", "快餐", "银行", "超市", "加油站", "公交站", "酒店", "电影院"), texts(grid));
        assertEquals("0,1,4,5,8,9,12,13", saved());
        assertEquals("银行", tap(2));

        // The first click opens the search bar; pressing search with an empty field starts nothing
        // and keeps the bar open.
        main.findViewById(R.id.layout_location_search).performClick();
        View search = main.findViewById(R.id.btn_location_search);
        search.performClick();
        pump(50);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_location_search_active).getVisibility());
        ((EditText) main.findViewById(R.id.text_location_search)).setText("药店");
        search.performClick();
        Intent intent = nextStarted(main);
        assertEquals(LoactionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("药店", intent.getStringExtra("location_keyword"));
        // A search that opens a details screen also closes the search bar.
        assertEquals(View.GONE, main.findViewById(R.id.layout_location_search_active).getVisibility());
    }

    private void touch(int action, int position) {
        View cell = grid.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // Coordinates are the cell's centre relative to the grid, which is the frame that
        // dispatchTouchEvent on the grid expects.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void editModeDragReordersAndSavesTheGrid() {
        openPlaces();
        shadowOf(main).clickMenuItem(R.id.menu_titlebar_edit);
        // Pressing on cell 0 and moving across cells 1 and 2 drags the first type to position 2;
        // the gesture must not count as a tap.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 1);
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_UP, 2);
        pump(50);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.menu_titlebar_edit_ok);
        pump(100);
        // Index 0 moves from first to third: "0,1,4,..." becomes "1,4,0,...", and the order is
        // saved only when edit mode is confirmed.
        assertEquals("1,4,0,5,8,9,12,13", saved());
        assertEquals(Arrays.asList("快餐", "银行", "餐厅"), texts(grid).subList(0, 3));
        assertNotNull(snackText("您的设置已经保存"));
        // After the reorder, position 2 holds "餐厅" (restaurant), so taps follow the new order.
        assertEquals("餐厅", tap(2));
    }

    @Test
    public void addedTypesAreSavedOnBackAndReloadTheGrid() {
        openPlaces();
        shadowOf(main).clickMenuItem(R.id.menu_titlebar_add);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationTypeListActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity types = Robolectric.buildActivity(LocationTypeListActivity.class, request.intent).setup().get();
        pump(100);
        ListView food = page(types, 0);
        // Tab 0 lists four types, checked where the type is already in the grid; clicking a row
        // toggles its box.
        assertEquals(Arrays.asList("餐厅+", "快餐+", "小吃-", "咖啡-"), checks(food));
        row(food, "小吃").performClick();
        row(food, "快餐").performClick();
        assertEquals(Arrays.asList("餐厅+", "快餐-", "小吃+", "咖啡-"), checks(food));
        ((ViewPager) types.findViewById(R.id.umeng_update_id_ok)).setCurrentItem(2);
        pump(100);
        row(page(types, 2), "停车场").performClick();
        types.onBackPressed();
        // Unchecked index 1 is removed and new indices are appended in click order, 2 then 10:
        // "0,1,4,5,8,9,12,13" becomes "0,4,5,8,9,12,13,2,10".
        assertEquals("0,4,5,8,9,12,13,2,10", saved());
        assertEquals(99, shadowOf(types).getResultCode());
        assertTrue(types.isFinishing());

        // Delivering result 99 to the main screen is what triggers the grid reload and the "设置已更变"
        // (settings changed) snackbar.
        shadowOf(main).receiveResult(request.intent, 99, null);
        pump(100);
        assertEquals(Arrays.asList("餐厅", "银行", "超市", "加油站", "公交站", "酒店", "电影院", "小吃", "停车场"), texts(grid));
        assertNotNull(snackText("设置已更变"));
    }

    private static ListView page(Activity types, int tab) {
        for (Fragment page : ((FragmentActivity) types).getSupportFragmentManager().getFragments()) {
            // Pages are matched by their section-number argument rather than by fragment order,
            // which the manager does not tie to tab order.
            if (page.getArguments().getInt(LocationTypeContentFragment.ARG_SECTION_NUMBER) == tab) {
                ViewGroup root = (ViewGroup) page.getView();
                // The list is taken as the last child of the page's root view.
                return (ListView) root.getChildAt(root.getChildCount() - 1);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static View row(ListView list, String name) {
        // The row is the direct parent of the text view that shows the type name.
        return (View) findText(list, name).getParent();
    }

    /** Each row's name with "+" when its box is checked, "-" when not. */
    private static List<String> checks(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first text in a row is the type name; "+" marks a checked box.
            out.add(texts(row).get(0) + (((CheckBox) row.findViewById(R.id.check_loaction_type)).isChecked() ? "+" : "-"));
        }
        return out;
    }
}
