/*
 * Robolectric tests for the game-facing plugins cover push broadcast filtering, app links, the
 * install referrer and the advertising id. Each test first starts UnityPlayerActivity so
 * UnityPlayer.currentActivity is set, then reads results from static fields, getters or the Unity
 * log lines that UnitySendMessage writes. Broadcasts are delivered only when the main looper is
 * idled, and fetchAdId clears AndroidAdId's static provider so that a test can change the device
 * settings between fetches.
 */
package com.pelvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.pelvotix.sdk.AppLinkActivity;
import com.pelvotix.sdk.AppLinkData;
import com.pelvotix.sdk.InstallReferrerReceiver;
import com.pelvotix.tracking.AndroidAdId;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Application application;

    @Before
    public void startGame() {
        application = RuntimeEnvironment.getApplication();
        // Starting the activity sets UnityPlayer.currentActivity, which the plugins use.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private void broadcast(Intent intent) {
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AndroidAdId keeps its provider for the process: each fetch here starts as a new process. */
    private String fetchAdId() throws Exception {
        Field provider = AndroidAdId.class.getDeclaredField("provider");
        provider.setAccessible(true);
        // The field is static, so set takes null as its target, and renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        provider.set(null, null);
        // Clearing first makes get(0) the line from this fetch, which must be logged before
        // fetchAdId returns.
        ShadowLog.clear();
        AndroidAdId.fetchAdId("AdIdReceiver");
        return ShadowLog.getLogsForTag("Unity").get(0).msg;
    }

    @Test
    public void onlyPushyMessagesReachPrime31() {
        // Neither a broadcast with a different origin nor one with no extras at all may reach the
        // push receiver.
        broadcast(new Intent("pushy.me").putExtra("origin", "other").putExtra("message", "ignored"));
        broadcast(new Intent("pushy.me"));
        assertTrue(ShadowLog.getLogsForTag("Prime31").isEmpty());

        broadcast(new Intent("pushy.me").putExtra("origin", "pushy").putExtra("message", "new level"));
        assertTrue(ShadowLog.getLogsForTag("Prime31").stream().anyMatch(log -> log.msg.equals("push message message=new level")));
    }

    @Test
    public void appLinkOpensTheGameAndKeepsTheLatestLink() {
        ActivityController<AppLinkActivity> link = Robolectric.buildActivity(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("junesjourney://chapter/3"))).setup();

        assertEquals("junesjourney://chapter/3", AppLinkData.GetValue());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(link.get()).getNextStartedActivity().getComponent().getClassName());

        // newIntent delivers to the running activity, and the stored link follows the latest URI.
        link.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("junesjourney://chapter/4")));
        assertEquals("junesjourney://chapter/4", AppLinkData.GetValue());
    }

    @Test
    public void installReferrerIsKeptForTheGame() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));

        assertEquals("utm_source=ads", InstallReferrerReceiver.referrerString);
    }

    @Test
    public void advertisingIdIsSentToTheGame() throws Exception {
        // The pattern accepts 36 characters of hex digits and dashes, the form of the random UUID
        // that AdvertisingIdClient keeps.
        assertTrue(fetchAdId().matches("AdIdReceiver\\.OnReceivedAndroidAdId\\([0-9a-f-]{36}\\)"));
    }

    @Test
    public void fireDevicesSendTheIdFromTheirSettingsUnlessAdTrackingIsLimited() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        // With the manufacturer set and no advertising settings stored yet, the id sent is empty.
        assertEquals("AdIdReceiver.OnReceivedAndroidAdId()", fetchAdId());

        Settings.Secure.putInt(application.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(application.getContentResolver(), "advertising_id", "fire-id");
        // With limit_ad_tracking set to 0, the advertising_id from Settings.Secure is passed
        // through unchanged.
        assertEquals("AdIdReceiver.OnReceivedAndroidAdId(fire-id)", fetchAdId());

        Settings.Secure.putInt(application.getContentResolver(), "limit_ad_tracking", 1);
        // With tracking limited the message reads null, unlike the empty parentheses sent when
        // nothing was stored.
        assertEquals("AdIdReceiver.OnReceivedAndroidAdId(null)", fetchAdId());
    }
}
