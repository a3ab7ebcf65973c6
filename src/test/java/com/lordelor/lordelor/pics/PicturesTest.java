/*
 * Exercises picture sets: the list behind the second navigation button, which pages with start and
 * limit=20 queries; the gallery screen with its pager, seek bar and "current/total" label; sharing
 * from the gallery; and double-tap zoom on the zoom screen. sets and gallery build the answers
 * with JSONObject, so every field follows from its index and the asserts can predict it. The first
 * test follows one set from the list into its gallery, then to zoom and share. The other two check
 * the label against both controls and the zoom matrix on their own screens.
 */
package com.lordelor.lordelor.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordelor.lordelor.AppTestCase;
import com.lordelor.lordelor.MainActivityWithNavigationBar;
import com.lordelor.lordelor.R;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Picture sets, their gallery and the zoom screen. */
public class PicturesTest extends AppTestCase {

    /**
     * Set i gets the title 组图i, the count label i+"图", articleid "90"+i and a link ending in /p/i;
     * sets(0, 2) gives 组图0 and 组图1 with articleids 900 and 901.
     */
    private String sets(int from, int count) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = from; i < from + count; i++) {
            rows.put(new JSONObject().put("titleshort", "组图" + i).put("pics_count", i + "图")
                    .put("imginfo", new JSONObject().put("middlepic", img("s" + i)))
                    .put("articleid", "90" + i).put("articlelink", "http://m.example/p/" + i));
        }
        return new JSONObject().put("results", rows).toString();
    }

    /**
     * Pictures are numbered from 1 with the description 第i张; content is the intro page's HTML, and
     * zero pictures gives an empty array.
     */
    private String gallery(int pictures) throws Exception {
        JSONArray pics = new JSONArray();
        for (int i = 1; i <= pictures; i++) {
            pics.put(new JSONObject().put("description", "第" + i + "张").put("middle_img_url", img("p" + i)));
        }
        return new JSONObject().put("picsdetail", new JSONObject().put("title", "组图全名")
                .put("content", "<p>导语</p>").put("pics", pics)).toString();
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_pics_details_count)).getText().toString();
    }

    @Test
    public void picturesSlotPagesSetsAndOpensGallery() throws Exception {
        api.put("action=listpics&sortid=33832&start=0&limit=20", sets(0, 2));
        // The second page starts at 2 because the first answer held two sets.
        api.put("action=listpics&sortid=33832&start=2&limit=20", sets(2, 1));
        ActivityController<MainActivityWithNavigationBar> screen = Robolectric.buildActivity(MainActivityWithNavigationBar.class).setup();
        MainActivityWithNavigationBar main = screen.get();
        // The second navigation button puts the pictures list into fragment_main.
        main.findViewById(R.id.btn_navigation_bar_2).performClick();
        pump(100);
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main)
                .getView().findViewById(R.id.listview_general_content);
        // "1图" is the count label of set 1, the last set on the first page.
        assertTrue(waitUntil(() -> texts(list).contains("1图")));
        // The adapter holds one row beyond the two sets.
        assertEquals(2, list.getAdapter().getCount() - 1);

        list.setSelection(2);
        pump(50);
        // Scrolling to the end and reporting an idle scroll state through the registered listener
        // is what asks for the next page, which must bring the adapter to four rows with 组图2.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4 && texts(list).contains("组图2")));
        row(list, "组图1").performClick();
        Intent intent = nextStarted(main);
        assertEquals(PicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("901", intent.getStringExtra("articleid"));
        assertEquals("组图1", intent.getStringExtra("title"));

        api.put("action=showpics&articleid=901", gallery(2));
        PicDetailsActivity activity = Robolectric.buildActivity(PicDetailsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_pics_details);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_pic_details);
        assertTrue(waitUntil(() -> pager.getAdapter() != null));
        // Three pages: the intro page plus the two pictures; the label starts at 1/3.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", count(activity));
        pager.setCurrentItem(1);
        pump(50);
        // Moving the pager moves the seek bar and the label with it.
        assertEquals(1, seekBar.getProgress());
        assertEquals("2/3", count(activity));
        // page throws when no page holds the intro HTML, so the call itself is the check.
        page(pager, "<p>导语</p>"); // the intro page

        // Tapping a picture opens the zoom screen with that picture's address.
        page(pager, "第1张").findViewById(R.id.img_pics_detail).performClick();
        Intent zoom = nextStarted(activity);
        assertEquals(PicViewZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(img("p1"), zoom.getStringExtra("picture_view_url"));

        shadowOf(activity).clickMenuItem(R.id.menu_titlebar_share);
        // The started intent carries the send intent in EXTRA_INTENT. Its subject comes from the
        // gallery title, while its link and image come from set 1's articlelink and thumbnail.
        Intent send = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("组图全名", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://m.example/p/1", send.getStringExtra(UMSocialService.EXTRA_TARGET_URL));
        assertEquals(img("s1"), send.getStringExtra(UMSocialService.EXTRA_IMAGE_URL));

        // Taps a row and then leaves the main screen while it is paused.
        row(list, "组图1").performClick();
        leaveDuringPause(screen);
    }

    /**
     * Searches only the rows on screen and throws when none shows the text.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The gallery page whose text holds the given HTML. */
    private static View page(ViewPager pager, String html) {
        // Only attached pages are the pager's children; with three pages and the current one at 1,
        // all three are attached. Each page is matched by the data last loaded into its WebView.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView text = (WebView) pager.getChildAt(i).findViewById(R.id.text_picts_detail);
            if (shadowOf(text).getLastLoadDataWithBaseURL().data.contains(html)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page with " + html);
    }

    @Test
    public void countLabelFollowsSeekBarAndPager() throws Exception {
        // Four pictures make five pages; zero pictures leaves the intro page alone.
        api.put("action=showpics&articleid=5", gallery(4));
        api.put("action=showpics&articleid=6", gallery(0));
        Intent intent = new Intent().putExtra("articleid", "5");
        PicDetailsActivity activity = Robolectric.buildActivity(PicDetailsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_pics_details);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_pic_details);
        assertTrue(waitUntil(() -> count(activity).equals("1/5")));
        // The seek bar's maximum is 4, the last page index.
        assertEquals(4, seekBar.getMax());

        // A drag to the end of the bar shows the last picture.
        float y = seekBar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x = 1, a move to the full width and up push the progress to its maximum of 4, so
        // the pager shows item 4 and the label reads 5/5.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seekBar.getWidth(), y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, seekBar.getWidth(), y, 0));
        pump(50);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("5/5", count(activity));
        // Setting the pager to 2 sets progress 2 and the label 3/5.
        pager.setCurrentItem(2);
        pump(50);
        assertEquals(2, seekBar.getProgress());
        assertEquals("3/5", count(activity));

        // A set without pictures is the intro page alone.
        PicDetailsActivity empty = Robolectric.buildActivity(PicDetailsActivity.class,
                new Intent().putExtra("articleid", "6")).setup().get();
        assertTrue(waitUntil(() -> count(empty).equals("1/1")));
    }

    @Test
    public void zoomShowsPictureAndDoubleTapZooms() {
        Intent intent = new Intent().putExtra("picture_view_url", img("z"));
        PicViewZoomActivity activity = Robolectric.buildActivity(PicViewZoomActivity.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(waitUntil(() -> image.getDrawable() != null));
        // The zoom screen fetches the address given in the intent extra.
        assertTrue(requests.contains("/img/z.png"));

        float[] fitted = new float[9];
        image.getImageMatrix().getValues(fitted);
        // A nonzero fitted scale makes the doubling check below meaningful.
        assertNotEquals(0, fitted[Matrix.MSCALE_X], 0.001);
        doubleTap(image);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        // The first double tap switches to a MATRIX scale of exactly twice the fitted scale, and
        // the second returns to FIT_CENTER.
        assertEquals(2 * fitted[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.001);
        doubleTap(image);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Four events at (40, 40), 100 ms apart: the second down comes 100 ms after the first up,
        // which is short enough to count as a double tap.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 40, 40, 0));
        }
    }
}
