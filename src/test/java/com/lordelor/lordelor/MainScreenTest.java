/*
 * Exercises the app's two main screens: the bottom-bar MainActivityWithNavigationBar and the
 * drawer-based MainActivity. The bottom bar's five slots either swap the fragment in
 * R.id.fragment_main or open a "more" popup. Private helpers look up slot views by building their
 * resource names, read the bar's text colours, and pump the looper after each tap. The tests also
 * cover leaving with Back pressed twice, and the start-up update check, which reads a JSON file
 * named by the umeng.update.file system property. AppConfig.hasNewVersion, the push agent, the
 * update listener and that property are all static or process-wide, so reset() clears them after
 * each test.
 */
package com.lordelor.lordelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordelor.lordelor.fm.FMTabFragment;
import com.lordelor.lordelor.loaction.LocationFragment;
import com.lordelor.lordelor.monograph.MonographFragment;
import com.lordelor.lordelor.news.NewsContentFragment;
import com.lordelor.lordelor.news.NewsSpecFinanceFragment;
import com.lordelor.lordelor.news.NewsTabFragment;
import com.lordelor.lordelor.pics.PicListFragment;
import com.lordelor.lordelor.settings.SettingsActivity;
import com.lordelor.lordelor.spec.SpecialListFragment;
import com.lordelor.lordelor.topic.TopicFragment;
import com.lordelor.lordelor.video.VideoFragment;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bottom-bar and drawer main screens and the update check at start. */
public class MainScreenTest extends AppTestCase {

    @After
    public void reset() {
        // These values are static or process-wide, so anything one test leaves behind would carry
        // into the next test's start-up update check.
        AppConfig.hasNewVersion = false;
        PushAgent.getInstance(null).disable();
        UmengUpdateAgent.setUpdateListener(null);
        System.clearProperty("umeng.update.file");
    }

