// Stand-in for the share SDK's media type: anything that setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
