/*
 * Handles the alarm that schedule sets and turns the Notification in its bundle into a system
 * notification. The builder resolves icons and sounds by resource name in the app package. Tapping
 * the notification opens NotificationGameLauncherActivity with the same bundle. After posting, the
 * receiver removes the tracker entry whose uuid is the intent action, so the tracker keeps only
 * alarms that have not fired yet.
 */
package com.pelvotix.notifications;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

public class NotificationAlarmReceiver extends BroadcastReceiver {

	private NotificationCompat.Builder CreateBuilderForNotification(
			Notification notification, Context context) {
        Resources resources = context.getResources();

        // If no drawable has this name, getIdentifier returns 0.
        int smallIconId = resources.getIdentifier(notification.smallIcon, "drawable",
        		context.getPackageName()); 
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        	.setSmallIcon(smallIconId)
			.setContentTitle(notification.title)
			.setContentText(notification.body)
			.setWhen(notification.fireDate)
			.setAutoCancel(true);

        if (notification.bigIcon != null && !notification.bigIcon.isEmpty()) {
        	int bigIconId = resources.getIdentifier(notification.bigIcon,
        			"drawable", context.getPackageName());
        	Bitmap bigIcon = BitmapFactory.decodeResource(resources, bigIconId);
        	builder.setLargeIcon(bigIcon);
        }
        
        if (notification.number > 0) {
            builder.setNumber(notification.number);
        }

        if (hasVibratePermission(context)) { 
            if (notification.vibratePattern != null) {
                // The pattern must use exactly ", " between numbers: "0, 200, 100" becomes {0,
                // 200, 100}. Any other form makes parseLong throw, and the catch in onReceive then
                // posts nothing.
                String[] vibrateStrings = notification.vibratePattern.split(", ");
                long[] vibrate = new long[vibrateStrings.length];

                for (int i=0; i<vibrateStrings.length; i++) {
                    vibrate[i] = Long.parseLong(vibrateStrings[i]);
                }

                builder.setVibrate(vibrate);
                // A custom pattern replaces the default vibration, so only the default lights are
                // added.
                builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
            } else {
            	builder.setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_VIBRATE);
            }
        }

        if (notification.sound != null && !notification.sound.isEmpty()) {
            int soundId = resources.getIdentifier(notification.sound, "raw", context.getPackageName());
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
            builder.setSound(soundUri);
        } else {
        	// With no named sound, the system default notification sound is used.
        	Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            builder.setSound(uri);
        }

        if (notification.tickerText != null &&
            !notification.tickerText.isEmpty()) {
            builder.setTicker(notification.tickerText);
        }

		return builder;
	}

    private boolean hasVibratePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) ==
            PackageManager.PERMISSION_GRANTED;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getBundleExtra(Consts.BUNDLE_KEY);
            // A missing bundle or notification throws here, and the catch below logs it.
            Notification notification = (Notification) bundle.getSerializable(Consts.NOTIFICATION_KEY);
            Logger.log(LogLevel.Debug, "NotificationAlarmReceiver: onReceive " + notification.title);

            NotificationCompat.Builder builder = CreateBuilderForNotification(notification, context);

            Intent intentToLaunchGame = new Intent(context, NotificationGameLauncherActivity.class);
            intentToLaunchGame.putExtra(Consts.BUNDLE_KEY, bundle);
            // The request code is the notification id, so a later tap intent for the same id
            // replaces this one's extras because of FLAG_UPDATE_CURRENT.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notification.id, intentToLaunchGame,
                PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification.id, builder.build());

            NotificationTracker notificationTracker = new NotificationTracker(context);

            // The action carries the uuid that schedule set. Alarms migrated from the legacy
            // scheme have no action and are tracked under MIGRATED_FLAG.
            String uuid = intent.getAction();
            if (uuid != null) {
                notificationTracker.remove(notification.id, uuid);
            } else {
                Logger.log(LogLevel.Debug, "NotificationAlarmReceiver: removing migrated notification: " + notification.id);
                notificationTracker.remove(notification.id, Consts.MIGRATED_FLAG);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.Error, "NotificationAlarmReceiver: Error creating notification", e);
        }
	}
}
