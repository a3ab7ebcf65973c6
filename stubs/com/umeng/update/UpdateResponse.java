// Stand-in for the update SDK's UpdateResponse: the version and change log of an available update.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
