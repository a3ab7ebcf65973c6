// Stand-in for the update SDK's UmengUpdateAgent: there is no update server here, so a check
// always tells the listener "no update"; the dialogs are plain AlertDialogs.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final int UPDATE_YES = 0;
    public static final int UPDATE_NO = 1;
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Tells the listener, on the main thread, that there is no update. */
    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(UPDATE_NO, null);
            }
        });
    }

    /** Checks now and always shows the result, which here is that no update is available. */
    public static void forceUpdate(Context context) {
        update(context);
        new AlertDialog.Builder(context).setTitle("检查更新").setMessage("已是最新版本")
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
