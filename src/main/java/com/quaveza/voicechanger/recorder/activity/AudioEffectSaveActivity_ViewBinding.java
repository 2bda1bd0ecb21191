/*
 * Butter Knife binding that fills the save screen's toolbar, list and empty-view fields from the
 * root view. unbind clears them again.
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

public class AudioEffectSaveActivity_ViewBinding<T extends AudioEffectSaveActivity>implements Unbinder
{
  protected T target;

  @UiThread public AudioEffectSaveActivity_ViewBinding(T target,View view)
  {
    this.target=target;
    // Each lookup is required, so a missing id or wrong view type fails at bind time, and the
    // quoted field name appears in the error.
    target.mToolbar=Utils.findRequiredViewAsType(view,R.id.toolbar,"field 'mToolbar'",Toolbar.class);
    target.mListView=Utils.findRequiredViewAsType(view,R.id.item_effect,"field 'mListView'",ListView.class);
    target.mEmptyView=Utils.findRequiredView(view,R.id.empty_view,"field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind()
  {
    T target=this.target;
    // Target is nulled at the end of unbind, so a second call throws here instead of silently
    // doing nothing.
    if(target==null)throw new IllegalStateException("Bindings already cleared.");
    target.mToolbar=null;
    target.mListView=null;
    target.mEmptyView=null;
    this.target=null;
  }
}
