package com.xiaomi.market.sdk.test.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Test helpers for driving the screens. */
class Screens {

    /** Clicks the one view that shows the given text. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, views.size());
        views.get(0).performClick();
    }

    /** Runs the main looper until the value that a worker thread brings about is there. */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
