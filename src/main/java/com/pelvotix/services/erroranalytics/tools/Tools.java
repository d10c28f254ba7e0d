/*
 * Shared logging helpers and a clock for the error analytics code, all logging under one tag.
 */
package com.pelvotix.services.erroranalytics.tools;

import android.util.Log;

public class Tools {
    public static final String LOG_TAG = "SDK-EA-Android";

    public static long getUnixTime(){
        // Whole seconds since the epoch, truncated.
        return System.currentTimeMillis() / 1000L;
    }

    public static void logException(Exception e){
        logException(e, null);
    }

    public static void logException(Exception e, String functionName){
        Log.e(LOG_TAG, e.toString() + ((functionName != null)?" ("+functionName+")":""));
    }
}
