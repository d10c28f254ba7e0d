/*
 * Holds the latest app link data string in one static field, read through GetValue.
 */
package com.pelvotix.sdk;

public class AppLinkData {
    private static String __appLinkData;

    public static String GetValue(){
        return __appLinkData;
    }

    public static void set__appLinkData(String val) {
        __appLinkData = val;
    }
}
