// Stand-in for the market SDK (com.market.sdk), which can't be had here: the SDK's debug log.
package com.market.sdk.utils;

public class Log {
    /** Set by XiaomiUpdateAgent.enableDebug. */
    public static boolean sDebug;

    public static void d(String tag, String msg) {
        if (sDebug) {
            android.util.Log.d(tag, msg);
        }
    }
}
