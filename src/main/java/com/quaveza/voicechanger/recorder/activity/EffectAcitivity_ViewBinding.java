/*
 * Butter Knife binding that fills the effect screen's list and toolbar fields from the root view
 * in the constructor and clears them in unbind. Both lookups are required, so a missing id or
 * wrong type fails at bind time.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaveza.voicechanger.recorder.R;

public class EffectAcitivity_ViewBinding<T extends EffectAcitivity>implements Unbinder
{
  protected T target;

  @UiThread public EffectAcitivity_ViewBinding(T target,View view)
  {
    this.target=target;
    target.mListViewEffect=Utils.findRequiredViewAsType(view,R.id.item_effect,"field 'mListViewEffect'",ListView.class);
    target.mToolbar=Utils.findRequiredViewAsType(view,R.id.toolbar,"field 'mToolbar'",Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    T target=this.target;
    // Target is nulled at the end of unbind, so a second unbind throws here.
    if(target==null)throw new IllegalStateException("Bindings already cleared.");
    target.mListViewEffect=null;
    target.mToolbar=null;
    this.target=null;
  }
}
