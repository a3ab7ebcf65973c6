// Stand-in for the share SDK's single-sign-on handler: a plain holder registered under its
// request code, so onActivityResult can find it again (there is no sign-in server here).
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.controller.UMSocialService;

public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Registers this handler in the share config under its request code. */
    public void addToSocialSDK() {
        UMSocialService.CONFIG.setSsoHandler(this);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.d("UMSsoHandler", getClass().getSimpleName() + " result " + resultCode
                + " for request " + requestCode);
    }
}
