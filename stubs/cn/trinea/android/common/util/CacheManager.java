// Stands in for cn.trinea.android.common.util.CacheManager: hands out the one image cache, and holds
// the download, file-naming and threading pieces that HttpCache and ImageSDCardCache share.
package cn.trinea.android.common.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import cn.trinea.android.common.service.impl.ImageSDCardCache;

public class CacheManager {
    private static final ImageSDCardCache IMAGE_SD_CARD_CACHE = new ImageSDCardCache();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ImageSDCardCache getImageSDCardCache() {
        return IMAGE_SD_CARD_CACHE;
    }

    /** Runs work off the main thread, then hands its answer (null when it threw) to onMain on the main thread. */
    public static <T> void inBackground(Callable<T> work, Consumer<T> onMain) {
        EXECUTOR.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                result = null;
            }
            final T answer = result;
            new Handler(Looper.getMainLooper()).post(() -> onMain.accept(answer));
        });
    }

    /** GETs url; a status of 400 or more throws like a failed connection. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** The file name a URL is kept under: the hex MD5 of the URL. */
    public static String fileName(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
