// Stand-in for the share SDK's QQ share content (title, text, target link, image).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
