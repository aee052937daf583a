// Stand-in for the market SDK (com.market.sdk), which can't be had here: gets update check results.
package com.market.sdk;

public interface XiaomiUpdateListener {
    /** updateStatus: 0 new version, 1 none, 2 no wifi, 3 no network, 4 failed, 5 no local apk info. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
