/*
 * Lets an object supply its own JSON value for list serialization.
 */
package com.pelvotix.services.erroranalytics.payload.serialization;

import org.json.JSONException;

public interface IJSONSerializable{
    Object toJSON() throws JSONException;
}
