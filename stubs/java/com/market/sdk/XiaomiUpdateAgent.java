// Stand-in for the market SDK (com.market.sdk), which can't be had here: checks the update server
// (stubs/server/UpdateServer.java) for a newer version of the app.
package com.market.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.market.sdk.utils.Client;
import com.market.sdk.utils.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XiaomiUpdateAgent {
    private static final String TAG = "XiaomiUpdateAgent";

    private static XiaomiUpdateListener sListener;
    private static boolean sOnlyWifi;
    private static boolean sAutoPopup = true;
    private static ServerType sServer = ServerType.PRODUCT;
    private static String sHost;
    private static AbTestIdentifier sIdentifier = AbTestIdentifier.ANDROID_ID;

    /**
     * Returns a fixed string in this stub; the real SDK returns its own version name.
     */
    public static String getSDKVersionName() {
        return "1.0-stub";
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setServer(ServerType server) {
        sServer = server;
        sHost = null;
    }

    /** A host that replaces the server type's address until setServer is called again. */
    public static void setHostURL(String host) {
        sHost = host;
    }

    public static void setAbTestIdentifer(AbTestIdentifier identifier) {
        sIdentifier = identifier;
    }

    public static void enableDebug(boolean debug) {
        Log.sDebug = debug;
    }

    /**
     * Asks the update server whether a newer version of the calling app exists. Silent: no dialog,
     * a found update goes straight to the store's download.
     */
    public static void update(final Context context, final boolean silent) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            returned(3, new UpdateResponse());
            return;
        }
        if (sOnlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
            returned(2, new UpdateResponse());
            return;
        }
        final PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            returned(5, new UpdateResponse());
            return;
        }
        String id = sIdentifier == AbTestIdentifier.IMEI_MD5 ? Client.getImeiMd5()
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String url = (sHost != null ? sHost : sServer.host) + "/update?packageName=" + Uri.encode(info.packageName)
                + "&versionCode=" + info.versionCode + "&id=" + Uri.encode(id == null ? "" : id);
        Log.d(TAG, "check " + url);
        final boolean popup = sAutoPopup;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateResponse response = new UpdateResponse();
                int status;
                try {
                    JSONObject json = new JSONObject(get(url));
                    response.versionCode = json.optInt("versionCode");
                    response.versionName = json.optString("versionName");
                    response.updateLog = json.optString("updateLog");
                    status = response.versionCode > info.versionCode ? 0 : 1;
                } catch (Exception e) {
                    Log.d(TAG, "check failed: " + e);
                    status = 4;
                }
                final int result = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        returned(result, response);
                        if (result == 0 && silent) {
                            openDetails(info.packageName, true);
                        } else if (result == 0 && popup) {
                            showDialog(context, info.packageName, response);
                        }
                    }
                });
            }
        }).start();
    }

    private static void returned(int status, UpdateResponse response) {
        if (sListener != null) {
            sListener.onUpdateReturned(status, response);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void showDialog(Context context, final String packageName, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.versionName)
                .setMessage(response.updateLog)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDetails(packageName, false);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void openDetails(String packageName, boolean startDownload) {
        DetailPageRequest request = new DetailPageRequest(DetailPageRequest.PageType.DETAILS);
        request.setPackageName(packageName);
        if (startDownload) {
            request.appendParam("startDownload", "true");
        }
        DetailsPageManager.getInstance().openMarket(request);
    }
}
