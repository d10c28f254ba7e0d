/*
 * Holds the app version, technical version and bundle id and writes them to JSON under "version",
 * "technicalVersion" and "bundleId". The constructor replaces each null or empty argument with a
 * fixed placeholder, so none of the serialized fields is null or empty.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements IJSONSerializable
{
    private String bundleId;
    private String technicalVersion;
    private String version;

    public AppInfo(String version, String technicalVersion, String bundleId)
    {
        // For example, a version of "" is stored as "Unknown", and a null bundleId becomes "<no
        // bundle id set>".
        if(version == null || version.equals(""))
        {
            version = "Unknown";
        }

        this.version = version;
        this.technicalVersion = technicalVersion;

        if(this.technicalVersion == null || this.technicalVersion.equals(""))
        {
            this.technicalVersion = "<no technical version set>";
        }

        this.bundleId = bundleId;

        if(this.bundleId == null || this.bundleId.equals(""))
        {
            this.bundleId = "<no bundle id set>";
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("version", this.version);
        jsonThis.put("technicalVersion", this.technicalVersion);
        jsonThis.put("bundleId", this.bundleId);

        return jsonThis;
    }
}
