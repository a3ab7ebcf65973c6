// Stands in for com.gc.materialdesign.widgets.SnackBar: a bar with a message and a button laid over
// the bottom of the activity's content; the button runs its listener and closes the bar.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {
    private final Activity activity;
    private final LinearLayout bar;
    private final Button button;
    private int dismissTimer = 3500;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        this.activity = activity;
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF333333);
        bar.setClickable(true);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(24, 24, 24, 24);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button = new Button(activity);
        button.setText(buttonText);
        button.setVisibility(buttonText.isEmpty() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            onClickListener.onClick(v);
            dismiss();
        });
        bar.addView(button);
    }

    public void setColorButton(int color) {
        button.setBackgroundColor(color);
    }

    /** How long (ms) the bar stays when its button is not pressed; 3500 when never set. */
    public void setDismissTimer(int time) {
        dismissTimer = time;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(this::dismiss, dismissTimer);
    }

    private void dismiss() {
        if (bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
