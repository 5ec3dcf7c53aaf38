package com.valrera.android.stubs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.bridge.BridgeHelper;

/**
 * Stand-in for the Unity game's activity (the game is not part of this SDK): it does the host's
 * part, starting the ads on itself and handing the SDK a receiver that logs each callback.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BridgeHelper.setBridge((type, json) -> Log.i("Game", "XSSdkCallback " + type + " " + json));
        AdVideoHelper.getInstance().onGameStart(this);
    }
}
