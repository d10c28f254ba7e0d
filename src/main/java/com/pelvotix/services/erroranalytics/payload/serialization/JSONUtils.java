/*
 * Converts lists and string maps into org.json containers, logging and skipping any element whose
 * conversion throws instead of failing the whole result.
 */
package com.pelvotix.services.erroranalytics.payload.serialization;

import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Returns null for a null list; items implementing IJSONSerializable are replaced by their
     * toJSON result, and all others are put unchanged.
     */
    public static <T> JSONArray listToJSONArray(List<T> items) throws JSONException {
        if(items == null) {
            return null;
        } else {
            JSONArray result = new JSONArray();
            for(Object item : items) {
                try {
                    if(item != null && item instanceof IJSONSerializable) {
                        result.put(((IJSONSerializable) item).toJSON());
                    } else {
                        result.put(item);
                    }
                } catch (Exception e) {
                    // A failing item is logged and left out, so the array can be shorter than the
                    // list: a three-item list whose second toJSON throws yields two entries.
                    Tools.logException(e, "listToJSONArray/1");
                }
            }
            return result;
        }
    }

    /**
     * Returns null for a null map; an entry whose put throws is logged and skipped while the other
     * entries are kept.
     */
    public static JSONObject mapToJSONObject(Map<String, String> items) throws JSONException {
        if(items == null) {
            return null;
        } else {
            JSONObject result = new JSONObject();
            for (Map.Entry<String, String> property : items.entrySet()) {
                try {
                    result.put(property.getKey(), property.getValue());
                } catch (Exception e) {
                    Tools.logException(e, "mapToJSONObject/1");
                }
            }
            return result;
        }
    }
}
