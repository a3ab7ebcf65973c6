/*
 * Drives SplashActivity through Robolectric, with the static LordelorApplication settings changed
 * for each test. It checks which image the splash shows, whether a warning dialog appears, and
 * when it starts MainActivityWithNavigationBar. Each test writes those statics before it builds
 * the activity. The @After method therefore has to put every one of them back, or a later test
 * would inherit a shortened duration, a warning or a server image.
 */
package com.lordelor.lordelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen, its server image and warning, then the main screen. */
public class LaunchTest extends AppTestCase {

    /**
     * Captured when the test instance is created, before any test shortens it, so restore() can
     * put the real splash duration back.
     */
    private final int duration = LordelorApplication.SPLASH_DURATION;

    @After
    public void restore() {
        LordelorApplication.SPLASH_DURATION = duration;
        LordelorApplication.APP_SHOW_WARNING = false;
        LordelorApplication.APP_SHOW_WARNING_INFO = "";
        LordelorApplication.SPLASH_IMAGE_URL = null;
        LordelorApplication.SPLASH_IMAGE_EXPIRED = "0";
        // isRunning is reset as well, because the expiry test waits for it to become false, and a
        // leftover true from one test would carry into the next.
        SplashActivity.isRunning = false;
    }

    /**
     * Wall-clock seconds, the unit the expiry strings below are written in; for example, now() -
     * 60 is an expiry one minute in the past.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void splashShowsItsImageThenStartsTheMainScreen() {
        LordelorApplication.SPLASH_DURATION = 300;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ImageView image = (ImageView) splash.findViewById(R.id.img_splash);
        assertEquals(R.drawable.img_splash_screen, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing has started right after setup; the start comes only once the 300 ms duration has
        // run out.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = nextStarted(splash);
        assertEquals(MainActivityWithNavigationBar.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // finish() follows startActivity on the task's thread.
        assertTrue(waitUntil(splash::isFinishing));
    }

    @Test
    public void serverSplashImageOnlyWhileItsExpiryLiesAhead() {
        LordelorApplication.SPLASH_DURATION = 50;
        LordelorApplication.SPLASH_IMAGE_URL = img("old");
        // This expiry passed a minute ago, so the splash must keep its bundled drawable and never
        // request /img/old.png.
        LordelorApplication.SPLASH_IMAGE_EXPIRED = String.valueOf(now() - 60);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(nextStarted(splash));
        assertTrue(waitUntil(() -> !SplashActivity.isRunning));
        ImageView image = (ImageView) splash.findViewById(R.id.img_splash);
        assertEquals(R.drawable.img_splash_screen, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(requests.contains("/img/old.png"));

        LordelorApplication.SPLASH_IMAGE_URL = img("new");
        // This expiry is an hour ahead, so the server image is fetched; the 8-pixel width check
        // tells the loaded bitmap apart from the bundled drawable.
        LordelorApplication.SPLASH_IMAGE_EXPIRED = String.valueOf(now() + 3600);
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView serverImage = (ImageView) second.findViewById(R.id.img_splash);
        assertTrue(waitUntil(() -> serverImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) serverImage.getDrawable()).getBitmap().getWidth() == 8));
        assertNotNull(nextStarted(second));
    }

    @Test
    public void warningShowsDialogAndKeepsSplashLonger() {
        LordelorApplication.SPLASH_DURATION = 50;
        LordelorApplication.APP_SHOW_WARNING = true;
        LordelorApplication.APP_SHOW_WARNING_INFO = "测试版本，仅供内部使用";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[提示, 测试版本，仅供内部使用, 确定]",
                texts(dialog.getWindow().getDecorView()).toString());
        Button accept = (Button) findText(dialog.getWindow().getDecorView(), "确定");
        accept.performClick();
        assertFalse(dialog.isShowing());

        // A warning keeps the splash for 5 s instead of the 50 ms set.
        pump(1500);
        // After 1.5 s of the 5 s hold no activity has started yet, although the set duration of 50
        // ms is long past.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = nextStarted(splash);
        assertEquals(MainActivityWithNavigationBar.class.getName(), next.getComponent().getClassName());
    }
}
