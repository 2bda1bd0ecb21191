// Stand-in for the Inside ad SDK's events (no ad service can be reached here): events go to the
// log.
package inside.android.sdk;

import android.app.Activity;
import android.util.Log;

public class InsideAppEvent {

    public static void onCreateMainActivity(Activity activity) {
        Log.i("InsideAppEvent", "onCreateMainActivity " + activity.getClass().getSimpleName());
    }
}
