package com.pelvotix.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prime31.GCMBroadcastReceiver;

/**
 * Forwards Pushy messages to the Prime31 GCM receiver, so Prime31 processes them as ordinary GCM
 * pushes.
 */
public class PelvotixPushyBroadcastReceiver extends BroadcastReceiver {
        private void log(String message) {
            Log.i("PelvotixPushy", message);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Who sent this message?
            log("Received message.");

            // See if there are any extras at all.
            Bundle extras = intent.getExtras();
            if (extras != null) {

                // What was the origin?
                String origin = extras.getString("origin");
                log("Message origin: " + origin);

                // See if this was from Pushy.
                if (origin != null) {
                    try {
                        // Only messages with origin "pushy" are forwarded. Any other origin is
                        // only logged.
                        if (origin.equals("pushy")) {
                            log("Forwarding message to Prime31..");
                            // From Pushy?  Then pass it off to the Prime31 GCM receiver
                            Class.forName("com.prime31.GCMBroadcastReceiver");
                            GCMBroadcastReceiver gcmReceiver = new GCMBroadcastReceiver();
                            gcmReceiver.onReceive(context, intent);
                        }
                    } catch (ClassNotFoundException e) {
                        log(e.getMessage());
                    }
                }
                log("Done.");
            } else {
                log("Intent has no extras. Ignoring message.");
            }
        }
    }
