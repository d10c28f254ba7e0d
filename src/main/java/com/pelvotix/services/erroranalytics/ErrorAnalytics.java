/*
 * Turns start reports and error reports into JSON, queues each in payload storage and starts a
 * background upload. The constructor installs the given ErrorHandler as the default
 * uncaught-exception handler and registers this object as its notifier, so uncaught exceptions
 * come back through notifyError. The setters change the user id, foreground flag, breadcrumbs and
 * SBS ids, and only payloads built after a setter call carry the new values. Every payload goes
 * through storeAndSend, which writes it to storage before any upload, so it stays queued until an
 * upload removes it.
 */
package com.pelvotix.services.erroranalytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;
import com.pelvotix.services.erroranalytics.globalerrorhandling.ErrorHandler;
import com.pelvotix.services.erroranalytics.payload.ErrorPayload;
import com.pelvotix.services.erroranalytics.payload.StartPayload;
import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.AppState;
import com.pelvotix.services.erroranalytics.payload.data.Breadcrumbs;
import com.pelvotix.services.erroranalytics.payload.data.DeviceInfo;
import com.pelvotix.services.erroranalytics.payload.data.Event;
import com.pelvotix.services.erroranalytics.payload.data.SBSInfo;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ErrorAnalytics implements IErrorNotifier {
    // Helper
    private final Context context;

    // Service Objects:
    private final IRemoteService remoteService;
    /**
     * The same store is handed to each UploadTask, which reads and deletes from it.
     */
    private final IPayloadStorage storage;

    // Payload relevant
    private final AppInfo appInfo;
    /**
     * Copied into each start and error payload when that payload is built; null until
     * setGameUserId is called.
     */
    private String gameUserId;
    private Breadcrumbs breadcrumbs;
    private SBSInfo sbsInfo;
    /**
     * Passed to AppState for fatal events; false until setIsInForeground is called.
     */
    private boolean isInForeground;

    // Intercepting error handler
    private ErrorHandler errorHandler;

    // Background thread
    private UploadTask uploadTask;

    // Constructor
    public ErrorAnalytics(Context context, AppInfo appInfo, String sbsId, IPayloadStorage storage, IRemoteService remoteService, ErrorHandler errorHandler) {
        this.context = context;

        this.remoteService = remoteService;
        this.sbsInfo = new SBSInfo(sbsId);

        this.storage = storage;
        this.appInfo = appInfo;
        this.breadcrumbs = new Breadcrumbs();

        // register as notifier for unhandled errors:
        this.errorHandler = errorHandler;
        errorHandler.setNotifier(this);
        // Replaces any earlier default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(errorHandler);
    }

    public void addBreadcrumb(String msg) {
        breadcrumbs.add(msg);
    }

    @Override
    public void notifyError(String type, String message, List<EAStackTraceElement> stacktrace, String stacktraceRaw) {
        HashMap<String,String> customData = new HashMap<String,String>();
        try {
            // Every reported error is recorded with Fatal severity, and customData is always empty
            // here.
            Event event = new Event(type, message, gameUserId, Event.Severity.Fatal, appInfo, stacktrace, stacktraceRaw, breadcrumbs, customData, new DeviceInfo(context), new AppState(context, isInForeground));

            // Write fatal-marker-file:
            File markerFile = new File(context.getApplicationInfo().dataDir + File.separator + "files" + File.separator + ".last_fatal_marker");
            try {
                // createNewFile returns false when the marker already exists, so setLastModified
                // is what refreshes its time on each fatal error; a failure is only logged and the
                // report still goes on.
                markerFile.createNewFile();
                markerFile.setLastModified(System.currentTimeMillis());
            } catch (Exception e) {
                Log.i("SDK-EA-Android", "Exception received when writing marker file " + markerFile + " " + e.toString());
            }

            storeAndSend(new ErrorPayload(event, sbsInfo).toJSON().toString(), Endpoint.Error);
        } catch (JSONException e) {
            // A JSONException while building or serialising the payload is logged, and the error
            // is dropped without being stored.
            Log.e("SDK-EA-Android", "JSON Error: " + e.toString());
        }
    }

    private void sendUnsentPayloads() {
        // Only one upload runs at a time. If the last task has not finished, this returns;
        // anything just stored is picked up by a later round, because each task reads everything
        // in storage.
        if ((uploadTask != null) && (uploadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            Log.d("SDK-EA-Android", "Unsent payloads are currently being sent, waiting for next round");
            return;
        }

        Log.d("SDK-EA-Android", "Starting to send unsent payloads");
        // An AsyncTask can execute only once, so each round needs a new task.
        uploadTask = new UploadTask(remoteService, storage);
        uploadTask.execute();
    }

    private void storeAndSend(String payload, Endpoint endpoint) {
        // Storing first lets the upload task, which reads only from storage, find this payload.
        storage.store(payload, endpoint);
        sendUnsentPayloads();
    }

    public void setBreadcrumbBufferSize(int size) {
        breadcrumbs.setBufferSize(size);
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setIsInForeground(boolean inForeground) {
        this.isInForeground = inForeground;
    }

    public void setSBSDeviceId(String deviceId) {
        sbsInfo.setDeviceId(deviceId);
    }

    public void setSBSUserId(String userId) {
        sbsInfo.setUserId(userId);
    }

    /**
     * Sends a Start payload from the current SBS info, device info and game user id, so call the
     * setters first if it should carry them.
     */
    public void start() {
        try {
            storeAndSend(new StartPayload(sbsInfo, new DeviceInfo(context), appInfo, gameUserId).toJSON().toString(), Endpoint.Start);
        } catch (JSONException e) {
            Log.e("SDK-EA-Android", "JSON Error: " + e.toString());
        }
    }
}
