/*
 * Keeps the most recent breadcrumb strings in insertion order, capped at bufferSize (30 by
 * default) by dropping the oldest, and serializes them as a JSON array.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.payload.serialization.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Breadcrumbs implements IJSONSerializable
{
    private int bufferSize = 30;
    private ArrayList<String> crumbs = new ArrayList<String>();

    public void add(String crumb)
    {
        this.crumbs.add(crumb);

        // For example, with bufferSize 30 and 30 crumbs held, adding one removes index 0. A
        // smaller size set later trims only on the next add, and a size of 0 keeps the list empty.
        while (this.crumbs.size() > this.bufferSize)
        {
            this.crumbs.remove(0);
        }
    }

    public List<String> getAll()
    {
        // Returns the backing list itself, so callers see later changes.
        return crumbs;
    }

    public void setBufferSize(int bufferSize)
    {
        if (bufferSize < 0)
        {
            bufferSize = 0;
        }
        this.bufferSize = bufferSize;
    }

    @Override
    public JSONArray toJSON() throws JSONException
    {
        return JSONUtils.listToJSONArray(this.crumbs);
    }
}
