/*
 * Builds the JSON body for one error report, with the event as the only element of an "events"
 * array beside the notifier version from Constants and the SBSInfo block. Both nested objects are
 * serialized only when toJSON runs, so SBSInfo setter calls made after construction still appear.
 */
package com.pelvotix.services.erroranalytics.payload;

import com.pelvotix.services.erroranalytics.payload.data.Constants;
import com.pelvotix.services.erroranalytics.payload.data.Event;
import com.pelvotix.services.erroranalytics.payload.data.SBSInfo;
import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorPayload implements IJSONSerializable
{
    private Event event;
    private SBSInfo sbsInfo;

    public ErrorPayload(Event event, SBSInfo sbsInfo)
    {
        this.event = event;
        this.sbsInfo = sbsInfo;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject eventJSON = event.toJSON();
        JSONArray eventsJSON = new JSONArray();
        eventsJSON.put(0, eventJSON);

        JSONObject jsonThis = new JSONObject();
        jsonThis.put("notifierVersion", Constants.notifierVersion);
        jsonThis.put("sbsInfo", sbsInfo.toJSON());
        jsonThis.put("events", eventsJSON);

        return jsonThis;
    }
}
