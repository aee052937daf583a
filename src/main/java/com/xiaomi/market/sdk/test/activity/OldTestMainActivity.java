package com.xiaomi.market.sdk.test.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.test.R;

/**
 * The old test screen: its button runs the SDK's update check, and a found update shows the
 * SDK's own dialog.
 */
public class OldTestMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_test_main);
    }

    public void runUpdate(View v) {
        XiaomiUpdateAgent.update(this, false);
    }
}
