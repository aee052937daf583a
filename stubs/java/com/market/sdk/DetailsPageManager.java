// Stand-in for the market SDK (com.market.sdk), which can't be had here: opens store pages in the
// store app (a host outside this project) with an ACTION_VIEW intent.
package com.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.market.sdk.utils.AppGlobal;

public class DetailsPageManager {

    public interface OpenMarketCallback {
        void onMarketOpened(boolean success);
    }

    private static final DetailsPageManager INSTANCE = new DetailsPageManager();

    public static DetailsPageManager getInstance() {
        return INSTANCE;
    }

    /** Starts the request's link; false when nothing handles it. */
    public boolean openMarket(DetailPageRequest request) {
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppGlobal.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Runs openMarket on a worker thread; the callback gets the result on the main thread. */
    public void openMarketAsync(final DetailPageRequest request, final OpenMarketCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = openMarket(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMarketOpened(success);
                    }
                });
            }
        }).start();
    }
}
