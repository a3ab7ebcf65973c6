// Stand-in for the share SDK's Weibo sign-on handler (a plain holder).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}
