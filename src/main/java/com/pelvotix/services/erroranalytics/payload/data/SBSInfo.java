/*
 * Identifies the game, platform, user and device in both payload types, with the platform fixed to
 * "android". Until setUserId or setDeviceId is called, those ids hold placeholder strings. It has
 * its own toJSON method, though it does not implement IJSONSerializable.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SBSInfo
{
    private String gameId;
    private static String system = "android";
    private String userId;
    private String deviceId;

    public SBSInfo(String gameId)
    {
        this.gameId = gameId;
        this.userId = "<no user id set>";
        this.deviceId = "<no device id set>";
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("gameId", this.gameId);
        jsonThis.put("system", system);
        jsonThis.put("userId", this.userId);
        jsonThis.put("deviceId", this.deviceId);

        return jsonThis;
    }
}