    /**
     * Returns whatever fragment the last transaction attached to the given container id.
     */
    private static Fragment shown(android.support.v4.app.FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Slots are numbered 1 to 5 in the resource names (text_nav_bar_1 and so on), so callers pass
     * a 1-based slot; the returned colour tells the active slot apart from the others.
     */
    private static int barColor(MainActivityWithNavigationBar activity, int slot) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(
                "text_nav_bar_" + slot, "id", activity.getPackageName()))).getCurrentTextColor();
    }

    private static void tapSlot(MainActivityWithNavigationBar activity, int slot) {
        activity.findViewById(activity.getResources().getIdentifier(
                "btn_navigation_bar_" + slot, "id", activity.getPackageName())).performClick();
        // The pump lets the work queued by the click run before the test reads the screen.
        pump(50);
    }

    /**
     * The application shadow's most recently recorded popup, so it always reflects the latest
     * opening of the more list.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void barSlotsSwapContentAndMoreRowsOpenTheirScreens() {
        MainActivityWithNavigationBar activity =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        pump(50);
        int active = activity.getResources().getColor(R.color.app_main_color);
        Class<?>[] screens = {NewsTabFragment.class, PicListFragment.class, NewsContentFragment.class,
                LocationFragment.class};
        String[] titles = {"掌上广西-广西24小时", "图片", "视频", "位置"};
        // Walks slots 4 down to 1. The index slot picks the expected fragment and title, while the
        // resource names use slot + 1. Of the five labels, only the tapped one may carry the
        // active colour.
        for (int slot = 3; slot >= 0; slot--) {
            tapSlot(activity, slot + 1);
            Fragment fragment = shown(activity, R.id.fragment_main);
            assertSame(screens[slot], fragment.getClass());
            assertEquals(titles[slot], activity.getSupportActionBar().getTitle());
            for (int other = 0; other < 5; other++) {
                assertEquals(other == slot, barColor(activity, other + 1) == active);
            }
        }
        tapSlot(activity, 3);
        // The video slot shows a NewsContentFragment bound to this sort id.
        assertEquals("39887", ((NewsContentFragment) shown(activity, R.id.fragment_main)).sortId);

        tapSlot(activity, 5);
        PopupWindow more = popup();
        assertTrue(more.isShowing());
        ListView list = (ListView) more.getContentView().findViewById(R.id.list_nav_bar);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(Arrays.asList("电台", "专题", "话题", "桂刊", "短视频", "财经", "设置"), texts(list));
        // A second tap on slot 5 closes the popup and leaves the content behind it unchanged.
        tapSlot(activity, 5);
        assertFalse(more.isShowing());
        assertSame(NewsContentFragment.class, shown(activity, R.id.fragment_main).getClass());

        Class<?>[] moreScreens = {FMTabFragment.class, SpecialListFragment.class, TopicFragment.class,
                MonographFragment.class, VideoFragment.class, NewsSpecFinanceFragment.class};
        // Rows 0 to 5 start NavigationMoreActivity with the row as nav_more_index, and that screen
        // takes its title from navigationList entry row + 5. Row 6 starts SettingsActivity and
        // ends the loop.
        for (int row = 0; row < 7; row++) {
            tapSlot(activity, 5);
            ListView rows = (ListView) popup().getContentView().findViewById(R.id.list_nav_bar);
            rows.getChildAt(row).performClick();
            assertFalse(popup().isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (row == 6) {
                assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
                break;
            }
            assertEquals(NavigationMoreActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row, intent.getIntExtra("nav_more_index", -1));
            // Building the activity from the intent that was actually started runs the more screen
            // as the app would, so its container fragment can be checked against moreScreens.
            NavigationMoreActivity screen =
                    Robolectric.buildActivity(NavigationMoreActivity.class, intent).setup().get();
            pump(50);
            assertEquals(AppConfig.navigationList.get(row + 5).title, screen.getTitle().toString());
            assertSame(moreScreens[row], shown(screen, R.id.container).getClass());
        }
    }

    @Test
    public void backTwiceLeavesAndBackFirstClosesTheMorePopup() {
        MainActivityWithNavigationBar activity =
                Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup().get();
        pump(50);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        tapSlot(activity, 5);
        pump(1600); // the app times Back presses by the wall clock
        // With the popup open, the first Back press only closes the popup: the activity stays and
        // no exit hint appears.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(popup().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(snackText("连按两次退出" + activity.getString(R.string.app_name)));

        // The second press shows the exit hint together with its action text but keeps the
        // activity; the third press finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertNotNull(snackText("连按两次退出" + activity.getString(R.string.app_name)));
        assertNotNull(snackText("现在退出"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /** Draws the screen for about a second of frames; the drawer slides only while drawn. */
    private static void frames(Activity activity) {
        // A 320x480 ARGB bitmap gives the decor view somewhere to draw; 60 draws, each followed by
        // a pump, let the drawer animation advance frame by frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            pump(0);
        }
    }

    @Test
    public void drawerEntriesSwapContentAndMenuKeyTogglesTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(50);
        assertSame(NewsTabFragment.class, shown(activity, R.id.container).getClass());
        assertEquals("新闻", activity.getSupportActionBar().getTitle());

        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // The Menu key opens the drawer at the start edge, and the drawer's list holds five
        // entries.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        frames(activity);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        ListView drawer = (ListView) shown(activity, R.id.navigation_drawer).getView();
        assertEquals(Arrays.asList("新闻", "图片", "视频", "位置", "电台"), texts(drawer));

        // Clicking position 4 closes the drawer and swaps in the FM tab fragment along with its
        // title.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        frames(activity);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertSame(FMTabFragment.class, shown(activity, R.id.container).getClass());
        assertEquals("电台", activity.getSupportActionBar().getTitle());

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        frames(activity);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        frames(activity);
        assertSame(PicListFragment.class, shown(activity, R.id.container).getClass());
        assertEquals("图片", activity.getSupportActionBar().getTitle());
        // Two Menu presses in a row open the drawer and then close it again, so it ends shut.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        frames(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        frames(activity);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Writes an update description with the given versionCode and points umeng.update.file at it;
     * the versionName and log written here reappear in the dialog. deleteOnExit removes the temp
     * file when the JVM exits.
     */
    private static void publish(int versionCode) throws Exception {
        File file = File.createTempFile("update", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"versionCode\":" + versionCode + ",\"versionName\":\"2.1.0\","
                + "\"updateLog\":\"修正错误\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.update.file", file.getPath());
    }

    @Test
    public void updateCheckAtStartSetsTheNewVersionFlagOnlyForANewerVersion() throws Exception {
        // Set to true first, so the check at start must clear it when no update file has been
        // published.
        AppConfig.hasNewVersion = true;
        Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        pump(50);
        assertFalse(AppConfig.hasNewVersion);

        // A published code of 201 counts as newer, which sets the flag and shows the dialog; 200
        // further down does not.
        publish(201);
        Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        pump(50);
        assertTrue(AppConfig.hasNewVersion);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修正错误", shadowOf(dialog).getMessage().toString());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_settings_update_check).performClick();
        // The settings screen's check raises a new dialog rather than reusing the one shown at
        // start.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("发现新版本 2.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        publish(200);
        Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        pump(50);
        assertFalse(AppConfig.hasNewVersion);
    }
}
