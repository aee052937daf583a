package com.xiaomi.market.sdk.test.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.test.R;

/**
 * Runs a silent update check: no dialog, a found update goes straight to the store.
 */
public class SilentUpdaterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_updater);
    }

    public void runSilentUpdate(View v) {
        XiaomiUpdateAgent.update(this, true);
    }
}
