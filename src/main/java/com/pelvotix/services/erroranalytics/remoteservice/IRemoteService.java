/*
 * Abstraction for posting a payload to an endpoint and reporting success, permanent failure or
 * temporary failure.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import com.pelvotix.services.erroranalytics.Endpoint;

public interface IRemoteService {
    enum Status {
        Success, PermanentError, TemporaryError;
    }

    Status sendPayload(String payload, Endpoint endpoint);
}
