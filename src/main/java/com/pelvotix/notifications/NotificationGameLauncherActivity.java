/*
 * Runs when a notification is tapped. It starts the app's launcher activity, saves the
 * notification's user info for the game to read later, and finishes itself.
 */
package com.pelvotix.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NotificationGameLauncherActivity extends Activity {

	/**
     * Finds the launcher activity class of the given context's package.
     * 
     * @param context context whose package is looked up
     * @return the launcher activity class
     * @throws ClassNotFoundException if the launcher class cannot be loaded
     */
    public static Class GetMainLauncherActivity(Context context)
            throws ClassNotFoundException {
        String packageName = context.getPackageName();

        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // If the package has no launch intent, this throws and onCreate logs the error.
        String className = intent.getComponent().getClassName();
        return Class.forName(className);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LogLevel.Debug, "NotificationGameLauncherActivity: onCreate");

        try {
            Class<?> gameLauncherActivityClass = GetMainLauncherActivity(this);
            Intent intentToStartGame = new Intent(this, gameLauncherActivityClass);
            // SINGLE_TOP reuses the game activity if it is already on top, instead of stacking a
            // new copy.
            intentToStartGame.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentToStartGame);

            Bundle bundle = getIntent().getBundleExtra(Consts.BUNDLE_KEY);
            Notification notification = (Notification)bundle.getSerializable(Consts.NOTIFICATION_KEY);
            String userInfo = notification.userInfo;
            if (userInfo == null) {
                // Storing an empty string still marks that user info is waiting, so hasUserInfo
                // returns true.
                userInfo = "";
            }
            new NotificationUserInfoStore(this).storeUserInfo(userInfo);
        } catch (Exception e) {
            Logger.log(LogLevel.Error, "NotificationGameLauncherActivity: Error launching game from notification", e);
        }

        // Runs even after an error, so this activity never stays on screen.
        finish();
    }

}
