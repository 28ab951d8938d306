/*
 * Stand-in for the Unity engine, which draws the game and is not part of this project. It only
 * writes each message the app sends to the game to the Android log, under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
