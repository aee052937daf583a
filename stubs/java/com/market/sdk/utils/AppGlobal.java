// Stand-in for the market SDK (com.market.sdk), which can't be had here: the SDK's application context.
package com.market.sdk.utils;

import android.content.Context;

public class AppGlobal {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    /** The context that was set, else the running application. */
    public static Context getContext() {
        if (sContext == null) {
            try {
                sContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return sContext;
    }
}
