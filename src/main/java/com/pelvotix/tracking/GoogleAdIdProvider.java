/*
 * Reads the advertising id from AdvertisingIdClient, giving null when ad tracking is limited and
 * an empty string, after logging any message, when the lookup throws.
 */
package com.pelvotix.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GoogleAdIdProvider implements AdIdProvider {
	public String fetchAdId(Context context) {
		String id = null;
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

			if (!info.isLimitAdTrackingEnabled()) {
				id = info.getId();
			}
		}
		catch (Exception e) {
			String error_msg = e.getMessage();
			if (error_msg != null) {
				Log.e("GoogleAdIdProvider", error_msg);
			}
			return "";
		}

		return id;
	}
}
