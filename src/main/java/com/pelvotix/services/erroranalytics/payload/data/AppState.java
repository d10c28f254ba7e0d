/*
 * Takes a snapshot at construction of process memory, the system low-memory flag, elapsed time and
 * the foreground state, and serializes it as an event's "appState". The static startTime is the
 * shared zero point for "duration": it is set when the class loads and reset by init, which
 * EAFacade calls during initialization.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import android.app.ActivityManager;
import android.content.Context;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AppState implements IJSONSerializable
{
    private static long startTime = Tools.getUnixTime();
    private long memoryUsage;
    private long totalMemory;
    private long maxMemory;
    private long runningTime;
    private boolean lowMemory;
    private boolean inForeground;

    public AppState(Context context, boolean isInForeground)
    {
        try
        {
            // The whole snapshot shares one try block, so a failure partway leaves the remaining
            // fields at 0 or false; inForeground is assigned last.
            final Runtime instance = Runtime.getRuntime();
            final long freeMemory = instance.freeMemory();
            this.totalMemory = instance.totalMemory();
            // Used heap is allocated minus free: for example, a totalMemory of 64 MB and a
            // freeMemory of 20 MB give a memoryUsage of 44 MB.
            this.memoryUsage = this.totalMemory - freeMemory;
            this.maxMemory = instance.maxMemory();
            this.lowMemory = hasLowMemory(context);
            // runningTime is in whatever unit Tools.getUnixTime returns and is counted from the
            // last init or from class loading.
            this.runningTime = Tools.getUnixTime() - startTime;
            this.inForeground = isInForeground;
        }
        catch (Exception e)
        {
            Tools.logException(e, "constructor/1");
        }
    }

    private boolean hasLowMemory(Context context)
    {
        try
        {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            return mi.lowMemory;
        }
        catch (Exception e)
        {
            Tools.logException(e, "hasLowMemory/1");
        }

        // Any failure while reading ActivityManager is logged and treated as not being low on
        // memory.
        return false;
    }

    public static void init()
    {
        startTime = Tools.getUnixTime();
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("memoryUsage", this.memoryUsage);
        jsonThis.put("runtimeTotalMemory", this.totalMemory);
        jsonThis.put("runtimeMaxMemory", this.maxMemory);
        jsonThis.put("lowMemory", this.lowMemory);
        jsonThis.put("duration", this.runningTime);
        jsonThis.put("inForeground", this.inForeground);

        return jsonThis;
    }
}
