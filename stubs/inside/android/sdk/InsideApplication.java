// Stand-in for the Inside ad SDK (no ad service can be reached here): it only keeps the
// application.
package inside.android.sdk;

import android.app.Application;

public class InsideApplication {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
