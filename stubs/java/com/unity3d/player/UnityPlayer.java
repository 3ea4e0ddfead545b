/*
 * Stand-in for the Unity engine, which is not rebuilt here: only the member this app calls.
 * It logs (tag "UnityPlayer") each message that the game would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
