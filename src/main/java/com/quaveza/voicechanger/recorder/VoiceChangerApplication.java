/*
 * Application subclass that starts the Inside, Firebase, Facebook and analytics SDKs when the
 * process starts. It keeps a static handle to itself and posts delayed actions through one static
 * Handler.
 */
package com.quaveza.voicechanger.recorder;

import android.app.Application;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;

import inside.android.sdk.InsideApplication;

import unnamed.AnalyticsTracker;

public class VoiceChangerApplication extends Application {
    private static VoiceChangerApplication instance;
    private static Handler handler = new Handler();
    public static VoiceChangerApplication getInstance() {
        return instance;
    }

    public static void runDelayed(Runnable action, long delayMs) {
        handler.postDelayed(action, delayMs);
    }

    public static void setCurrentPath(String path) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        InsideApplication.init(this);
        // The instance is stored only after InsideApplication.init returns, so getInstance gives
        // null to anything that calls it during that init.
        instance = this;
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AnalyticsTracker.init(this);
    }
}
