// The start: plays the Unity game's part, which calls the plugins from C#, with Robolectric as the
// Android host: the OS's part (alarms, taps, broadcasts) goes through Robolectric's shadows.
// Run with: mvn test -Dtest=UnityHostExample
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelvotix.notifications.Notification;
import com.pelvotix.notifications.NotificationController;
import com.pelvotix.notifications.NotificationGameLauncherActivity;
import com.pelvotix.sdk.AppLinkActivity;
import com.pelvotix.sdk.AppLinkData;
import com.pelvotix.sdk.InstallReferrerReceiver;
import com.pelvotix.services.crash.PluginCrash;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.pelvotix.tracking.AndroidAdId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sbs.errorservice.SBSErrorServiceStandIn;

/**
 * A single Robolectric test drives every plugin in turn and prints each result together with the
 * log lines it caused, so nothing here asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** Prints a call and what came back, then what the Unity and Prime31 stand-ins were handed. */
    private static void print(String call, Object result) {
        // ShadowLog keeps every log line since the last clear, so the loop shows only the lines
        // produced since the previous print.
        System.out.println(call + " -> " + result);
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.tag.equals("Unity") || log.tag.equals("Prime31")) {
                System.out.println("    [" + log.tag + "] " + log.msg);
            }
        }
        // Clearing here keeps the next print from repeating these lines.
        ShadowLog.clear();
    }

    /** The next report at the SBS error service stand-in, once Android has ended the upload. */
    private static String received(SBSErrorServiceStandIn service) throws Exception {
        // take waits up to ten seconds and returns null if nothing arrived, and in that case
        // reading request.path below throws a NullPointerException.
        SBSErrorServiceStandIn.Request request = service.take();
        FutureTask<Void> uploadsDone = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they are queued, so the marker
        // task finishes only after the upload task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(uploadsDone);
        // If the upload hangs, this throws a TimeoutException after ten seconds instead of
        // blocking the run.
        uploadsDone.get(10, TimeUnit.SECONDS);
        // Idling the main looper runs any callbacks the finished upload posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        return request.path + " X-SBS-ID=" + request.sbsId + " " + request.body;
    }

    @Test
    public void play() throws Exception {
        // setup runs create, start and resume, and UnityPlayerActivity.onCreate stores the
        // activity in UnityPlayer.currentActivity, which the plugins read.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        print("start UnityPlayerActivity; UnityPlayer.currentActivity", UnityPlayer.currentActivity);

        SBSErrorServiceStandIn service = new SBSErrorServiceStandIn();
        // The URL property is set before initErrorAnalytics so that the start report sent during
        // init reaches this server.
        System.setProperty("sbs.errorservice.url", service.url());
        EAFacade.initErrorAnalytics(game, "junes-journey", "player-42", "1.0", "100", game.getPackageName());
        // The first request is the start report for the game id passed above, sent with that id in
        // the X-SBS-ID header.
        print("EAFacade.initErrorAnalytics; the service received", received(service));
        EAFacade.setSBSUserId("sbs-user-42");
        EAFacade.addBreadcrumb("opened chapter 3");
        EAFacade.reportError(new IllegalStateException("scene not found"));
        // The error report carries the user id and the breadcrumb set just before it, so both
        // calls must come before reportError.
        print("EAFacade.setSBSUserId, addBreadcrumb, reportError; the service received", received(service));
        PluginCrash.crashInPluginFunctionDelayed();
        print("PluginCrash.crashInPluginFunctionDelayed; the service received", received(service));
        // The server is stopped once the error analytics steps are done, because nothing after
        // this point sends to it.
        service.stop();

        NotificationController notifications = new NotificationController();
        // Id 3 is also the id the shown notification is looked up by, the fire time is five
        // seconds ahead, and app_icon is a drawable resource name.
        Notification notification = new Notification(3, System.currentTimeMillis() + 5000, "June's Journey", "Your energy is full!", "app_icon");
        notification.userInfo = "{\"reason\":\"energy\"}";
        notifications.schedule(notification);
        print("NotificationController.schedule", "alarm set");
        // Sending the alarm's PendingIntent directly stands in for waiting five seconds, and the
        // idle below delivers the broadcast it causes.
        shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notificationManager).getNotification(3);
        print("the alarm fires; shown", shadowOf(shown).getContentTitle() + ": " + shadowOf(shown).getContentText());
        // The tap starts an activity, which the shadow application records instead of launching.
        shown.contentIntent.send();
        Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
        // Only create is run, which is enough for the launcher to start UnityPlayerActivity and
        // store the user info.
        Activity launcher = Robolectric.buildActivity(NotificationGameLauncherActivity.class, tap).create().get();
        print("tap the notification; it opens", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        print("NotificationController.hasStoredUserInfo", notifications.hasStoredUserInfo());
        // This returns the userInfo JSON set above, and a second call would return an empty
        // string.
        print("NotificationController.consumeStoredUserInfo", notifications.consumeStoredUserInfo());
        notifications.cancelAll();
        notifications.clearAll();
        print("NotificationController.cancelAll, clearAll; notifications shown", shadowOf(notificationManager).size());

        // The id is sent through UnitySendMessage to AdIdReceiver.OnReceivedAndroidAdId, so it
        // shows up in the Unity log lines that print lists.
        AndroidAdId.fetchAdId("AdIdReceiver");
        print("AndroidAdId.fetchAdId(\"AdIdReceiver\")", "sent");

        Activity appLink = Robolectric.buildActivity(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("junesjourney://chapter/3"))).setup().get();
        // AppLinkData.GetValue returns the opened URI as a string.
        print("open an app link; AppLinkActivity opens " + shadowOf(appLink).getNextStartedActivity().getComponent().getClassName()
                + "; AppLinkData.GetValue()", AppLinkData.GetValue());
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=playstore"));
        // Robolectric delivers broadcasts through the main looper, so the receiver runs only once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        print("install referrer broadcast; InstallReferrerReceiver.referrerString", InstallReferrerReceiver.referrerString);
        // Only pushy.me broadcasts whose origin is pushy are passed on, and the receiver then logs
        // each extra.
        game.sendBroadcast(new Intent("pushy.me").putExtra("origin", "pushy").putExtra("message", "A new chapter is out"));
        shadowOf(Looper.getMainLooper()).idle();
        print("pushy.me broadcast", "handed on");
    }
}
