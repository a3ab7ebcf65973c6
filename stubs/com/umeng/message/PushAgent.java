// Stand-in for the push SDK's PushAgent: one per process, it only keeps whether push is enabled
// (there is no push server here).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
        Log.d("PushAgent", "app start, push " + (enabled ? "enabled" : "disabled"));
    }
}
