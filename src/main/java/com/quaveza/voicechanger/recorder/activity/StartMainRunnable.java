/*
 * Opens MainActivity from the given SplashActivity and then finishes that splash screen.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.content.Intent;

class StartMainRunnable implements Runnable {

    final SplashActivity activity;

    StartMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
