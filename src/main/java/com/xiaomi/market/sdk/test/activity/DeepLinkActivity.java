/*
 * Opens the app store's detail page for one fixed target package in four ways. onCreate makes one
 * nonce and a signature over it, then wires the buttons. The card, minicard and details buttons
 * share onClick, which builds a typed DetailPageRequest and opens it asynchronously. Two other
 * buttons send a hand-built mimarket URI, one as a plain ACTION_VIEW intent and one through the
 * SDK on a background thread. All four paths read the same nonce, sig and ref fields, so one
 * signature is reused for the life of the activity instance.
 */
package com.xiaomi.market.sdk.test.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.market.sdk.DetailPageRequest;
import com.market.sdk.DetailsPageManager;
import com.market.sdk.silentupdate.SigGenerator;
import com.xiaomi.market.sdk.test.R;

public class DeepLinkActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate; the signature is computed over it, so it must be sent unchanged
     * alongside sig.
     */
    private String nonce;
    /**
     * Stays null if signing throws in onCreate.
     */
    private String sig;
    private String ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        findViewById(R.id.card).setOnClickListener(this);
        findViewById(R.id.minicard).setOnClickListener(this);
        findViewById(R.id.details).setOnClickListener(this);

        // The nonce is made before signing because getSignatureString takes it as an input.
        nonce = SigGenerator.generateNonce();
        ref = getResources().getString(R.string.ref);
        try {
            // Signs the nonce, the app id resource, the target package and ref with the app key
            // resource. The package here must match the id sent in the links and requests, or the
            // signature covers a different app.
            sig = SigGenerator.getSignatureString(nonce,
                    getResources().getString(R.string.AppID),
                    "com.ss.android.article.video",ref,
                    getResources().getString(R.string.AppKey));
        } catch (Exception e) {
            // A signing failure is only printed; the buttons are still wired and remain usable.
            e.printStackTrace();
        }

        findViewById(R.id.no_sdk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The query carries startDownload and launchWhenInstalled flags plus the same app
                // id, signature, nonce and ref used for signing. Values are concatenated as they
                // are, without URI encoding.
                intent.setData(Uri.parse("mimarket://details/detailmini?startDownload=true&id=com.ss.android.article.video&appClientId="
                        + getResources().getString(R.string.AppID)
                        + "&appSignature=" + sig
                        + "&nonce=" + nonce
                        + "&ref=" + ref
                        + "&ext_passback=" + "hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P"
                        + "&launchWhenInstalled=true"));
                startActivity(intent);
            }
        });
        findViewById(R.id.sdk_compat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same URI as the no_sdk button, but handed to the SDK instead of sent as a plain
                // intent.
                final DetailPageRequest request = new DetailPageRequest("mimarket://details/detailmini?startDownload=true&id=com.ss.android.article.video&appClientId="
                        + getResources().getString(R.string.AppID)
                        + "&appSignature=" + sig
                        + "&nonce=" + nonce
                        + "&ref=" + ref
                        + "&ext_passback=" + "hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P"
                        + "&launchWhenInstalled=true");
                // openMarket is the blocking form, so it runs on a new thread instead of the UI
                // thread, and its result is not observed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DetailsPageManager.getInstance().openMarket(request);
                    }
                }).start();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only card, details and minicard register this listener, so the default branch is not
        // reached from the views shown here.
        DetailPageRequest request = null;
        switch (v.getId()) {
            case R.id.card:
                request = new DetailPageRequest(DetailPageRequest.PageType.CARD);
                break;
            case R.id.details:
                request = new DetailPageRequest(DetailPageRequest.PageType.DETAILS);
                break;
            case R.id.minicard:
                request = new DetailPageRequest(DetailPageRequest.PageType.CARD_MINI);
                break;
            default:
                throw new RuntimeException("unknown click");
        }
        // The setters and the async open share one try, so an exception from any of them is only
        // printed and the page is not opened.
        try {
            request.setRef(ref);
            request.setPackageName("com.ss.android.article.video");
            request.appendParam("ext_passback", "hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P");
            // Passes the same app id, sig and nonce as the signing call in onCreate, so the two
            // must stay in step.
            request.enableAutoDownload(getResources().getString(R.string.AppID),sig,nonce, true);
            request.setBackUrl("mttbrowser://url=qb://home");
            // Unlike the sdk_compat button, this uses the asynchronous call, and its success flag
            // is only logged.
            DetailsPageManager.getInstance().openMarketAsync(request, new DetailsPageManager.OpenMarketCallback() {

                @Override
                public void onMarketOpened(boolean success) {
                    Log.d("TEST",String.valueOf(success));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
