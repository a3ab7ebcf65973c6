// Stands in for com.gc.materialdesign.widgets.SnackBar: a bar with a message and a button in a window
// of its own at the bottom of the screen, above the activity and its popups, that neither takes the
// keys nor blocks touches beside it; the button runs its listener and closes the bar.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar extends Dialog {
    private final LinearLayout bar;
    private final Button button;
    private int dismissTimer = 3500;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF333333);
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
        setContentView(bar);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setColorButton(int color) {
        button.setBackgroundColor(color);
    }

    /** How long (ms) the bar stays when its button is not pressed; 3500 when never set. */
    public void setDismissTimer(int time) {
        dismissTimer = time;
    }

    @Override
    public void show() {
        super.show();
        bar.postDelayed(this::dismiss, dismissTimer);
    }
}
