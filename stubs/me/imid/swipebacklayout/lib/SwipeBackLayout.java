// Stands in for me.imid.swipebacklayout.lib.SwipeBackLayout: holds the activity's window content;
// a drag that starts at a tracked edge slides the content along, and released past a third of the
// width it finishes the activity (short of that it springs back).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private final int touchSlop;
    private final int edgeSize;
    private int edgeFlags;
    private boolean enableGesture = true;
    private boolean tracking;
    private boolean dragging;
    private float startX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        // The content jumps off screen at once and the activity finishes with no slide animation,
        // unlike the library, which animates the content out before finishing.
        content().setTranslationX(getWidth());
        activity.finish();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return tracking;
    }

    private void track(MotionEvent event) {
        float dx = event.getX() - startX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                // Only the left edge can start a swipe in this stub; the library also tracks right
                // and bottom edges.
                tracking = enableGesture && (edgeFlags & EDGE_LEFT) != 0 && startX < edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= tracking && dx > touchSlop;
                if (dragging) {
                    content().setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                    scrollToFinishActivity();
                } else if (dragging) {
                    content().setTranslationX(0);
                }
                dragging = false;
                break;
        }
    }

    private View content() {
        return getChildAt(0);
    }
}
