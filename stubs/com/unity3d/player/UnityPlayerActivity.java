// Stand-in for Unity's player activity, the game's launcher: it only makes itself UnityPlayer's
// current activity, as Unity does when the game starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
