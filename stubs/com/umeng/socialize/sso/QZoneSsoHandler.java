// Stand-in for the share SDK's QQ zone sign-on handler (a plain holder of the app id and key).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5652);
        this.appId = appId;
        this.appKey = appKey;
    }
}
