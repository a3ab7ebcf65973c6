// Stands in for org.askerov.dynamicgrid.DynamicGridView: a GridView whose edit mode lets a finger
// carry a cell (the long-pressed one, or the one touched) to the cell under it, in the adapter's
// order; lifting the finger reports the drop.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {
    private boolean editMode;
    private int held = INVALID_POSITION;
    private OnDropListener onDropListener;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    /** Edit mode with the cell at position already held (the finger is still down on it). */
    public void startEditMode(int position) {
        editMode = true;
        held = position;
    }

    public void stopEditMode() {
        editMode = false;
        held = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    /** In edit mode every touch goes to the drag; the cells and item clicks get none. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.dispatchTouchEvent(event);
        }
        int under = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                held = under;
                break;
            case MotionEvent.ACTION_MOVE:
                if (held != INVALID_POSITION && under != INVALID_POSITION && under != held) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(held, under);
                    held = under;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (held != INVALID_POSITION) {
                    held = INVALID_POSITION;
                    if (onDropListener != null) {
                        onDropListener.onActionDrop();
                    }
                }
                break;
        }
        return true;
    }

    public interface OnDropListener {
        void onActionDrop();
    }
}
