/*
 * Collects device facts once in the constructor and serializes them as the "device" block of start
 * and error payloads. The constructor runs four separate steps (OS, memory, locale and screen),
 * each catching and logging its own exception, so a failing step leaves only its own fields at
 * null or 0. The screen step uses the nested DisplayHelper to read the display size with the width
 * set to the shorter side, then orders the two sides longest first, and uses getScreenDensity for
 * the dpi value.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements IJSONSerializable
{
    /**
     * Both memory fields are filled from the same ActivityManager.MemoryInfo.totalMem value.
     */
    private long physicalRamSize;
    private long totalMemory;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String deviceCode;
    private String screenResolution;
    private int screenDensity;
    private int apiLevel;
    private String locale;
    private String osName;

    public DeviceInfo(Context context)
    {
        updateOSInfo();
        updateMemoryInfo(context);
        updateLocaleInfo();
        updateScreenInfo(context);
    }

    /**
     * Reads display metrics from the default display of the context's WindowManager; all of the
     * work happens in the constructor.
     */
    public static class DisplayHelper
    {
        public int mScreenWidth = -1;
        public int mScreenHeight = -1;
        public int mScreenDpi = -1;
        public boolean mHasSoftKeys = false;
        /**
         * The physical size from the platform's raw-size calls; it stays equal to the metrics size
         * when those calls are not available or fail.
         */
        public int absScreenWidth, absScreenHeight;

        public DisplayHelper(Context context)
        {
            init(context);
        }

        public boolean hasSoftKeys()
        {
            return mScreenWidth < absScreenWidth || mScreenHeight < absScreenHeight;
        }

        private void init(Context context)
        {
            DisplayMetrics met = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(met);
            mScreenDpi = met.densityDpi;

            // Normalizes to portrait: for metrics 1920 wide and 1080 high, mScreenWidth becomes
            // 1080 and mScreenHeight becomes 1920.
            if (met.heightPixels <= met.widthPixels)
            {
                mScreenWidth = met.heightPixels;
                mScreenHeight = met.widthPixels;
            }
            else
            {
                mScreenWidth = met.widthPixels;
                mScreenHeight = met.heightPixels;
            }

            // Gives the abs size a default in case neither reflective branch below runs or
            // succeeds.
            absScreenWidth = mScreenWidth;
            absScreenHeight = mScreenHeight;

            // On API 14 to 16 the raw size is read through getRawWidth and getRawHeight by
            // reflection; these values are taken as the display reports them, without the portrait
            // swap above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {
                    absScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    absScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                }
                catch (Exception e)
                {
                    //ignore exception
                }
            }

            // From API 17, getRealSize fills a Point with the full display size; reflection is
            // used here too, and any failure keeps the earlier values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);

                    absScreenWidth = realSize.x;
                    absScreenHeight = realSize.y;
                }
                catch (Exception e)
                {
                    //ignore exception
                }
            }
        }
    }

    /**
     * Returns dpi: on API 14 and up this is the densityDpi of the default display; otherwise it is
     * the scale factor times DENSITY_DEFAULT (160), so 1.5 gives 240. It returns -1 if an
     * exception occurs before either assignment.
     */
    public static float getScreenDensity(Context context)
    {
        float density = -1;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                final DisplayMetrics metrics = new DisplayMetrics();
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                density = metrics.densityDpi;
            }
            else
            {
                density = context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;
            }
        }
        catch (Exception e)
        {
            Tools.logException(e, "getScreenDensity/1");
        }
        return density;
    }

    private void updateLocaleInfo()
    {
        try
        {
            this.locale = Locale.getDefault().toString();
        }
        catch (Exception e)
        {
            Tools.logException(e, "updateLocaleInfo/1");
        }
    }

    private void updateMemoryInfo(Context context)
    {
        try
        {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            this.physicalRamSize = mi.totalMem;
            this.totalMemory = mi.totalMem;
        }
        catch (Exception e)
        {
            Tools.logException(e, "updateMemoryInfo/1");
        }
    }

    private void updateOSInfo()
    {
        try
        {
            this.osVersion = Build.VERSION.RELEASE;
            this.deviceCode = Build.DEVICE;
            this.osName = Build.VERSION.CODENAME;
            this.manufacturer = Build.MANUFACTURER;
            this.model = Build.MODEL;
            this.apiLevel = Build.VERSION.SDK_INT;
        }
        catch (Exception e)
        {
            Tools.logException(e, "updateOSInfo/1");
        }
    }

    private void updateScreenInfo(Context context)
    {
        try
        {
            DisplayHelper helper = new DisplayHelper(context);
            // Reorders the normalized sides so the string puts the longest side first; for
            // example, 1080 and 1920 become "1920x1080".
            int screenHeight = Math.min(helper.mScreenWidth, helper.mScreenHeight);
            int screenWidth = Math.max(helper.mScreenWidth, helper.mScreenHeight);
            this.screenResolution = String.format("%dx%d", screenWidth, screenHeight);
            // The float dpi is truncated to an int, and a failed lookup stores -1.
            this.screenDensity = (int) getScreenDensity(context);

        }
        catch (Exception e)
        {
            Tools.logException(e, "updateScreenInfo/1");
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("physicalRamSize", this.physicalRamSize);
        jsonThis.put("totalMemory", this.totalMemory);
        jsonThis.put("manufacturer", this.manufacturer);
        jsonThis.put("model", this.model);
        jsonThis.put("deviceCode", this.deviceCode);
        jsonThis.put("osVersion", this.osVersion);
        jsonThis.put("osName", "android");
        jsonThis.put("apiLevel", this.apiLevel);
        jsonThis.put("locale", this.locale);
        jsonThis.put("screenResolution", this.screenResolution);
        jsonThis.put("screenDensity", this.screenDensity);

        return jsonThis;
    }
}
