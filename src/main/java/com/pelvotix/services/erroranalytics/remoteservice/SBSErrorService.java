/*
 * Posts JSON payloads over HTTP to either an error path or a start path under a configurable base
 * URL, tagging each request with the id given to the constructor. sendPayload picks the URL from
 * the Endpoint, writes the payload as UTF-8, and maps the HTTP response code to a Status: 4xx is
 * permanent, 5xx temporary, anything else success. Connection and I/O failures are turned into
 * Status values rather than thrown. The id and URLs are static, so all instances share the id from
 * the most recent constructor call.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import android.util.Log;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

public class SBSErrorService implements IRemoteService{

    /**
     * Read once when the class loads; the endpoint paths are appended directly with no separator
     * added, so a property value must end with a slash to form valid URLs.
     */
    private static String baseURL = System.getProperty("sbs.errorservice.url", "https://errors.example/");
    private static String errorEndpointURL = baseURL + "api/error/";
    private static String startEndpointURL = baseURL + "api/start/";
    private static String gameId = "";

    /**
     * Overwrites the shared static id, changing the header sent by every instance.
     */
    public SBSErrorService(String gameId) {
        SBSErrorService.gameId = gameId;
    }

    static private String convertStreamToString(InputStream is)
    {
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty stream gives an empty string.
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private boolean isPermanentError(int responseCode) {
        return responseCode >= 400 && responseCode <= 499;
    }

    private boolean isTemporaryError(int responseCode) {
        return responseCode >= 500 && responseCode <= 599;
    }

    private Status statusFromResponseCode(int responseCode) {
        // Example: 404 gives PermanentError, 503 gives TemporaryError, and 200 or 302 gives
        // Success.
        return (isPermanentError(responseCode) ? Status.PermanentError : (isTemporaryError(responseCode) ? Status.TemporaryError : Status.Success));
    }

    public Status sendPayload(String payload, Endpoint endpoint) {

        String targetUrlString = null;

        if (endpoint == Endpoint.Error) {
            targetUrlString = errorEndpointURL;
        } else if (endpoint == Endpoint.Start) {
            targetUrlString = startEndpointURL;
        } else if (endpoint == null) {
            Log.e(Tools.LOG_TAG, "No endpoint given in sendPayload method");
            return Status.PermanentError;
        } else {
            Log.e(Tools.LOG_TAG, "Unknown endpoint: " + endpoint.toString());
            return Status.PermanentError;
        }

        Status status = Status.Success;

        HttpURLConnection urlConnection = null;

        try {

            URL url = new URL(targetUrlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestProperty("X-SBS-ID", gameId);

            Log.d(Tools.LOG_TAG, "Sending payload: " + payload);

            urlConnection.setDoOutput(true);

            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            // Encoded as UTF-8 to match the charset declared in the Content-Type header.
            os.write(payload.getBytes(Charset.forName("UTF-8")));
            os.flush();
            os.close();

            // The status is set from the code before the body is read, so it already reflects the
            // reply if reading the body fails.
            int responseCode = urlConnection.getResponseCode();
            status = statusFromResponseCode(responseCode);

            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            String responsePayload = convertStreamToString(is);
            is.close();

            Log.d(Tools.LOG_TAG, "Sent payload, response code: " + responseCode + " content: " + responsePayload);

        } catch (MalformedURLException mue) {
            Tools.logException(mue, "sendPayload/1");
            status = Status.PermanentError;
        } catch (IOException ioe) {
            // HttpURLConnection.getInputStream throws for error replies, so 4xx and 5xx responses
            // also land here; the error body is logged and the status recomputed from the code,
            // falling back to PermanentError if the code cannot be read.
            Tools.logException(ioe, "sendPayload/2");
            status = Status.PermanentError;
            if (urlConnection != null) {
                InputStream is = new BufferedInputStream(urlConnection.getErrorStream());
                String responsePayload = convertStreamToString(is);
                Log.e(Tools.LOG_TAG, "Error response payload: " + responsePayload);

                try {
                    int responseCode = urlConnection.getResponseCode();
                    status = statusFromResponseCode(responseCode);
                } catch (IOException ioe2) {
                    status = Status.PermanentError;
                }
            }
        } catch (Exception e) {
            // Any other exception is reported as temporary.
            Tools.logException(e, "sendPayload/3");
            status = Status.TemporaryError;
        } finally {
            // Runs on every path once a connection object exists, including the error paths.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return status;
    }
}
