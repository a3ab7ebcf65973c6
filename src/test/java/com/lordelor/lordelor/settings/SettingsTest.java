/*
 * Drives SettingsActivity under Robolectric in two tests. The first checks that the three switches
 * start in their expected states. It checks that tapping a switch or its whole row flips the
 * switch and writes its boolean preference, and for push also turns the PushAgent on or off. It
 * then checks that a newly opened activity shows what was saved. The second fills and clears the
 * image cache, then taps the feedback, update-check, about and lovepea rows and checks what each
 * one starts or shows.
 */
package com.lordelor.lordelor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.gc.materialdesign.views.Switch;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.R;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;

import cn.trinea.android.common.util.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen. */
public class SettingsTest extends AppTestCase {

    @After
    public void reset() {
        // hasNewVersion is static, so the update-check test setting it true would otherwise change
        // what later tests see.
        AppConfig.hasNewVersion = false;
        // Turns push off again, since the switch test enables it and a later test would otherwise
        // start with it on.
        PushAgent.getInstance(null).disable();
    }

    private static SettingsActivity open() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and their listeners are set when it returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Switch switchOf(SettingsActivity activity, int id) {
        return (Switch) activity.findViewById(id);
    }

    @Test
    public void switchesAndRowsPersistTheirSettings() {
        SettingsActivity activity = open();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        PushAgent push = PushAgent.getInstance(activity);
        // Push starts enabled so the first tap can be seen turning it off.
        push.enable();
        Switch pushSwitch = switchOf(activity, R.id.btn_settings_push_news);
        Switch picSwitch = switchOf(activity, R.id.btn_settings_show_pic);
        Switch fontSwitch = switchOf(activity, R.id.btn_settings_bigfont);
        assertTrue(pushSwitch.isCheck());
        assertTrue(picSwitch.isCheck());
        assertFalse(fontSwitch.isCheck());

        // Each getBoolean default is the opposite of the expected value, so the assert passes only
        // if a value was really written.
        pushSwitch.performClick();
        assertFalse(prefs.getBoolean("setting_push_news", true));
        assertFalse(push.isEnabled());
        // Tapping the row flips the same switch as tapping the switch itself.
        activity.findViewById(R.id.layout_settings_push_news).performClick();
        assertTrue(pushSwitch.isCheck());
        assertTrue(prefs.getBoolean("setting_push_news", false));
        assertTrue(push.isEnabled());
        // A third toggle leaves push off, which the reopened screen must show.
        activity.findViewById(R.id.layout_settings_push_news).performClick();
        assertFalse(push.isEnabled());

        picSwitch.performClick();
        assertFalse(AppConfig.isShowPic(activity));
        activity.findViewById(R.id.layout_settings_show_pic).performClick();
        assertTrue(AppConfig.isShowPic(activity));
        picSwitch.performClick();

        activity.findViewById(R.id.layout_settings_big_font).performClick();
        assertTrue(fontSwitch.isCheck());
        assertTrue(prefs.getBoolean("setting_big_font", false));
        // Two taps go off and then back on, so big font stays on for the reopen check.
        fontSwitch.performClick();
        fontSwitch.performClick();

        // A second activity can only take these states from what the first one stored.
        SettingsActivity again = open();
        assertFalse(switchOf(again, R.id.btn_settings_push_news).isCheck());
        assertFalse(switchOf(again, R.id.btn_settings_show_pic).isCheck());
        assertTrue(switchOf(again, R.id.btn_settings_bigfont).isCheck());
    }

    @Test
    public void cacheFeedbackUpdateAboutAndLovepeaRows() throws Exception {
        File folder = new File(CacheManager.getImageSDCardCache().getCacheFolder());
        // 3 × 1024 = 3072 bytes, which the size text shows as 3072 / 1024 = "3.00KB"; after
        // clearing, the empty folder is under 1024 bytes and reads "< 1KB".
        Files.write(new File(folder, "kept").toPath(), new byte[3 * 1024]);
        SettingsActivity activity = open();
        TextView size = (TextView) activity.findViewById(R.id.text_settings_cache_size);
        assertEquals("3.00KB", size.getText().toString());
        activity.findViewById(R.id.btn_settings_clear_cache).performClick();
        assertEquals("< 1KB", size.getText().toString());
        assertEquals(0, folder.listFiles().length);
        assertNotNull(snackText("清除成功"));

        activity.findViewById(R.id.btn_settings_feedback).performClick();
        // getNextStartedActivity hands back the intent the click started; feedback is a SENDTO
        // with a bare mailto: and no address.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        activity.findViewById(R.id.btn_settings_update_check).performClick();
        assertNotNull(snackText("已是最新版本"));
        // With the flag set, the same row opens an AlertDialog instead of only a short message.
        AppConfig.hasNewVersion = true;
        activity.findViewById(R.id.btn_settings_update_check).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已是最新版本", shadowOf(dialog).getMessage().toString());

        activity.findViewById(R.id.btn_settings_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The screen is built from the started intent itself, so it gets the same extras the row
        // sent.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertNotNull(findText(aboutScreen.findViewById(android.R.id.content), "版本 2.0.0"));

        activity.findViewById(R.id.btn_settings_lovepea).performClick();
        Intent lovepea = shadowOf(activity).getNextStartedActivity();
        assertEquals(LovepeaActivity.class.getName(), lovepea.getComponent().getClassName());
        LovepeaActivity lovepeaScreen = Robolectric.buildActivity(LovepeaActivity.class, lovepea).setup().get();
        assertTrue(lovepeaScreen.getWindow().getDecorView().isShown());
    }
}
