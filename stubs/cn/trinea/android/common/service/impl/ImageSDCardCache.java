// Stands in for cn.trinea.android.common.service.impl.ImageSDCardCache: images kept as files named
// by their URL's MD5 in <app cache dir>/image_cache, downloaded in the background when missing and
// decoded from their bytes on the main thread.
package cn.trinea.android.common.service.impl;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;

import cn.trinea.android.common.util.CacheManager;

public class ImageSDCardCache {
    /** The URL each view asked for last, so a late download never lands on a recycled view. */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    /** True with the image set when the file is kept; else false, and the image is set once downloaded. */
    public boolean get(String url, ImageView imageView) {
        wanted.put(imageView, url);
        File file = new File(getCacheFolder(), CacheManager.fileName(String.valueOf(url)));
        Bitmap kept = file.exists() ? decode(read(file)) : null;
        if (kept != null) {
            imageView.setImageBitmap(kept);
            return true;
        }
        CacheManager.inBackground(() -> {
            byte[] image = CacheManager.download(url);
            File part = File.createTempFile("download", ".part", file.getParentFile());
            Files.write(part.toPath(), image);
            part.renameTo(file);
            return image;
        }, image -> {
            Bitmap bitmap = decode(image);
            if (bitmap != null && url.equals(wanted.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        });
        return false;
    }

    /** Decodes from the bytes, not the file: decodeFile's native path needs java.io opened to
     * reflection; and on the main thread, where the first native decode must happen. */
    private static Bitmap decode(byte[] image) {
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes every kept image. */
    public void clear() {
        for (File file : new File(getCacheFolder()).listFiles()) {
            file.delete();
        }
    }

    /** The folder the images are kept in (made when missing). */
    public String getCacheFolder() {
        File folder = new File(ActivityThread.currentApplication().getCacheDir(), "image_cache");
        folder.mkdirs();
        return folder.getPath();
    }

    /** Each image is written to its file as soon as it arrives and found again by its URL's name, so
     * there is nothing left to save for a later start. */
    public void saveDataToDb(Context context, String tag) {
    }
}
