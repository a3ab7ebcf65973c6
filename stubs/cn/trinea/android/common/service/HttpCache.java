// Stands in for cn.trinea.android.common.service.HttpCache: a GET off the main thread whose answer
// is kept by URL in the app's cache folder and handed back (isInCache true) when the network fails.
package cn.trinea.android.common.service;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.trinea.android.common.entity.HttpResponse;
import cn.trinea.android.common.util.CacheManager;

public class HttpCache {
    private final File folder;

    public HttpCache(Context context) {
        folder = new File(context.getCacheDir(), "http_cache");
    }

    /** Calls onPreGet now, then onPostGet on the main thread with the answer, or null when none. */
    public void httpGet(String url, HttpCacheListener listener) {
        listener.onPreGet();
        File file = new File(folder, CacheManager.fileName(url));
        boolean[] inCache = {false};
        CacheManager.inBackground(() -> {
            byte[] body;
            try {
                body = CacheManager.download(url);
                folder.mkdirs();
                Files.write(file.toPath(), body);
            } catch (Exception e) {
                body = Files.readAllBytes(file.toPath());
                inCache[0] = true;
            }
            return new HttpResponse(new String(body, StandardCharsets.UTF_8));
        }, response -> listener.onPostGet(response, inCache[0]));
    }

    public static abstract class HttpCacheListener {
        protected void onPreGet() {
        }

        protected void onPostGet(HttpResponse httpResponse, boolean isInCache) {
        }
    }
}
