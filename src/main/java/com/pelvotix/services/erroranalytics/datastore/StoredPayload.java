/*
 * Pairs a payload's content and endpoint with a handle that identifies it to the storage that
 * created it. There are no setters. Equality and the hash use all three fields, so two reads of
 * the same file compare equal.
 */
package com.pelvotix.services.erroranalytics.datastore;

import com.pelvotix.services.erroranalytics.Endpoint;

public class StoredPayload {
    private String content;
    private Endpoint endpoint;
    /**
     * Opaque to callers; FilePayloadStorage stores the file name here and reads it back in delete.
     */
    private Object handle;

    public StoredPayload(String content, Endpoint endpoint, Object handle) {
        this.handle = handle;
        this.content = content;
        this.endpoint = endpoint;
    }

    public String getContent() {
        return content;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public Object getHandle() {
        return handle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoredPayload)) return false;

        StoredPayload that = (StoredPayload) o;

        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (endpoint != that.endpoint) return false;
        if (handle != null ? !handle.equals(that.handle) : that.handle != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, each null-safe, with the usual 31 multiplier, so
        // objects that are equal always share a hash code.
        int result = handle != null ? handle.hashCode() : 0;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
        return result;
    }
}
