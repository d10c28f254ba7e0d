/*
 * Holds one error occurrence and serializes it as the element of an error payload's "events"
 * array. The constructor stamps createdAt and stores every argument by reference, so breadcrumbs,
 * metaData, appState and deviceInfo are read only when toJSON runs. toJSON calls into severity,
 * appInfo, breadcrumbs, appState and deviceInfo, so these must be non-null; stacktrace and
 * metaData are converted through JSONUtils.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import android.util.Log;

import com.pelvotix.services.erroranalytics.globalerrorhandling.EAStackTraceElement;
import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.payload.serialization.JSONUtils;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements IJSONSerializable
{
    /**
     * Serialized by lower-casing the constant name, so Fatal is sent as "fatal".
     */
    public enum Severity
    {
        Fatal, Error, Warning
    }

    private String errorType;
    private String message;
    private Severity severity;
    private AppInfo appInfo;
    private List<EAStackTraceElement> stacktrace;
    private Breadcrumbs breadcrumbs;
    private Map<String, String> metaData;
    private AppState appState;
    private DeviceInfo deviceInfo;
    private long createdAt;
    private String gameUserId;
    private String stacktraceRaw;

    public Event(String errorType, String message, String gameUserId, Severity severity, AppInfo appInfo, List<EAStackTraceElement> stacktrace, String stacktraceRaw, Breadcrumbs breadcrumbs, Map<String, String> metaData, DeviceInfo deviceInfo, AppState appState) {
        try
        {
            // If the clock call throws, the error is only logged and createdAt keeps 0.
            this.createdAt = Tools.getUnixTime();
        }
        catch(Exception e)
        {
            Log.e("SDK-EA-Android", e.toString());
        }
        this.errorType = errorType;
        this.message = message;
        this.severity = severity;
        this.appInfo = appInfo;
        this.stacktrace = stacktrace;
        this.breadcrumbs = breadcrumbs;
        this.metaData = metaData;
        this.appState = appState;
        this.deviceInfo = deviceInfo;
        this.gameUserId = gameUserId;
        this.stacktraceRaw = stacktraceRaw;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("createdAt", this.createdAt);
        jsonThis.put("severity", this.severity.toString().toLowerCase());
        jsonThis.put("userId", this.gameUserId);
        jsonThis.put("app", this.appInfo.toJSON());
        jsonThis.put("errorType", this.errorType);
        jsonThis.put("message", this.message);
        jsonThis.put("stacktrace", JSONUtils.listToJSONArray(this.stacktrace));
        jsonThis.put("breadcrumbs", this.breadcrumbs.toJSON());
        jsonThis.put("metaData", JSONUtils.mapToJSONObject(this.metaData));
        jsonThis.put("appState", this.appState.toJSON());
        jsonThis.put("device", this.deviceInfo.toJSON());
        // The printed trace text is sent beside the structured frames under "stacktrace".
        jsonThis.put("stacktraceRaw", this.stacktraceRaw);

        return jsonThis;
    }
}
