// Stand-in for the update SDK's UmengUpdateAgent: there is no update server here, so the published
// version is read from the JSON file that the system property umeng.update.file names
// ({"versionCode", "versionName", "updateLog"}) and compared with the app's own versionCode; no
// setting or no readable file means no update. The dialogs are plain AlertDialogs.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class UmengUpdateAgent {
    public static final int UPDATE_YES = 0;
    public static final int UPDATE_NO = 1;
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** The published version when it is newer than the installed one, else null. */
    private static UpdateResponse check(Context context) {
        String file = System.getProperty("umeng.update.file");
        if (file == null) {
            return null;
        }
        try {
            JSONObject published = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (published.getInt("versionCode") <= installed) {
                return null;
            }
            UpdateResponse response = new UpdateResponse();
            response.version = published.getString("versionName");
            response.updateLog = published.optString("updateLog");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks and tells the listener, on the main thread, whether there is an update. */
    public static void update(Context context) {
        final UmengUpdateListener l = listener;
        if (l == null) {
            return;
        }
        final UpdateResponse response = check(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(response != null ? UPDATE_YES : UPDATE_NO, response);
            }
        });
    }

    /** Checks now and always shows the result: the update dialog, or that the app is up to date. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = check(context);
        if (response != null) {
            showUpdateDialog(context, response);
            return;
        }
        new AlertDialog.Builder(context).setTitle("检查更新").setMessage("已是最新版本")
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
