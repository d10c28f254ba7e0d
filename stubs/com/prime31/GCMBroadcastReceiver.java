// Stand-in for Prime31's push plugin receiver: it logs (tag "Prime31") the extras of the push
// message it is handed, where the plugin would hand them to the game.
package com.prime31;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Log.i("Prime31", "push message " + key + "=" + extras.get(key));
        }
    }
}
