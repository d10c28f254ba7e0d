/*
 * Raises a RuntimeException on purpose in one of two ways. crashInPluginFunction throws at once on
 * the caller's thread. crashInPluginFunctionDelayed starts an AsyncTask that sleeps about half a
 * second on a background thread and then throws there.
 */
package com.pelvotix.services.crash;

import android.os.AsyncTask;
import android.util.Log;

public class PluginCrash {
    private static CrashTask crashTask;

    public static void crashInPluginFunction() {
        Log.i("PluginCrash", "Logging within the JVM: PluginCrash::crashInPluginFunction called");
        throw new RuntimeException("This is a crash");
    }

    public static void crashInPluginFunctionDelayed() {
        Log.i("PluginCrash", "Logging within the JVM: PluginCrash::crashInPluginFunction called");
        crashTask = new CrashTask();
        crashTask.execute();
    }

    /**
     * The exception escapes doInBackground, so it is raised on the AsyncTask worker thread, not on
     * the thread that called execute.
     */
    private static class CrashTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... args){
            try{
                Thread.sleep(500, 0);
            } catch (InterruptedException ex){}
            throw new RuntimeException("This is a crash");
        }
    }
}
