/*
 * Builds the JSON body sent at start: the notifier version, SBSInfo, the creation time, device and
 * app details, and the game user id under "userId". createdAt is fixed once in the constructor,
 * while the nested objects are serialized anew on each toJSON call.
 */
package com.pelvotix.services.erroranalytics.payload;

import com.pelvotix.services.erroranalytics.payload.data.AppInfo;
import com.pelvotix.services.erroranalytics.payload.data.Constants;
import com.pelvotix.services.erroranalytics.payload.data.DeviceInfo;
import com.pelvotix.services.erroranalytics.payload.data.SBSInfo;
import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPayload implements IJSONSerializable
{
    private SBSInfo sbsInfo;
    private DeviceInfo deviceInfo;
    private AppInfo appInfo;
    private long createdAt;
    private String gameUserId;

    public StartPayload(SBSInfo sbsInfo, DeviceInfo deviceInfo, AppInfo appInfo, String gameUserId)
    {
        this.sbsInfo = sbsInfo;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.gameUserId = gameUserId;
        try
        {
            // If Tools.getUnixTime throws, the exception is logged and createdAt stays 0, so the
            // payload is still built.
            this.createdAt = Tools.getUnixTime();
        }
        catch(Exception e)
        {
            Tools.logException(e, "start/1");
        }
    }

    @Override
    public Object toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("notifierVersion", Constants.notifierVersion);
        jsonThis.put("sbsInfo", sbsInfo.toJSON());
        jsonThis.put("createdAt", createdAt);
        jsonThis.put("device", deviceInfo.toJSON());
        jsonThis.put("app", appInfo.toJSON());
        jsonThis.put("userId", gameUserId);
        return jsonThis;
    }
}
