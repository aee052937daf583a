/*
 * Drives AutoDownloadActivity under Robolectric and checks the store links its buttons start. Each
 * click is read back as the next started ACTION_VIEW intent. Its query parameters are then
 * compared with expected values and with a signature recomputed from the link's own nonce and the
 * app's string resources.
 */
package com.xiaomi.market.sdk.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import com.market.sdk.silentupdate.SigGenerator;
import com.xiaomi.market.sdk.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoDownloadActivityTest {
    private AutoDownloadActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AutoDownloadActivity.class).setup().get();
    }

    private Uri clickLink(int button) {
        activity.findViewById(button).performClick();
        // Takes the intent off the shadow's queue, so each click is read once; if the click
        // started nothing, this is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private void assertSignedFor(Uri link, String packageName) throws Exception {
        assertEquals("true", link.getQueryParameter("startDownload"));
        // The signature is recomputed from the same nonce, AppID, package, ref and AppKey, so a
        // match proves appSignature covers exactly those values.
        assertEquals(SigGenerator.getSignatureString(link.getQueryParameter("nonce"), activity.getString(R.string.AppID),
                packageName, activity.getString(R.string.ref), activity.getString(R.string.AppKey)),
                link.getQueryParameter("appSignature"));
    }

    @Test
    public void eachButtonStartsItsSignedLink() throws Exception {
        ((EditText) activity.findViewById(R.id.pkgName)).setText("com.example.demo");
        ((Switch) activity.findViewById(R.id.useCache)).setChecked(true);
        // Each row holds the button id, the expected host plus path, and the expected
        // overlayStyle; null means the parameter is absent, since getQueryParameter returns null
        // then.
        Object[][] buttons = {{R.id.floatcard, "details/detailfloat", null}, {R.id.card_mini, "details/detailmini", "super"},
                {R.id.detail_page, "details", null}, {R.id.card_detail, "details/detailcard", null},
                {R.id.card_normal, "details/detailmini", "normal"}};
        for (Object[] button : buttons) {
            Uri link = clickLink((Integer) button[0]);
            assertEquals("mimarket", link.getScheme());
            assertEquals(button[1], link.getHost() + link.getPath());
            assertEquals(button[2], link.getQueryParameter("overlayStyle"));
            assertEquals("com.example.demo", link.getQueryParameter("id"));
            assertEquals("true", link.getQueryParameter("ext_useCache"));
            // The id follows the typed text, but the signature is expected over
            // com.ss.android.article.video, so typing alone does not re-sign the link.
            assertSignedFor(link, "com.ss.android.article.video");
        }
    }

    @Test
    public void pickingAnAppFillsTheIdAndSignsWithAFreshNonce() throws Exception {
        String oldNonce = clickLink(R.id.card_mini).getQueryParameter("nonce");
        activity.findViewById(R.id.generate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry; the next line assumes the dialog lists R.array.app_list in the
        // same order.
        shadowOf(dialog.getListView()).performItemClick(1);

        String picked = activity.getResources().getStringArray(R.array.app_list)[1];
        assertEquals(picked, ((EditText) activity.findViewById(R.id.pkgName)).getText().toString());
        Uri link = clickLink(R.id.card_mini);
        // Picking must produce a new nonce, and the re-signed link must cover the picked package.
        assertNotEquals(oldNonce, link.getQueryParameter("nonce"));
        assertSignedFor(link, picked);
    }
}
