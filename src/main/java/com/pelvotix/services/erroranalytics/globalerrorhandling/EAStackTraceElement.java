/*
 * Holds one stack frame: the file, a method label and the line number, as ErrorHandler builds them
 * from each java StackTraceElement, with the label formed as class name plus "." plus method name.
 * Equality and hashing use all three fields, and toJSON writes them under "file", "method" and
 * "lineNumber".
 */
package com.pelvotix.services.erroranalytics.globalerrorhandling;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EAStackTraceElement implements IJSONSerializable
{
    private String file;
    private String method;
    private int lineNumber;

    public EAStackTraceElement(String file, String method, int lineNumber)
    {
        this.file = file;
        this.method = method;
        this.lineNumber = lineNumber;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof EAStackTraceElement)) return false;

        EAStackTraceElement that = (EAStackTraceElement) o;

        if (lineNumber != that.lineNumber) return false;
        if (!file.equals(that.file)) return false;
        if (!method.equals(that.method)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier combination over the same fields as equals, so equal frames
        // get equal hash codes.
        int result = file.hashCode();
        result = 31 * result + method.hashCode();
        result = 31 * result + lineNumber;
        return result;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonThis = new JSONObject();
        jsonThis.put("file", file);
        jsonThis.put("method", method);
        jsonThis.put("lineNumber", lineNumber);

        return jsonThis;
    }
}
