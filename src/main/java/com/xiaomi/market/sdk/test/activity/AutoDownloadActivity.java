/*
 * Builds signed market deep links that ask the store to download a package, and opens them in one
 * of five presentations. The floating card goes through FloatCardManager; the mini, super-style
 * mini, full detail and card pages go through ACTION_VIEW intents. onCreate makes a nonce, reads
 * the ref string and signs them with the app ID and key, keeping the result in fields that every
 * click handler reads at click time. A picker dialog replaces the package name, nonce and
 * signature together, so later clicks send the new set. Each link also carries the typed package
 * id and the state of the cache switch.
 */
package com.xiaomi.market.sdk.test.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.market.sdk.FloatCardManager;
import com.market.sdk.silentupdate.SigGenerator;
import com.xiaomi.market.sdk.test.R;

public class AutoDownloadActivity extends AppCompatActivity {

    /**
     * Signature over nonce, app ID, package name, ref and app key. It stays null if the first
     * signing throws, and it then concatenates into the links as the text "null".
     */
    private String sig;
    /**
     * Kept in step with sig: each place that makes a new nonce signs again with it right after.
     */
    private String nonce;
    /**
     * Read once from resources in onCreate and reused in every signature and every link.
     */
    private String ref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_download_activity);
        final EditText editText = findViewById(R.id.pkgName);
        final Switch useCache = findViewById(R.id.useCache);
        // The nonce must exist before signing, since getSignatureString takes it as an input.
        nonce = SigGenerator.generateNonce();
        ref = getResources().getString(R.string.ref);
        try {
            // Until an app is picked in the dialog, the signature covers this fixed package name,
            // whatever is typed in the id field.
            sig = SigGenerator.getSignatureString(nonce, getResources().getString(R.string.AppID), "com.ss.android.article.video", ref, getResources().getString(R.string.AppKey));
        } catch (Exception e) {
            // A failure is only logged; sig keeps its old value and the buttons still build links.
            e.printStackTrace();
        }
        // Handlers read sig, nonce and ref from the fields at click time rather than capturing
        // them, so a new pick in the dialog applies to later clicks.
        findViewById(R.id.floatcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other buttons, this passes the link string to FloatCardManager with
                // the application context instead of starting an activity. The id and the cache
                // flag come from the views at click time.
                FloatCardManager.get(getApplication()).downloadByFloat("mimarket://details/detailfloat?" +
                        "startDownload=true" +
                        "&appClientId=" + getResources().getString(R.string.AppID) +
                        "&appSignature=" + sig +
                        "&nonce=" + nonce +
                        "&ref=" + ref +
                        "&ext_passback=hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P" +
                        "&launchWhenInstalled=true" +
                        "&overlayPosition=1" +
                        "&id=" + editText.getText().toString()+
                        "&ext_useCache="+useCache.isChecked());
            }
        });
        // Opens the detailmini path with overlayStyle=super; the card_normal button uses the same
        // path and differs only by overlayStyle=normal.
        findViewById(R.id.card_mini).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Parameters are joined by plain concatenation; useCache.isChecked() appends as
                // "true" or "false".
                intent.setData(Uri.parse("mimarket://details/detailmini?" +
                        "startDownload=true" +
                        "&appClientId=" + getResources().getString(R.string.AppID) +
                        "&appSignature=" + sig +
                        "&nonce=" + nonce +
                        "&ref=" + ref +
                        "&ext_passback=hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P" +
                        "&launchWhenInstalled=true" +
                        "&overlayPosition=1" +
                        "&id=" + editText.getText().toString() +
                        "&overlayStyle=super"+
                        "&ext_useCache="+useCache.isChecked()));
                startActivity(intent);
            }
        });
        // Plain details path, with no sub-page and no overlayStyle parameter.
        findViewById(R.id.detail_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mimarket://details?" +
                        "startDownload=true" +
                        "&appClientId=" + getResources().getString(R.string.AppID) +
                        "&appSignature=" + sig +
                        "&nonce=" + nonce +
                        "&ref=" + ref +
                        "&ext_passback=hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P" +
                        "&launchWhenInstalled=true" +
                        "&overlayPosition=1" +
                        "&id=" + editText.getText().toString()+
                        "&ext_useCache="+useCache.isChecked()));
                startActivity(intent);
            }
        });
        // detailcard path, with the same parameters as the detail page button.
        findViewById(R.id.card_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mimarket://details/detailcard?" +
                        "startDownload=true" +
                        "&appClientId=" + getResources().getString(R.string.AppID) +
                        "&appSignature=" + sig +
                        "&nonce=" + nonce +
                        "&ref=" + ref +
                        "&ext_passback=hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P" +
                        "&launchWhenInstalled=true" +
                        "&overlayPosition=1" +
                        "&id=" + editText.getText().toString()+
                        "&ext_useCache="+useCache.isChecked()));
                startActivity(intent);
            }
        });

        // Same link as card_mini except for overlayStyle=normal.
        findViewById(R.id.card_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mimarket://details/detailmini?" +
                        "startDownload=true" +
                        "&appClientId=" + getResources().getString(R.string.AppID) +
                        "&appSignature=" + sig +
                        "&nonce=" + nonce +
                        "&ref=" + ref +
                        "&ext_passback=hmb_Ypy8ZqB9So7nauv7_o79I9mX3m6MJqxc-iRZG-fTxWouf3jClNpxuCyNO62XQf4nx33qvFu2qIwNsGxBxqQgrfISahBD8mZucKLwFwPoKcBXrCa3f4IWa0Bcauuw1aFWZ6tz84y0dUKpKDBfUdIcfWPTpo_y-5GbFvX2TCbew9fnlBfh7wCwKf5jjixJoYJD3KuZjzHK9acq1lWJnbU6TRoHDElgxrAZyRYGIs-JDj789R42KgDI6iIMp4VPKt0BQd0UQIVsPcyQbqSY_NOfFHsbJYlK2ARnRbJ2Bi7FlJ-Zd31GqOHeJv-avzzvQzetboWvfgTbyOcILeG84V77MrUOLCjbOaHPePsQojI5WIIjeqqnYLYmIIu6yq0erQhAZTWoasKNhYdnk-f_GICl8zgXjJ0z-sHG50mK2XbLVbtBelf5uAVU4qZNYbIsqOjvAwntV1Izf9_YahIU3KHn8mPDXMlNehIdd9hwqIsEYkqPswFTOz_bd5MUtZqv1KJKU_SP9xf-o6xuBV2DVhsE6APxsymL7_BugO2jCvsWOJ6IQDAKzVRcDHK7_noVTF0EnHin5Md_fT3VPof-SE7ngKbVTzHqq3B3m-BGZHwpbD33o0t2fk7g_D5ppd069OdT2Iwqn2ZKUF31Fzj6szemVQB-QRjm3i9yyv9lY0qWA-J3su3IHG-CaHi9FHRQPotVvV2sR6pNZbTyCIl9NH6l4AV7LBKBwtv7qLwK1LN_pi6nsoJH7RnA1HzhZmnWyQ-P" +
                        "&launchWhenInstalled=true" +
                        "&overlayPosition=1" +
                        "&id=" + editText.getText().toString() +
                        "&overlayStyle=normal"+
                        "&ext_useCache="+useCache.isChecked()));
                startActivity(intent);
            }
        });
        // Lets the user pick a package from R.array.app_list; choosing one fills the id field and
        // signs again for that package.
        findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AutoDownloadActivity.this);
                builder.setTitle("选择一个应用")
                        .setItems(R.array.app_list, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The array is fetched here and again at the signing call. Both
                                // index it with which, so the typed id and the signed package are
                                // the same entry.
                                editText.setText(getResources().getStringArray(R.array.app_list)[which]);
                                // A fresh nonce for each pick, generated before signing so that
                                // sig covers it.
                                nonce = SigGenerator.generateNonce();
                                try {
                                    // Signs the chosen list entry, not the text field, so editing
                                    // the field afterwards leaves the signature on the picked
                                    // package.
                                    sig = SigGenerator.getSignatureString(nonce, getResources().getString(R.string.AppID), getResources().getStringArray(R.array.app_list)[which], ref, getResources().getString(R.string.AppKey));
                                } catch (Exception e) {
                                    // On failure the nonce has already been replaced but sig keeps
                                    // its previous value.
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.create().show();
            }
        });
    }
}
