/*
 * Runs the app once instead of testing it. It builds SplashActivity and runs its main looper for
 * up to 20 seconds until the splash starts the next screen, then builds that screen from the
 * started intent. After letting it load for four seconds of wall time, it prints the title, the
 * five navigation bar labels and the visible texts under fragment_main, and draws the window into
 * a PNG. NATIVE graphics mode gives the drawing real pixels, and the PNG path comes from the
 * start.png property, else target/main-screen.png.
 */
package com.lordelor.lordelor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app under Robolectric, its phone here, doing the host's part only: launches
 * SplashActivity, lets the splash pass, prints the main screen it opens and writes a PNG of it.
 * Run: mvn -q -Pstart test [-Dlordelor.api.address=http://127.0.0.1:PORT/api.php?action=]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls in real time: idle() runs due main-thread tasks, the sleep lets background threads
        // post their answers, and the loop stops as soon as the splash has started something.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        MainActivityWithNavigationBar main = Robolectric.buildActivity(MainActivityWithNavigationBar.class, next)
                .setup().get();
        ShadowLooper looper = shadowOf(getMainLooper());
        // Lets the first slot load: the network runs on real threads, animations on the fake clock.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
            // Each pass moves the fake clock one 16 ms frame so delayed posts and animations come
            // due, then runs at most 100 tasks so a looper that keeps posting cannot stall the
            // wall-clock loop.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(5);
        }
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        StringBuilder labels = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // The bar's labels are looked up by the names text_nav_bar_1 to text_nav_bar_5.
            int id = main.getResources().getIdentifier("text_nav_bar_" + i, "id", main.getPackageName());
            labels.append(i > 1 ? " | " : "").append(((TextView) main.findViewById(id)).getText());
        }
        System.out.println("Bar: " + labels);
        StringBuilder shown = new StringBuilder();
        collectTexts(main.findViewById(R.id.fragment_main), shown);
        System.out.println("First slot shows:" + shown);

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Invisible or gone views are skipped with all their children, and empty texts are left
        // out; each text goes on its own line, indented two spaces.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
