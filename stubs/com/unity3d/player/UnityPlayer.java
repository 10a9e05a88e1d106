/*
 * Stand-in for the Unity engine: the player's static side the app calls. currentActivity is the
 * activity hosting the player (RestartApp reads it by reflection). UnitySendMessage, which in Unity
 * delivers a message to a method of a scene object, writes it to the log and keeps the last one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * The last message sent, as "object.method: message"; null until the first one.
     */
    public static volatile String lastMessage;

    public static void UnitySendMessage(String obj, String method, String msg) {
        lastMessage = obj + "." + method + ": " + msg;
        Log.i("Unity", lastMessage);
    }
}
