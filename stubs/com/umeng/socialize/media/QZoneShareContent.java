// Stand-in for the share SDK's QZone share content (title, text, target link, image).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
