/*
 * Chooses an advertising id source for the device, fetches the id once per process, and sends it
 * to a named Unity game object by message.
 */
package com.pelvotix.tracking;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAdId {
	private static AdIdProvider provider = null;
	private static String adId = "";

	private static boolean DetectKindleFire() {
		// Any one of these device checks marks the device as Fire.
		boolean fire = Build.MANUFACTURER.equals("Amazon")
				|| Build.MODEL.startsWith("KF")
				|| Build.MODEL.equals("Kindle Fire");

		// Without Google Play Services' advertising id client, fall back to the Fire provider
		if (!fire) {
			try {
				Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			}
			catch( ClassNotFoundException e )
			{
				fire = true;
			}
		}

		return fire;
	}
	
	public static void fetchAdId(final String gameObjectName)
	{
		boolean isFire = DetectKindleFire();
		Log.i("AndroidAdId", "AndroidAdIdProvider: " + (isFire ? "Fire" : "Google"));

		Activity context = UnityPlayer.currentActivity;

		// Provider and id are cached in static fields after the first call, so later calls resend
		// the cached id without fetching again; the provider is assigned before fetching, so a
		// failed fetch caches an empty string for good.
		if (provider == null) {
			provider = isFire ? new FireAdIdProvider() : new GoogleAdIdProvider();
			try {
    			adId = provider.fetchAdId(context);
			} catch(Exception e) {
    			Log.e("AndroidAdId", String.valueOf(e.getMessage()));
    			adId = "";
    		}
		}

		UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivedAndroidAdId", adId);
	}
}
