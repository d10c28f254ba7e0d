/*
 * Queue of pending payloads that ErrorAnalytics fills and UploadTask drains and deletes from.
 */
package com.pelvotix.services.erroranalytics.datastore;

import com.pelvotix.services.erroranalytics.Endpoint;

import java.util.Set;

public interface IPayloadStorage {
    void store(String content, Endpoint endpoint);
    Set<StoredPayload> getAll();
    void delete(StoredPayload payload);
}
