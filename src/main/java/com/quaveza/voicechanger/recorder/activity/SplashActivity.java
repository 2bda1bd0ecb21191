/*
 * Runs the launch screen. Until the first-start preference is cleared, it shows a policy notice
 * and waits for the start button. onCreate renders the policy HTML and then calls
 * onSplashFinished, which goes straight to MainActivity once the flag is cleared. Both routes to
 * MainActivity request the "@START" interstitial and finish this screen. Tapping the policy text
 * opens PolicyActivity.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaveza.voicechanger.recorder.R;

import inside.android.sdk.InsideAppEvent;
import inside.android.sdk.ads.InsideAd;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.BaseActivity;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.policy_view)
    View policyView;

    @BindView(R.id.policy_text)
    TextView mTextPolicy;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsideAppEvent.onCreateMainActivity(this);
        // Html.fromHtml makes the markup in the string resource display as styled text.
        mTextPolicy.setText(Html.fromHtml(getString(R.string.splash_policy)));
        onSplashFinished();
    }

    public void onSplashFinished() {
        // While this is still the first start, the policy view stays visible and the screen waits
        // for a tap.
        policyView.setVisibility(AppPreferences.getInstance().isFirstStart() ? View.VISIBLE : View.GONE);
        if (!AppPreferences.getInstance().isFirstStart()) {
            startActivity(new Intent(this, MainActivity.class));
            InsideAd.showInterstitialAd(this, "@START");
            finish();
        }
    }

    @OnClick(R.id.policy_text)
    void policy() {
        startActivity(new Intent(this, PolicyActivity.class));
        AnalyticsTracker.getInstance().logEvent("splash_click_policy");
    }

    @OnClick(R.id.btn_splash_start)
    void start() {
        if (AppPreferences.getInstance().isFirstStart()) {
            AppPreferences.getInstance().setFirstStart(false);
        }
        AnalyticsTracker.getInstance().logEvent("splash_click_start");
        startActivity(new Intent(this, MainActivity.class));
        InsideAd.showInterstitialAd(this, "@START");
        finish();
    }
}
