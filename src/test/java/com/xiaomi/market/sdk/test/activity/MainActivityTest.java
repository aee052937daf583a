/*
 * Checks that the manifest makes MainActivity the launcher, that the screen shows the APK and SDK
 * versions, and that each labelled button starts its screen.
 */
package com.xiaomi.market.sdk.test.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsVersionsAndOpensEachScreen() {
        // Resolving the launch intent through the package manager checks the manifest entry
        // instead of assuming it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.xiaomi.market.sdk.test");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("apk版本号1.0", ((TextView) activity.findViewById(R.id.tv_apk_version)).getText().toString());
        assertEquals("sdk版本号" + XiaomiUpdateAgent.getSDKVersionName(),
                ((TextView) activity.findViewById(R.id.tv_sdk_version)).getText().toString());

        String[][] buttons = {{"旧版测试", "OldTestMainActivity"}, {"检查更新", "CheckUpdateActivity"},
                {"静默更新", "SilentUpdaterActivity"}, {"自动下载", "AutoDownloadActivity"}, {"深度链接", "DeepLinkActivity"}};
        for (String[] button : buttons) {
            // Screens.click fails unless exactly one view shows the label, so a duplicated label
            // is caught here.
            Screens.click(activity, button[0]);
            // The expected class is MainActivity's package plus the simple name from the table,
            // for example ...activity.DeepLinkActivity.
            assertEquals(MainActivity.class.getPackage().getName() + "." + button[1],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
