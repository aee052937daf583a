/*
 * Runs the update check screens against a separate update server process that reads its answers
 * from a temporary properties file. One server on the product port lives for the whole class.
 * Tests rewrite the file with serve and start more servers on other ports when they need them. The
 * agent's settings and AppGlobal's context are static, so each test resets them first. Results are
 * read from the toast the screen shows, and the test waits for it because the answer arrives from
 * a worker thread.
 */
package com.xiaomi.market.sdk.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.market.sdk.AbTestIdentifier;
import com.market.sdk.ServerType;
import com.market.sdk.XiaomiUpdateAgent;
import com.market.sdk.utils.AppGlobal;
import com.xiaomi.market.sdk.test.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The update check screens against stubs/server/UpdateServer.java, started as the README says. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String PKG = "com.xiaomi.market.sdk.test";
    /**
     * This device id is given to the emulated TelephonyManager; its MD5 is what the permit list
     * and the screen's IMEI field are compared with.
     */
    private static final String IMEI = "861234567890123";
    /**
     * One file is passed to every server started, so serve changes the answers of all of them at
     * once.
     */
    private static File data;
    private static Process product;

    static Process startServer(int port) throws Exception {
        // Launching java with a .java path runs that single source file directly, with the port
        // and the data file as arguments; inheritIO sends the server's output to the test's
        // console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/UpdateServer.java",
                String.valueOf(port), data.getPath()).inheritIO().start();
        // Polls up to 300 times, 50 ms apart, which is about 15 seconds; the first successful
        // connection means the server is listening.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return server;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        // Stops the process before failing, so a server that started late is not left running.
        server.destroy();
        throw new AssertionError("update server did not start on " + port);
    }

    static void serve(int versionCode, String permit) throws Exception {
        // For versionCode 2 this writes versionCode=2, versionName=1.2 and the update log under
        // the package prefix; the permit line is written only when permit is non-null.
        String text = PKG + ".versionCode=" + versionCode + "\n" + PKG + ".versionName=1." + versionCode + "\n"
                + PKG + ".updateLog=修复已知问题\n" + (permit == null ? "" : PKG + ".permit=" + permit + "\n");
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @BeforeClass
    public static void startProductServer() throws Exception {
        data = File.createTempFile("updates", ".properties");
        // 18080 is the address the agent uses for ServerType.PRODUCT.
        product = startServer(18080);
    }

    @AfterClass
    public static void stopProductServer() {
        product.destroy();
        data.delete();
    }

    @Before
    public void defaults() throws Exception {
        // Version 2 counts as newer than the app and version 1 does not, as
        // checkTellsWhetherANewerVersionExists expects.
        serve(2, null);
        AppGlobal.setContext(null); // the SDK keeps the context of the test before
        XiaomiUpdateAgent.setUpdateListener(null);
        XiaomiUpdateAgent.setServer(ServerType.PRODUCT);
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(false);
        XiaomiUpdateAgent.setUpdateAutoPopup(true);
        XiaomiUpdateAgent.setAbTestIdentifer(AbTestIdentifier.ANDROID_ID);
    }

    private static CheckUpdateActivity checkUpdateScreen() {
        return Robolectric.buildActivity(CheckUpdateActivity.class).setup().get();
    }

    /** Clicks checkUpdate and returns the toast that the listener shows. */
    private static String check(Activity activity) throws Exception {
        // Counting toasts first keeps an earlier toast from being taken as this check's answer.
        final int shown = ShadowToast.shownToastCount();
        Screens.click(activity, "检查更新");
        return Screens.await(() -> ShadowToast.shownToastCount() > shown ? ShadowToast.getTextOfLatestToast() : null);
    }

    private static String md5(String text) throws Exception {
        // %032x pads with zeros because BigInteger drops leading zero digits; signum 1 keeps the
        // digest read as positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    private static void grantImei() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @Test
    public void checkTellsWhetherANewerVersionExists() throws Exception {
        CheckUpdateActivity activity = checkUpdateScreen();
        assertEquals("有新版本", check(activity));
        serve(1, null);
        assertEquals("无新版本", check(activity));
    }

    @Test
    public void eachServerChoiceSendsTheCheckToItsAddress() throws Exception {
        CheckUpdateActivity activity = checkUpdateScreen();
        Process staging = startServer(18081);
        Process custom = startServer(18090);
        try {
            // No server is started for this choice, so the check is expected to fail.
            activity.findViewById(R.id.rb_pre).performClick();
            assertEquals("检查更新失败", check(activity));
            activity.findViewById(R.id.rb_staging).performClick();
            assertEquals("有新版本", check(activity));
            staging.destroy();
            // waitFor makes sure the port is closed before the next check, which must now fail.
            staging.waitFor();
            assertEquals("检查更新失败", check(activity));

            Screens.click(activity, "自定义host");
            // The first custom host is expected to reach the server started on 18090.
            shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            assertEquals("有新版本", check(activity));
        } finally {
            staging.destroy();
            custom.destroy();
        }
    }

    @Test
    public void noWifiAndNoNetworkAnswerWithoutARequest() throws Exception {
        CheckUpdateActivity activity = checkUpdateScreen();
        activity.findViewById(R.id.switch_wifi).performClick();
        Screens.click(activity, "检查更新");
        // These answers are given before any thread starts, so the toast is read without waiting;
        // the emulated default network is expected not to be Wi-Fi.
        assertEquals("无wifi连接", ShadowToast.getTextOfLatestToast());
        // With no active network the check answers no network, because the agent tests this before
        // the Wi-Fi rule.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screens.click(activity, "检查更新");
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permitListSwitchPicksTheIdentifier() throws Exception {
        grantImei();
        // With a permit of the IMEI's MD5, a check that sends the default ANDROID_ID is expected
        // to see no update, and a check after the permitlist switch is expected to see one.
        serve(2, md5(IMEI));
        CheckUpdateActivity activity = checkUpdateScreen();
        assertEquals("无新版本", check(activity));
        activity.findViewById(R.id.switch_permitlist).performClick();
        assertEquals("有新版本", check(activity));
    }

    @Test
    public void autoPopupShowsTheLogAndOpensTheStorePage() throws Exception {
        CheckUpdateActivity activity = checkUpdateScreen();
        assertEquals("有新版本", check(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store's details page for the app without startDownload.
        assertEquals("mimarket://details?id=" + PKG, Screens.await(() -> shadowOf(activity).getNextStartedActivity()).getDataString());

        activity.findViewById(R.id.switch_window).performClick();
        assertEquals("有新版本", check(activity));
        // With auto popup switched off, the check still reports an update but shows no new dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screenAsksForThePhoneStateAndShowsTheImeiMd5() throws Exception {
        CheckUpdateActivity activity = checkUpdateScreen();
        assertEquals(PKG, ((EditText) activity.findViewById(R.id.input)).getText().toString());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantImei();
        // Delivers the grant as the system would, after the IMEI has been set, so the screen can
        // read it.
        activity.onRequestPermissionsResult(10, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(md5(IMEI), ((EditText) activity.findViewById(R.id.edit_imei)).getText().toString());
    }

    @Test
    public void oldTestMainShowsTheSdkDialog() throws Exception {
        OldTestMainActivity activity = Robolectric.buildActivity(OldTestMainActivity.class).setup().get();
        Screens.click(activity, "检查更新");
        // The dialog appears only after the worker's answer is posted, hence the wait; auto popup
        // is on from the defaults.
        AlertDialog dialog = Screens.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void silentUpdateGoesStraightToTheStore() throws Exception {
        SilentUpdaterActivity activity = Robolectric.buildActivity(SilentUpdaterActivity.class).setup().get();
        Screens.click(activity, "静默更新");
        assertEquals("mimarket://details?id=" + PKG + "&startDownload=true",
                Screens.await(() -> shadowOf(activity).getNextStartedActivity()).getDataString());
        // Silent mode skips the dialog even though auto popup is on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
