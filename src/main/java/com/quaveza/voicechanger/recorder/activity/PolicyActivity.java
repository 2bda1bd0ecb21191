/*
 * Shows a bundled HTML privacy policy in a web view under a toolbar whose title comes from a
 * string resource. The base activity gets the layout from getLayoutId, and the toolbar shows an up
 * arrow.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import butterknife.BindView;

import com.quaveza.voicechanger.recorder.R;

import unnamed.BaseActivity;

/**
 * Shows the privacy policy page shipped in the assets; the toolbar's up arrow closes it.
 */
public class PolicyActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.webview)
    WebView mWebview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_policy;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setTitle(getString(R.string.policy_title));
        // The toolbar must become the support action bar before getSupportActionBar is called on
        // the next line, or there is no action bar to enable the up arrow on.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWebview.loadUrl("file:///android_asset/privacy_policy.html");
    }
}
