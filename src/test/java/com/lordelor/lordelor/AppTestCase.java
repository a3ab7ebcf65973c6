package com.lordelor.lordelor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the app's tests: a local API server on 127.0.0.1 that the API address setting points
 * at, answering each request with the first registered body whose key its query contains, and
 * helpers to let the main looper, the fake clock and the network threads move on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected HttpServer server;
    protected String base;
    /** Query fragment (e.g. "action=listnews&sortid=33801") to JSON body; first match wins. */
    protected final Map<String, String> api = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Queries and image paths the server was asked for, in order. */
    protected final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What ended a thread other than the test's own, e.g. an AsyncTask's worker. */
    protected final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void recordCrashes() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopRecordingCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Destroys the screen while a tap's 400 ms pause runs, as a user leaving it does, and checks
     * that the tap's worker ends quietly.
     */
    protected void leaveDuringPause(ActivityController<?> screen) throws InterruptedException {
        screen.pause().stop().destroy();
        Thread.sleep(1000);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            requests.add(query != null ? query : path);
            byte[] body = null;
            if (path.startsWith("/img/")) {
                body = png.toByteArray();
            } else if (query != null) {
                synchronized (api) {
                    for (Map.Entry<String, String> entry : api.entrySet()) {
                        if (query.contains(entry.getKey())) {
                            body = entry.getValue().getBytes(StandardCharsets.UTF_8);
                            break;
                        }
                    }
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("lordelor.api.address", base + "/api.php?action=");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("lordelor.api.address");
    }

    /** URL of a small picture the local server serves. */
    protected String img(String name) {
        return base + "/img/" + name + ".png";
    }

    /**
     * Advances the fake clock in 16 ms frames for about the given real time, running the main
     * looper's due tasks; PtrFrameLayout's scroller never lets idle() return, so no idle() here.
     */
    protected static void pump(long millis) {
        ShadowLooper looper = shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds (true) or 10 s pass (false). */
    protected static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(20);
        }
        return true;
    }

    /** Waits for the next activity the given one starts (from any thread) and takes it. */
    protected static Intent nextStarted(Activity activity) {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Texts of the visible TextViews (buttons included) below the view, in tree order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text equal to the given one in a showing SnackBar (a window of its own), or null. */
    protected static TextView snackText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SnackBar && dialog.isShowing()) {
                TextView found = findText(dialog.getWindow().getDecorView(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible TextView below the view whose text equals the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
