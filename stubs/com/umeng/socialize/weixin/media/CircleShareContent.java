// Stand-in for the share SDK's WeChat Moments share content (title, text, target link, image).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
