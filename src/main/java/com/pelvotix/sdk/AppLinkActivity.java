/*
 * Captures the data string of the intent that opened this activity into AppLinkData's static
 * field, then starts the package's launch activity and closes itself. onNewIntent refreshes the
 * stored value when a running instance receives a new intent.
 */
package com.pelvotix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppLinkActivity extends Activity {
    static final String LOG_TAG = "AppLinks";

    private  void extractAppLinkData(String appLinkData){
        AppLinkData.set__appLinkData(appLinkData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent appLinkIntent = getIntent();
        if(appLinkIntent != null) {
            extractAppLinkData(appLinkIntent.getDataString());
        }

        // Start activity
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());

        startActivity(i);
        // Ends this pass-through activity so Back does not return to it.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        extractAppLinkData(intent.getDataString());
    }
}
