/*
 * Stand-in for Helpshift's Unity bridge, which no registry here serves, and for the Helpshift
 * service, which is not rebuilt. It only writes each push it is handed to the Android log, under
 * the tag "Helpshift".
 */
package com.helpshift;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class HelpshiftUnity {
    public static final String TAG = "Helpshift";

    public static void handlePush(Context context, Map<String, String> data) {
        Log.i(TAG, "handlePush: " + data);
    }
}
