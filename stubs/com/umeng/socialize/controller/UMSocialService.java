// Stand-in for the share SDK's UMSocialService: keeps the share text and media and hands them
// to Android's share chooser (ACTION_SEND) instead of the SDK's own platform panel.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
    /** Extra keys of the shared link and image URL in the share intent. */
    public static final String EXTRA_TARGET_URL = "com.umeng.socialize.extra.TARGET_URL";
    public static final String EXTRA_IMAGE_URL = "com.umeng.socialize.extra.IMAGE_URL";
    /** The sign-on handlers are registered once for the whole process. */
    public static final Config CONFIG = new Config();

    private String shareContent;
    private UMImage shareImage;
    private BaseShareContent platformContent;

    UMSocialService() {
    }

    public Config getConfig() {
        return CONFIG;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /** Keeps the last image and the last platform content set. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof UMImage) {
            shareImage = (UMImage) media;
        } else {
            platformContent = (BaseShareContent) media;
        }
    }

    /**
     * Starts a chooser for a text/plain ACTION_SEND with the share text, the title of the kept
     * platform content as subject, and its link and image URL (also added to the text).
     */
    public void openShare(Activity activity, boolean forceLogin) {
        String title = null, link = null;
        UMImage image = shareImage;
        if (platformContent != null) {
            title = platformContent.getTitle();
            link = platformContent.getTargetUrl();
            if (platformContent.getShareImage() != null) {
                image = platformContent.getShareImage();
            }
        }
        String imageUrl = image == null ? null : image.getImageUrl();
        StringBuilder text = new StringBuilder(shareContent == null ? "" : shareContent);
        for (String s : new String[] {link, imageUrl}) {
            if (s != null && !s.isEmpty() && text.indexOf(s) < 0) {
                text.append(text.length() == 0 ? "" : "\n").append(s);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(EXTRA_TARGET_URL, link);
        send.putExtra(EXTRA_IMAGE_URL, imageUrl);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }

    /** Holds the sign-on handlers by request code. */
    public static class Config {
        private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

        public synchronized void setSsoHandler(UMSsoHandler handler) {
            handlers.put(handler.getRequestCode(), handler);
        }

        public synchronized UMSsoHandler getSsoHandler(int requestCode) {
            return handlers.get(requestCode);
        }
    }
}
