// Stand-in for the share SDK's QQ sign-on handler (a plain holder of the app id and key).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    private final String appId;
    private final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5651);
        this.appId = appId;
        this.appKey = appKey;
    }
}
