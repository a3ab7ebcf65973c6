// Stand-in for the update SDK's listener: told the result of an update check
// (event 0 = an update, 1 = no update).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int event, UpdateResponse updateInfo);
}
