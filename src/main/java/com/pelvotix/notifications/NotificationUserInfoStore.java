/*
 * Holds at most one pending user info string in shared preferences. The game reads it once, and
 * the read removes it.
 */
package com.pelvotix.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationUserInfoStore {
    private SharedPreferences sharedPreferences;

    public NotificationUserInfoStore(Context context) {
        sharedPreferences =
            context.getSharedPreferences(Consts.PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public String consumeUserInfo() {
        // The empty result when nothing is stored looks the same as a stored empty string;
        // hasUserInfo tells the two apart.
        String userInfo = "";

        if (hasUserInfo()) {
            userInfo = sharedPreferences.getString(Consts.USER_INFO_STORE_KEY, "");
            Logger.log(LogLevel.Debug, "NotificationUserInfoStore: Consuming userInfo: " + userInfo);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(Consts.USER_INFO_STORE_KEY);
            // apply writes asynchronously, unlike the synchronous commit in storeUserInfo.
            editor.apply();
        } else {
            Logger.log(LogLevel.Warning, "NotificationUserInfoStore: No user info to consume");
        }

        return userInfo;
    }

    public boolean hasUserInfo() {
        return sharedPreferences.contains(Consts.USER_INFO_STORE_KEY);
    }

    public void storeUserInfo(String userInfo) {
        Logger.log(LogLevel.Debug, "NotificationUserInfoStore: Stored user info: " + userInfo);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Consts.USER_INFO_STORE_KEY, userInfo);
        // Overwrites any unread value from an earlier tap.
        editor.commit();
    }
}
