// Stands in for com.gc.materialdesign.views.Switch (used in XML): a check box whose click toggles it
// and reports the new state to its OnCheckListener; setChecked from code reports nothing.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Switch extends CheckBox {
    private OnCheckListener onCheckListener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public boolean isCheck() {
        return isChecked();
    }

    @Override
    public void toggle() {
        super.toggle();
        if (onCheckListener != null) {
            onCheckListener.onCheck(isChecked());
        }
    }

    public interface OnCheckListener {
        void onCheck(boolean check);
    }
}
