/*
 * Test screen for the update SDK, where switches and radio buttons change update agent settings as
 * they toggle and a dialog sets a custom host. checkUpdate starts a check whose result arrives in
 * the listener registered by initListener and shows as a toast. onCreate wires the views, prefills
 * the package field and registers the application context with AppGlobal. It shows the hashed IMEI
 * from Client once READ_PHONE_STATE is granted, either at once or later from
 * onRequestPermissionsResult.
 */
package com.xiaomi.market.sdk.test.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import com.market.sdk.AbTestIdentifier;
import com.market.sdk.ServerType;
import com.market.sdk.UpdateResponse;
import com.market.sdk.XiaomiUpdateAgent;
import com.market.sdk.XiaomiUpdateListener;
import com.market.sdk.utils.AppGlobal;
import com.market.sdk.utils.Client;
import com.market.sdk.utils.Log;
import com.xiaomi.market.sdk.test.R;

/**
 * One onCheckedChanged handles all three switches and all three radio buttons, telling them apart
 * by view id.
 */
public class CheckUpdateActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "CheckUpdateActivity";

    /**
     * Prefilled with this app's package name in onCreate.
     */
    private EditText input;

    /**
     * Shows the hashed IMEI, and stays empty while the permission is not granted.
     */
    private EditText edit_imei;
    private Switch switch_wifi;
    private Switch switch_window;
    private Switch switch_permitlist;
    private RadioButton rb_pre;
    private RadioButton rb_staging;
    private RadioButton rb_prod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        input = findViewById(R.id.input);
        edit_imei = findViewById(R.id.edit_imei);
        switch_wifi = findViewById(R.id.switch_wifi);
        switch_window = findViewById(R.id.switch_window);
        switch_permitlist = findViewById(R.id.switch_permitlist);
        rb_staging = findViewById(R.id.rb_staging);
        rb_pre = findViewById(R.id.rb_pre);
        rb_prod = findViewById(R.id.rb_prod);
        input.setText(getPackageName());
        initListener();
        // Set before the Client.getImeiMd5 calls below and in onRequestPermissionsResult.
        AppGlobal.setContext(getApplicationContext());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 10 is not checked when the result arrives.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_PHONE_STATE}, 10);
        } else {
            edit_imei.setText(Client.getImeiMd5());
            Log.d(TAG, "imei="+Client.getImeiMd5());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read; an empty array, as from a cancelled request, leaves the
        // field unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            edit_imei.setText(Client.getImeiMd5());
        }
    }


    private void initListener() {
        switch_wifi.setOnCheckedChangeListener(this);
        switch_window.setOnCheckedChangeListener(this);
        switch_permitlist.setOnCheckedChangeListener(this);
        // Registered statically on the agent, so this one listener receives every update check
        // started from this screen.
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The status code goes through getStateName for display; for example, 1 shows the
                // no-new-version message.
                Toast.makeText(CheckUpdateActivity.this, getStateName(updateStatus), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "updateStatus="+updateStatus);
                Log.d(TAG, "updateInfo="+updateInfo.updateLog);
            }
        });
        rb_pre.setOnCheckedChangeListener(this);
        rb_staging.setOnCheckedChangeListener(this);
        rb_prod.setOnCheckedChangeListener(this);
    }

    /**
     * Maps update status codes 0 through 5 to Chinese messages: 0 new version, 1 no new version, 2
     * no wifi, 3 no network, 4 check failed, 5 local apk info failed. Any other code gives the
     * unknown-message text.
     */
    public String getStateName(int state) {
        String name = "";
        switch (state) {
            case 4:
                name = "检查更新失败";
                break;
            case 3:
                name = "无网络";
                break;
            case 2:
                name = "无wifi连接";
                break;
            case 1:
                name = "无新版本";
                break;
            case 0:
                name = "有新版本";
                break;
            case 5:
                name = "获取本地apk信息失败";
                break;
            default:
                name = "未知信息";
                break;
        }
        return name;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_wifi:
                XiaomiUpdateAgent.setCheckUpdateOnlyWifi(isChecked);
                break;
            case R.id.switch_window:
                Toast.makeText(this, "window="+isChecked, Toast.LENGTH_SHORT).show();
                XiaomiUpdateAgent.setUpdateAutoPopup(isChecked);
                break;
            // Radio buttons report both the one turning off and the one turning on, so only the
            // checked call sets the server. A switch from staging to product therefore makes one
            // setServer call.
            case R.id.rb_staging:
                if (isChecked) {
                    XiaomiUpdateAgent.setServer(ServerType.STAGING);
                }
                break;
            case R.id.rb_pre:
                if (isChecked) {
                    XiaomiUpdateAgent.setServer(ServerType.PREVIEW);
                }
                break;
            case R.id.rb_prod:
                if (isChecked) {
                    XiaomiUpdateAgent.setServer(ServerType.PRODUCT);
                }
                break;
            // On chooses IMEI_MD5 as the A/B test identifier, and off chooses ANDROID_ID.
            case R.id.switch_permitlist:
                if (isChecked) {
                    XiaomiUpdateAgent.setAbTestIdentifer(AbTestIdentifier.IMEI_MD5);
                } else {
                    XiaomiUpdateAgent.setAbTestIdentifer(AbTestIdentifier.ANDROID_ID);
                }
                break;
        }
    }


    /**
     * Debug mode is switched on before every check; the result comes back through the listener set
     * in initListener.
     */
    public void checkUpdate(View view) {
        XiaomiUpdateAgent.enableDebug(true);
        XiaomiUpdateAgent.update(CheckUpdateActivity.this, false);
    }

    /**
     * The array is looked up again by the selected index, and that entry from R.array.host_list is
     * passed to setHostURL.
     */
    public void customHost(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择host")
                .setItems(R.array.host_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        XiaomiUpdateAgent.setHostURL(getResources().getStringArray(R.array.host_list)[which]);
                    }
                });
        builder.create().show();
    }
}
