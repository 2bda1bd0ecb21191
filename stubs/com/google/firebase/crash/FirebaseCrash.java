// Stand-in for Firebase Crash Reporting (no Firebase service can be reached here): messages go to
// the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
