// Stand-in for the share SDK's WeChat handler (a plain holder of the app id); the Moments one
// is kept under its own request code.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private boolean toCircle;

    public UMWXHandler(Activity activity, String appId) {
        super(5653);
        this.appId = appId;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 5654 : super.getRequestCode();
    }
}
