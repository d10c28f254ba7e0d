// Stand-in for the Unity engine's UnityPlayer: the engine can't be had here. The activity Unity
// runs in, and UnitySendMessage, whose log line (tag "Unity") is what the game's C# would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
