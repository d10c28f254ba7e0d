package com.pelvotix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private NotificationController controller;
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        controller = new NotificationController();
        alarms = shadowOf((AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        Notification notification = new Notification(id, System.currentTimeMillis() + 60000, "Title " + id, "Body " + id, "icon");
        notification.number = 3;
        notification.tickerText = "Ticker " + id;
        notification.userInfo = "info " + id;
        return notification;
    }

    @Test
    public void scheduledNotificationIsShownWhenItsAlarmFires() throws Exception {
        controller.schedule(notification(7));

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        android.app.Notification shown = shadowOf(notificationManager).getNotification(7);
        assertEquals("Title 7", shadowOf(shown).getContentTitle());
        assertEquals("Body 7", shadowOf(shown).getContentText());
        assertEquals(3, shown.number);
        assertEquals("Ticker 7", shown.tickerText);
        assertTrue(new NotificationTracker(UnityPlayer.currentActivity).getAll().isEmpty());
    }
}
