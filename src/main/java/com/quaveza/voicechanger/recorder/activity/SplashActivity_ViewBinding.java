/*
 * Binds SplashActivity's policy view and policy text through Butter Knife. It routes debounced
 * clicks on the policy text to policy() and clicks on the start button to start(). unbind clears
 * the fields and listeners, and a second call throws.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaveza.voicechanger.recorder.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  private View viewPolicyText;

  private View viewSplashStart;

  @UiThread
  public SplashActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.policyView = Utils.findRequiredView(source, R.id.policy_view, "field 'policyView'");
    // policy_text is both a bound field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.policy_text, "field 'mTextPolicy' and method 'policy'");
    target.mTextPolicy = Utils.castView(view, R.id.policy_text, "field 'mTextPolicy'", TextView.class);
    viewPolicyText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.policy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_splash_start, "method 'start'");
    viewSplashStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.start();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.policyView = null;
    target.mTextPolicy = null;

    // Removing the listeners drops the views' references to the activity.
    viewPolicyText.setOnClickListener(null);
    viewPolicyText = null;
    viewSplashStart.setOnClickListener(null);
    viewSplashStart = null;

    this.target = null;
  }
}
