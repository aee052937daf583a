/*
 * Home screen of the test app: it shows the apk and SDK versions and opens one test activity per
 * button through GoToActivity.
 */
package com.xiaomi.market.sdk.test.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.test.R;

public class MainActivity extends AppCompatActivity {
	private TextView tv_apk_version, tv_sdk_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tv_apk_version = findViewById(R.id.tv_apk_version);
		tv_sdk_version = findViewById(R.id.tv_sdk_version);
		bindVersion();
	}
	
	private void bindVersion()
	{
		// The apk version is a fixed "1.0" string, not read from the installed package.
		tv_apk_version.setText(String.format("apk版本号%s", "1.0"));
		tv_sdk_version.setText(String.format("sdk版本号%s", XiaomiUpdateAgent.getSDKVersionName()));
	}
	
	
	/**
	 * These public navigation methods take a View, which matches Android's signature for handlers
	 * bound through a layout's onClick attribute.
	 */
	public void toOldTestMain(View v) {
		GoToActivity(OldTestMainActivity.class);
	}
	
	public void toCheckUpdate(View v) {
        GoToActivity(CheckUpdateActivity.class);
	}

    public void toSilentUpdater(View v){
        GoToActivity(SilentUpdaterActivity.class);
    }

    public void autoUpdate(View v) {
        GoToActivity(AutoDownloadActivity.class);
    }
	
	/**
	 * Starts the given activity with an explicit intent; finish is not called, so this activity
	 * stays on the back stack.
	 */
	private void GoToActivity(Class clazz)
	{
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

    public void deeplinkOpenMarket(View v) {
        GoToActivity(DeepLinkActivity.class);
    }
}
