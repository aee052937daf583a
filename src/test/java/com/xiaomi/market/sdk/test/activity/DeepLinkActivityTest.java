/*
 * Checks DeepLinkActivity's buttons, which open store links from a worker thread, so each click is
 * followed by polling the main looper until the started intent appears. The hand-built link from
 * the no_sdk button is the reference that the SDK paths must match.
 */
package com.xiaomi.market.sdk.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.market.sdk.utils.AppGlobal;
import com.xiaomi.market.sdk.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {
    private DeepLinkActivity activity;

    @Before
    public void launch() {
        AppGlobal.setContext(null); // the SDK keeps the context of the test before
        activity = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
    }

    /** Clicks, then waits for the intent that a worker thread starts. */
    private Intent clickAndAwait(int button) throws Exception {
        activity.findViewById(button).performClick();
        // getNextStartedActivity stays null until the worker has started the intent; await idles
        // the main looper and retries every 10 ms, up to 1000 times.
        return Screens.await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rawLinkAndSdkCompatOpenTheSameLink() throws Exception {
        Intent raw = clickAndAwait(R.id.no_sdk);
        assertEquals(Intent.ACTION_VIEW, raw.getAction());
        assertEquals("details/detailmini", raw.getData().getHost() + raw.getData().getPath());

        Intent sdk = clickAndAwait(R.id.sdk_compat);
        assertEquals(raw.getData(), sdk.getData());
        assertEquals(Intent.ACTION_VIEW, sdk.getAction());
        // NEW_TASK is needed because the SDK starts the link from the stored application context,
        // not from an activity.
        assertTrue((sdk.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void requestBuilderOpensEachPageTypeAndReportsTrue() throws Exception {
        Uri raw = clickAndAwait(R.id.no_sdk).getData();
        Object[][] buttons = {{R.id.card, "details/detailcard"}, {R.id.minicard, "details/detailmini"}, {R.id.details, "details"}};
        for (Object[] button : buttons) {
            Uri link = clickAndAwait((Integer) button[0]).getData();
            assertEquals(button[1], link.getHost() + link.getPath());
            // Every listed parameter, nonce included, must equal the raw link's, so all three
            // pages share one signed set of values.
            for (String name : new String[] {"ref", "id", "ext_passback", "startDownload", "appClientId", "appSignature", "nonce", "launchWhenInstalled"}) {
                assertEquals(name, raw.getQueryParameter(name), link.getQueryParameter(name));
            }
            // getQueryParameter decodes the value, so this compares the text as it was before
            // encoding.
            assertEquals("mttbrowser://url=qb://home", link.getQueryParameter("backUrl"));
        }
        // The open results come back through the main looper; this waits until exactly three TEST
        // entries exist, one per request-builder button.
        Screens.await(() -> ShadowLog.getLogsForTag("TEST").size() == 3 ? true : null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEST")) {
            assertEquals("true", item.msg);
        }
    }
}
