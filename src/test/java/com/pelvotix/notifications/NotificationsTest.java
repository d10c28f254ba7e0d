/*
 * Robolectric tests for NotificationController check that scheduling sets an AlarmManager alarm
 * and that a fired alarm shows the notification. They also cover cancel and clear by id or for
 * all, and a tap that goes through NotificationGameLauncherActivity to UnityPlayerActivity and
 * hands the user info over once. Further tests cover the takeover of legacy alarms on
 * construction, Logger forwarding to the game and NotificationTracker's bookkeeping. A fresh
 * NotificationTracker reads the persisted id-to-uuid map, which shows whether the controller kept
 * its records in step with its alarms.
 */
package com.pelvotix.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Context context;
    private NotificationController controller;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The context is the activity UnityPlayerActivity stored, so every manager below belongs
        // to it.
        context = UnityPlayer.currentActivity;
        controller = new NotificationController();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(alarmManager);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void schedule(int id) {
        // Each fire time is a minute ahead plus the id in milliseconds, so nothing is due until
        // fireAlarms runs. For example, id 7 fires 60007 ms from now.
        Notification notification = new Notification(id, System.currentTimeMillis() + 60000 + id, "Title " + id, "Body " + id, "app_icon");
        notification.bigIcon = "app_icon";
        // The comma-separated string becomes the long array {0, 300, 200, 300} on the shown
        // notification.
        notification.vibratePattern = "0, 300, 200, 300";
        notification.number = 3;
        notification.tickerText = "Ticker " + id;
        notification.userInfo = "info " + id;
        controller.schedule(notification);
    }

    private void fireAlarms() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Sending each alarm's PendingIntent directly fires it without moving the clock.
            alarm.operation.send();
        }
        // The broadcasts reach the receiver only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, ?> tracked() {
        // A new tracker is built on every call so it reports what is stored, not state held in
        // memory.
        return new NotificationTracker(context).getAll();
    }

    @Test
    public void scheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
        // The permission is granted before scheduling because the shown notification's vibrate
        // pattern is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        schedule(7);

        fireAlarms();

        android.app.Notification shown = shadowOf(notificationManager).getNotification(7);
        assertEquals("Title 7", shadowOf(shown).getContentTitle());
        assertEquals("Body 7", shadowOf(shown).getContentText());
        assertEquals(3, shown.number);
        assertEquals("Ticker 7", shown.tickerText);
        // The small icon is the drawable found by the name app_icon.
        assertEquals(context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName()),
                shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        assertArrayEquals(new long[] {0, 300, 200, 300}, shown.vibrate);
        // Once a notification is shown, its id drops out of the tracker.
        assertTrue(tracked().isEmpty());
    }

    @Test
    public void cancelRemovesTheAlarmsOfOneIdOrAll() {
        schedule(1);
        schedule(2);
        schedule(3);

        controller.cancel(1);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The tracker's keys are the notification ids as strings.
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), tracked().keySet());

        controller.cancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(tracked().isEmpty());
    }

    @Test
    public void clearRemovesShownNotificationsOfOneIdOrAll() throws Exception {
        schedule(1);
        schedule(2);
        fireAlarms();

        // clear takes down only the notification with the given id and leaves the other one shown.
        controller.clear(1);
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertEquals(1, shadowOf(notificationManager).size());

        controller.clearAll();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void tappingTheNotificationOpensTheGameAndHandsItsUserInfoOverOnce() throws Exception {
        schedule(4);
        schedule(5);
        fireAlarms();

        // Only notification 4 is tapped, so its user info is the one that must come back, not that
        // of 5.
        shadowOf(notificationManager).getNotification(4).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NotificationGameLauncherActivity launcher =
                Robolectric.buildActivity(NotificationGameLauncherActivity.class, tap).create().get();

        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertTrue(controller.hasStoredUserInfo());
        assertEquals("info 4", controller.consumeStoredUserInfo());
        assertFalse(controller.hasStoredUserInfo());
        // After the user info is consumed, a second read returns an empty string, not null.
        assertEquals("", controller.consumeStoredUserInfo());
    }

    @Test
    public void legacyAlarmsStillSetAreTakenOverOnStart() {
        Intent legacyIntent = new Intent(context, NotificationAlarmReceiver.class);
        // This alarm is set straight on AlarmManager with request code 5, as an older scheduler
        // would have done.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(context, 5, legacyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        context.getSharedPreferences(Consts.PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.LEGACY_NOTIFICATION_IDS_KEY, new HashSet<>(Arrays.asList("5", "6"))).commit();

        // Migration runs when the controller is constructed, so a new one is made after the legacy
        // state is in place.
        controller = new NotificationController();

        NotificationTracker tracker = new NotificationTracker(context);
        // Only id 5 is taken over, with MIGRATED_FLAG as its one uuid, while 6 is dropped, and
        // afterwards the legacy id set is removed.
        assertEquals(Collections.singletonMap("5", Collections.singletonList(Consts.MIGRATED_FLAG)), tracker.getAll());
        assertNull(tracker.getAllLegacyIds());

        // Cancelling id 5 also removes the legacy alarm that was taken over.
        controller.cancel(5);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(tracked().isEmpty());
    }

    @Test
    public void nativeLogsReachTheGameWithTheMethodForTheirLevel() {
        ShadowLog.clear();
        Logger.log(LogLevel.Debug, "d");
        Logger.log(LogLevel.Warning, "w");
        Logger.log(LogLevel.Error, "e", new RuntimeException("boom"));

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        assertEquals("PelvotixNotificationLogReceiver.OnReceiveNativeDebugLog(d)", sent.get(0).msg);
        assertEquals("PelvotixNotificationLogReceiver.OnReceiveNativeWarningLog(w)", sent.get(1).msg);
        // An error log appends a newline and then the exception's text after the message.
        assertTrue(sent.get(2).msg.startsWith("PelvotixNotificationLogReceiver.OnReceiveNativeErrorLog(e\njava.lang.RuntimeException: boom"));
    }

    @Test
    public void trackerKeysOneEntryPerIdAndUuid() {
        NotificationTracker tracker = new NotificationTracker(context);
        tracker.add(1, "a");
        // Adding the same uuid twice is stored once, so id 1 ends up holding a and b.
        tracker.add(1, "a");
        tracker.add(1, "b");
        tracker.add(12, "c");

        assertEquals(2, tracker.GetStoredUuids(1).size());
        // Key 12 is kept apart from key 1, so their uuids don't mix.
        assertEquals(Collections.singletonList("c"), tracker.getAll().get("12"));

        tracker.remove(1, "a");
        // Removing a uuid that isn't stored changes nothing.
        tracker.remove(1, "missing");
        assertEquals(Collections.singletonList("b"), tracker.GetStoredUuids(1));

        tracker.remove(1);
        assertEquals(Collections.singleton("12"), tracker.getAll().keySet());
    }
}
