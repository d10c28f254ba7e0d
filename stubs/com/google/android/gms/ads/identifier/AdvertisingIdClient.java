// Stand-in for Google Play services' advertising id client: the served library needs Google Play
// services on the device. The id is a random UUID made once per install and kept, with the
// limit-ad-tracking flag (off unless set), in this stand-in's own SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Never throws and runs on the main thread too, unlike Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("AdvertisingIdClient", Context.MODE_PRIVATE);
        if (!preferences.contains("id")) {
            preferences.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(preferences.getString("id", null), preferences.getBoolean("limitAdTracking", false));
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
