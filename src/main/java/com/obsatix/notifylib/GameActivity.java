/*
 * The game's screen. The Unity engine that draws the game is not part of this project, so the
 * screen stays empty; this activity starts the Google Play billing bridge the game calls.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.os.Bundle;

import com.obsatix.sdk.ISdkLoader;
import com.obsatix.sdk.PayGoogleV3;

public class GameActivity extends Activity {
    private ISdkLoader m_payLoader;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_payLoader = new PayGoogleV3();
        m_payLoader.initSdk(this);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        m_payLoader.onDestroy();
    }
}
