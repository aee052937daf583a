// Stand-in for the market SDK (com.market.sdk), which can't be had here: hands float card links to
// the store app.
package com.market.sdk;

import android.content.Context;

import com.market.sdk.utils.AppGlobal;

public class FloatCardManager {
    private static final FloatCardManager INSTANCE = new FloatCardManager();

    public static FloatCardManager get(Context context) {
        AppGlobal.setContext(context.getApplicationContext());
        return INSTANCE;
    }

    /** Starts the float card link as it is; false when nothing handles it. */
    public boolean downloadByFloat(String link) {
        return DetailsPageManager.getInstance().openMarket(new DetailPageRequest(link));
    }
}
