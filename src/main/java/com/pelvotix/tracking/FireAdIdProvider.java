/*
 * Reads the advertising id from secure system settings, returning null when ad tracking is limited
 * and an empty string when reading fails.
 */
package com.pelvotix.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class FireAdIdProvider implements AdIdProvider {
	public String fetchAdId(Context context) {
		String id = null;
		try {
			ContentResolver resolver = context.getContentResolver();

			// getInt without a default throws when the setting is absent, which ends in the catch
			// and returns an empty string.
			boolean isLimitAdTrackingEnabled = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
			if (!isLimitAdTrackingEnabled) {
				id = Settings.Secure.getString(resolver, "advertising_id");
			}
		}
		catch (Exception e) {
			String error_msg = e.getMessage();
			if (error_msg != null) {
				Log.e("FireAdIdProvider", error_msg);
			}
			return "";
		}

		return id;
	}
}
