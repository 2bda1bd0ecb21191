/*
 * Robolectric tests of the splash screen and the policy page. The first test launches the app's
 * launcher intent twice. On the first launch the policy view shows, and the start button finishes
 * the splash, clears the first-start flag in AppPreferences and opens MainActivity; on the second
 * launch, with the flag already cleared, the splash finishes at once with the policy hidden. The
 * second test follows the policy text to PolicyActivity and checks the bundled HTML asset it
 * loads, its title, and that the up arrow finishes it.
 */
package com.quaveza.voicechanger.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.quaveza.voicechanger.recorder.activity.MainActivity;
import com.quaveza.voicechanger.recorder.activity.PolicyActivity;
import com.quaveza.voicechanger.recorder.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.AppPreferences;

public class SplashTest extends AppTestBase {

    /**
     * Resolves the launcher entry through the package manager, so the test starts from the intent
     * the manifest declares for launching rather than one built by hand.
     */
    private SplashActivity launchApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (SplashActivity) launch(SplashActivity.class, launcher);
    }

    @Test
    public void firstLaunchShowsPolicyAndStartOpensMain_laterLaunchGoesStraightToMain() throws Exception {
        SplashActivity splash = launchApp();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.policy_view).getVisibility());
        assertFalse(splash.isFinishing());
        assertTrue(((android.widget.TextView) splash.findViewById(R.id.policy_text)).getText().toString().contains("Privacy Policy"));

        splash.findViewById(R.id.btn_splash_start).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppPreferences.getInstance().isFirstStart());
        follow(splash, MainActivity.class);

        // This second launch relies on AppPreferences keeping, within the same test, the
        // first-start flag cleared by the start button above.
        SplashActivity later = launchApp();
        assertTrue(later.isFinishing());
        assertEquals(View.GONE, later.findViewById(R.id.policy_view).getVisibility());
        follow(later, MainActivity.class);
    }

    @Test
    public void policyTextOpensThePolicyPageWhoseUpArrowClosesIt() throws Exception {
        SplashActivity splash = launchApp();
        splash.findViewById(R.id.policy_text).performClick();
        PolicyActivity policy = follow(splash, PolicyActivity.class);

        WebView web = policy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(policy.getAssets().open("privacy_policy.html").available() > 0);
        assertEquals(app.getString(R.string.policy_title), policy.getSupportActionBar().getTitle());

        // A RoboMenuItem with android.R.id.home imitates the action bar's up arrow and is passed
        // straight to onOptionsItemSelected.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        policy.onOptionsItemSelected(up);
        assertTrue(policy.isFinishing());
    }
}
