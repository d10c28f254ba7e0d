/*
 * Static entry point that builds the error analytics objects once and then forwards game calls to
 * them. initErrorAnalytics creates an SBSErrorService for the game id, a FilePayloadStorage rooted
 * at the resolved data directory, an ErrorHandler that keeps the previous default
 * uncaught-exception handler, and an ErrorAnalytics holding all of these plus an AppInfo. It then
 * restarts the AppState clock, sets the game user id and starts ErrorAnalytics. The static fields
 * hold this state, so every other public method except isInitialized needs initErrorAnalytics to
 * have run first.
 */
package com.pelvotix.services.erroranalytics.facade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.pelvotix.services.erroranalytics.ErrorAnalytics;
import com.pelvotix.services.erroranalytics.datastore.FilePayloadStorage;
import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;
import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.AppState;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;
import com.pelvotix.services.erroranalytics.remoteservice.SBSErrorService;
import com.pelvotix.services.erroranalytics.tools.Tools;

public class EAFacade
{
    /**
     * Assigned only in setUpDependencies; until then these are null, and the forwarding methods
     * below fail with a NullPointerException.
     */
    private static ErrorAnalytics errorAnalytics;
    private static IRemoteService service;
    private static IPayloadStorage storage;
    private static ErrorHandler errorHandler;

    private static boolean initialized = false;

    public static void addBreadcrumb(String breadcrumb)
    {
        errorAnalytics.addBreadcrumb(breadcrumb);
    }

    public static void initErrorAnalytics(Context context, String gameId, String gameUserId, String appVersion, String technicalVersion, String bundleId)
    {
        // A repeated call only logs a warning and returns, leaving the objects from the first call
        // in place, so later arguments such as a different gameId are ignored.
        if (initialized)
        {
            Log.w("SDK-EA-Android", "Attempt to initialize Android error analytics more than once");
            return;
        }

        initialized = true;

        // The dependencies must exist before startErrorAnalytics, because it calls into
        // errorAnalytics.
        setUpDependencies(context, gameId, appVersion, technicalVersion, bundleId);
        startErrorAnalytics(gameUserId);
    }

    public static boolean isInitialized() { return initialized; }

    public static void reportError(Throwable error)
    {
        errorHandler.reportError(error);
    }

    private static String resolveCacheDir(Context context)
    {
        String cacheDir;

        try
        {
            // The application's data directory is preferred; getCacheDir is used only if reading
            // it throws, and an exception from that fallback is not caught here.
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            cacheDir = applicationInfo.dataDir;
            Log.d("SDK-EA-Android", "Cache dir: " + cacheDir);
        }
        catch (Exception e)
        {
            Tools.logException(e, "resolveCacheDir/1");
            Log.e("SDK-EA-Android", "Unable to get data directory, trying cacheDir as backup");
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    public static void setBreadcrumbBufferSize(int size)
    {
        errorAnalytics.setBreadcrumbBufferSize(size);
    }

    public static void setIsInForeground(boolean foreground)
    {
        errorAnalytics.setIsInForeground(foreground);
    }

    public static void setSBSDeviceId(String deviceId)
    {
        errorAnalytics.setSBSDeviceId(deviceId);
    }

    public static void setSBSUserId(String userId)
    {
        errorAnalytics.setSBSUserId(userId);
    }

    private static void setUpDependencies(Context context, String gameId, String appVersion,
                                          String technicalVersion, String bundleId)
    {
        service = new SBSErrorService(gameId);
        String cacheDir = resolveCacheDir(context);
        storage = new FilePayloadStorage(cacheDir);
        // forward handling of uncaught exceptions to default handler
        final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is read before ErrorAnalytics is built; ErrorHandler hands
        // crashes on to it only when a thread is given, which is never the case for reportError.
        errorHandler = new ErrorHandler(originalHandler);
        errorAnalytics = new ErrorAnalytics(context, new AppInfo(appVersion, technicalVersion, bundleId), gameId, storage, service, errorHandler);
    }

    private static void startErrorAnalytics(String gameUserId)
    {
        // Resets the start time that AppState subtracts to compute the duration it reports, so
        // durations count from initialization rather than from class loading.
        AppState.init();
        errorAnalytics.setGameUserId(gameUserId);
        errorAnalytics.start();
    }
}
