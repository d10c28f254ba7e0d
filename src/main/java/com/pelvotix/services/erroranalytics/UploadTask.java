/*
 * Runs on an AsyncTask background thread and sends every payload currently in storage to the
 * remote service, Start payloads ahead of Error payloads. A payload is deleted after a Success or
 * PermanentError status and kept for a later task on any other status. The lifecycle callbacks
 * only log.
 */
package com.pelvotix.services.erroranalytics;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvotix.services.erroranalytics.datastore.IPayloadStorage;
import com.pelvotix.services.erroranalytics.datastore.StoredPayload;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class UploadTask extends AsyncTask<Object, Integer, Integer>{
  private IRemoteService service;
  private IPayloadStorage storage;

  public UploadTask(IRemoteService service, IPayloadStorage storage) {
    this.service = service;
    this.storage = storage;
  }

  @Override
  protected Integer doInBackground(Object... params) {
    sendAllPayloads();
    // The result is always 0 and carries no information.
    return 0;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    Log.d("SDK-EA-Android", "UploadTask cancelled");
  }

  @Override
  protected void onCancelled(Integer integer) {
    super.onCancelled(integer);
    Log.d("SDK-EA-Android", "UploadTask cancelled");
  }

  @Override
  protected void onPostExecute(Integer integer) {
    super.onPostExecute(integer);
    Log.d("SDK-EA-Android", "UploadTask finished");
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    Log.d("SDK-EA-Android", "UploadTask started");
  }


  /**
   * Public, so it can also be called directly; it then runs on the caller's thread.
   */
  public void sendAllPayloads() {
    // sort by endpoint so "start" comes before "error":
    Set<StoredPayload> allPayloads = storage.getAll();
    // Copied into a list because a Set cannot be sorted; Collections.sort is stable, so payloads
    // with the same endpoint keep the set's iteration order.
    List<StoredPayload> unsentPayloads = new ArrayList<StoredPayload>(allPayloads);
    Collections.sort(unsentPayloads, new EndpointComparator());

    Log.d("SDK-EA-Android", "Sending unsent payloads: " + unsentPayloads.size());
    for (StoredPayload payload : unsentPayloads) {
      IRemoteService.Status status = service.sendPayload(payload.getContent(), payload.getEndpoint());
      // PermanentError payloads are deleted too, so a payload the service refuses for good is not
      // retried forever; any other status, including null, leaves it stored.
      if (status == IRemoteService.Status.Success || status == IRemoteService.Status.PermanentError) {
        storage.delete(payload);
        Log.d("SDK-EA-Android", "Success. Deleting payload");
      } else {
        // Keep payload on disk. Try again later.
        Log.d("SDK-EA-Android", "Fail. Keeping payload on disk. Problem: " + (status != null ? status.toString() : "null"));
      }
    }
  }

  private class EndpointComparator implements Comparator<StoredPayload> {
    @Override
    public int compare(StoredPayload lhs, StoredPayload rhs) {
      // Only Start before Error is ordered; any other pair, including two with the same endpoint,
      // compares equal. For example Error, Start, Error sorts to Start, Error, Error.
      if ((lhs.getEndpoint() == Endpoint.Start) && (rhs.getEndpoint() == Endpoint.Error)) {
        return -1;
      } else if ((lhs.getEndpoint() == Endpoint.Error) && (rhs.getEndpoint() == Endpoint.Start)) {
        return 1;
      } else {
        return 0;
      }
    }
  }
}
