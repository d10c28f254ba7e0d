/*
 * Java entry point that the Unity layer calls to schedule, cancel and clear notifications. Each
 * scheduled alarm gets a uuid as its intent action and is recorded in NotificationTracker as
 * "id,uuid". Cancelling rebuilds a matching PendingIntent from those records. The constructor
 * migrates legacy ids first, then routes every Logger message to a Unity receiver object.
 */
package com.pelvotix.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationController {
    /**
     * Captured when the object is created; all later calls use this same activity.
     */
    private final Activity currentActivity = UnityPlayer.currentActivity;

    private final NotificationTracker notificationTracker;
    private final NotificationUserInfoStore notificationUserInfoStore;

    public NotificationController(){
        notificationTracker = new NotificationTracker(currentActivity);
        notificationUserInfoStore = new NotificationUserInfoStore(currentActivity);
        // Runs before the Unity log handler is installed, so migration messages reach only the
        // Android log.
        MigrateLegacyNotifications();

        Logger.logEventHandler = new Logger.LogEventHandler() {
            @Override
            public void handleLog(LogLevel logLevel, String msg) {
                switch (logLevel) {
                    case Debug:
                        UnityPlayer.UnitySendMessage("PelvotixNotificationLogReceiver",
                                "OnReceiveNativeDebugLog", msg);
                        break;
                    case Warning:
                        UnityPlayer.UnitySendMessage("PelvotixNotificationLogReceiver",
                                "OnReceiveNativeWarningLog", msg);
                        break;
                    case Error:
                        UnityPlayer.UnitySendMessage("PelvotixNotificationLogReceiver",
                                "OnReceiveNativeErrorLog", msg);
                        break;
                }
            }
        };
    }

    private void MigrateLegacyNotifications() {
        Set<String> legacyIds = notificationTracker.getAllLegacyIds();

        if (legacyIds == null) {
            return;
        }

        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);

        for (String currId : legacyIds) {
            // Legacy alarms were registered without an action, one per notification id
            int id = Integer.valueOf(currId);
            // FLAG_NO_CREATE returns null when no matching alarm intent exists, so only legacy
            // alarms that are still pending get tracked.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity,
                    id, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                Logger.log(LogLevel.Debug, "NotificationController: Migrating id:" + currId);
                notificationTracker.add(id, Consts.MIGRATED_FLAG);
            }
        }

        notificationTracker.removeAllLegacyIds();
    }

    public void cancel(int id) {
        List<String> notifications = notificationTracker.GetStoredUuids(id);
        for (String uuid : notifications) {
            AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(
                    Context.ALARM_SERVICE);
            Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);
            // PendingIntent matching ignores extras but compares the action, so the action must
            // match the way the alarm was registered.
            if (!uuid.equals(Consts.MIGRATED_FLAG)) {
                intent.setAction(uuid);
            }
            PendingIntent alarmIntent = PendingIntent.getBroadcast(currentActivity,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(alarmIntent);
            // Removes every uuid for this id. The uuid list was read before the loop, so the
            // remaining alarms are still cancelled.
            notificationTracker.remove(id);
            Logger.log(LogLevel.Debug, "NotificationController: Canceled notification with id: " + id);
        }
    }

    public void cancelAll(){
        AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);
        Map<String, ArrayList<String>> storedNotificationIds = notificationTracker.getAll();
        
        for (Map.Entry<String, ArrayList<String>> entry : storedNotificationIds.entrySet()) {
            int id = Integer.valueOf(entry.getKey());
            for (String uuid : entry.getValue()) {
                if (!uuid.equals(Consts.MIGRATED_FLAG)) {
                    intent.setAction(uuid);
                } else {
                    // The intent is shared across iterations, so a previous uuid must be cleared
                    // to match a migrated alarm.
                    intent.setAction(null);
                }
                PendingIntent alarmIntent = PendingIntent.getBroadcast(currentActivity,
                        id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.cancel(alarmIntent);
                Logger.log(LogLevel.Debug, "NotificationController: Canceled notification with id: " + id + " and uuid: " + uuid);
            }
        }

        notificationTracker.removeAll();
        Logger.log(LogLevel.Debug, "NotificationController: Done cancelling all notifications. ");
    }

    public void clear(int id) {
        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes only a notification already shown; a pending alarm for this id still fires.
        notificationManager.cancel(id);
    }

    public void clearAll() {
        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
    }

    public String consumeStoredUserInfo() {
        return notificationUserInfoStore.consumeUserInfo();
    }

    public boolean hasStoredUserInfo() {
        boolean hasUserInfo = notificationUserInfoStore.hasUserInfo();
        Logger.log(LogLevel.Debug, "NotificationController: Has stored user info: " + hasUserInfo);
        return hasUserInfo;
    }

    public void schedule(Notification notification) {
        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(Consts.NOTIFICATION_KEY, notification);
        intent.putExtra(Consts.BUNDLE_KEY, bundle);
        // The identity hash in hex becomes the uuid. For example, 0x1a2b3c gives "1a2b3c", stored
        // as "5,1a2b3c" for id 5. Distinct actions let two schedules with the same id keep
        // separate alarms.
        String uuid = Integer.toHexString(System.identityHashCode(notification));
        intent.setAction(uuid);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(currentActivity, notification.id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)currentActivity.getSystemService(
                Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when wall-clock time reaches fireDate.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notification.fireDate, alarmIntent);

        notificationTracker.add(notification.id, uuid);
        Logger.log(LogLevel.Debug, "NotificationController: Notification scheduled in " + new Date(notification.fireDate).toString());
    }
}
