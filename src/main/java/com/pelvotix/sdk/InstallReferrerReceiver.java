/*
 * Receives a broadcast and keeps its "referrer" extra in the public static referrerString, which
 * starts out empty.
 */
package com.pelvotix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static String referrerString = "";
    public static String testString = "banana";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // Overwrites any earlier value; a missing "referrer" key stores null.
        referrerString = extras.getString("referrer");
    }
}
