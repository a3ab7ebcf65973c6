/*
 * Opens NewsDetailsActivity on a stubbed article whose link is LINK and runs two checks. The share
 * menu item must start a chooser whose send intent carries the title, the link and the thumb
 * image. A horizontal swipe must finish the screen only when it starts at the left edge and
 * travels far enough. openArticle() waits for the article title to appear before either test acts.
 */
package com.lordelor.lordelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lordelor.lordelor.news.NewsDetailsActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sharing an article and closing a screen by a swipe from the left edge. */
public class ShareSwipeTest extends AppTestCase {

    /**
     * Used both as the articlelink in the stub and in the share assertions.
     */
    private static final String LINK = "http://m.example.org/a/7.html";

    private NewsDetailsActivity openArticle() {
        api.put("action=article&articleid=7", "{\"articledetail\":{\"title\":\"南宁地铁五号线开通\","
                + "\"source\":\"广西日报\",\"humantime\":\"2015-06-28 09:30\",\"content\":\"<p>今日开通。</p>\","
                + "\"videoid\":\"0\",\"articlelink\":\"" + LINK + "\"}}");
        // The thumb extra is what the share intent later carries as its image URL.
        Intent intent = new Intent().putExtra("title", "地铁").putExtra("articleid", "7")
                .putExtra("thumb", img("metro"));
        NewsDetailsActivity activity =
                Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(waitUntil(() -> findText(content, "南宁地铁五号线开通") != null));
        return activity;
    }

    @Test
    public void shareMenuHandsTitleLinkAndImageToTheChooser() {
        NewsDetailsActivity activity = openArticle();
        shadowOf(activity).clickMenuItem(R.id.menu_titlebar_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("南宁地铁五号线开通", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LINK, send.getStringExtra(UMSocialService.EXTRA_TARGET_URL));
        assertEquals(img("metro"), send.getStringExtra(UMSocialService.EXTRA_IMAGE_URL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
    }

    private static void swipe(View decor, float fromX, float toX) {
        // All events share the down time t; the moves are 16 ms apart and the up event comes at t
        // + 100.
        long t = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five even steps; for example, a swipe from 2 to 102 gives x = 22, 42, 62, 82, 102.
            float x = fromX + (toX - fromX) * i / 5;
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void swipeFromLeftEdgeClosesTheScreen() {
        NewsDetailsActivity activity = openArticle();
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        assertTrue(width > 0);

        // A swipe from the middle to the right edge does not close the screen, and neither does
        // one from the edge that covers only a fifth of the width.
        swipe(decor, width / 2f, width - 1);
        assertFalse(activity.isFinishing());
        swipe(decor, 2, width / 5f);
        assertFalse(activity.isFinishing());
        // Starting at x = 2 and covering 60% of the width does finish the screen.
        swipe(decor, 2, width * 0.6f);
        assertTrue(activity.isFinishing());
    }
}
