/*
 * Hosts the Unity player and forwards each lifecycle callback and activity result to the
 * YYSDKManager singleton. Each forward happens after the superclass handler has run, so the SDK
 * sees the Activity in its updated state. onCreate also installs a process-wide handler that
 * reports crashes from any thread to the Unity scene as text, then hands them to the handler that
 * was there before.
 */
package com.pellevel.ophelper;

import android.content.Intent;
import android.os.Bundle;

import com.brinotec.sdk.lib.YYSDKManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installing the crash handler after SDK setup means a failure during that setup is not
        // reported through it.
        YYSDKManager.get().onCreate(this, savedInstanceState);
        setDefaultUncaughtExceptionHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YYSDKManager.get().onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YYSDKManager.get().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YYSDKManager.get().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YYSDKManager.get().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YYSDKManager.get().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YYSDKManager.get().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * set The exception capture of thread crash
     */
    private void setDefaultUncaughtExceptionHandler() {
        // Becomes the default handler for every thread in the process; the earlier default handler
        // is called after the report, so the crash still ends the process as before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                final StringWriter writer = new StringWriter();
                ex.printStackTrace(new PrintWriter(writer));
                final String error = writer.toString();
                // Sends the thread description and full stack trace to the HandleNativeException
                // method on the GameObject named Logic, e.g. "Thread : Thread[main,5,main]"
                // followed by the trace.
                UnityPlayer.UnitySendMessage("Logic", "HandleNativeException", String.format("Thread : %s\nStackTrace: %s\n", thread.toString(), error));
                if (previous != null) previous.uncaughtException(thread, ex);
            }
        });
    }
}
