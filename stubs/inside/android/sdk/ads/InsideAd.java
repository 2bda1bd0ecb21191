// Stand-in for the Inside ad SDK's interstitials (no ad service can be reached here): an ad is
// never filled, so nothing is shown.
package inside.android.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class InsideAd {

    public static boolean showInterstitialAd(Activity activity, String placement) {
        Log.i("InsideAd", "no fill for " + placement);
        return false;
    }
}
