/*
 * Wires MainActivity to its layout through Butter Knife. The constructor finds each required view
 * in source and stores it in the activity's package-visible fields. It also attaches debounced
 * click listeners that call onRecord, openFileAudioFromFolder and openFileAudioSave. unbind clears
 * the fields and listeners and can run only once. findRequiredView throws if the layout lacks one
 * of these ids.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaveza.voicechanger.recorder.R;
import com.quaveza.voicechanger.recorder.widget.DonutProgress;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so that unbind can detach their listeners.
   */
  private View viewBtnRecord;

  private View viewOpenFileAudio;

  private View viewOpenFileSave;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // btn_record is both a bound field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'mBtnRecord' and method 'onRecord'");
    target.mBtnRecord = Utils.castView(view, R.id.btn_record, "field 'mBtnRecord'", ImageView.class);
    viewBtnRecord = view;
    // The debouncing listener drops any further click until its re-enable task has run on the main
    // thread, so a quick double tap triggers onRecord only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecord();
      }
    });
    target.circle1 = Utils.findRequiredView(source, R.id.circle1, "field 'circle1'");
    target.circle2 = Utils.findRequiredView(source, R.id.circle2, "field 'circle2'");
    target.circle3 = Utils.findRequiredView(source, R.id.circle3, "field 'circle3'");
    target.viewAnim = Utils.findRequiredView(source, R.id.view_anim, "field 'viewAnim'");
    target.mLayoutGuide = Utils.findRequiredView(source, R.id.layout_guide, "field 'mLayoutGuide'");
    target.mDonutProgress = Utils.findRequiredViewAsType(source, R.id.record_progress, "field 'mDonutProgress'", DonutProgress.class);
    target.mTvTimeRecord = Utils.findRequiredViewAsType(source, R.id.time_record, "field 'mTvTimeRecord'", TextView.class);
    target.layoutActionRecord = Utils.findRequiredViewAsType(source, R.id.layout_button_action, "field 'layoutActionRecord'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.open_file_audio, "method 'openFileAudioFromFolder'");
    viewOpenFileAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFileAudioFromFolder();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_file_save, "method 'openFileAudioSave'");
    viewOpenFileSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFileAudioSave();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnRecord = null;
    target.circle1 = null;
    target.circle2 = null;
    target.circle3 = null;
    target.viewAnim = null;
    target.mLayoutGuide = null;
    target.mDonutProgress = null;
    target.mTvTimeRecord = null;
    target.layoutActionRecord = null;

    // Removing the listeners drops the views' references to the activity.
    viewBtnRecord.setOnClickListener(null);
    viewBtnRecord = null;
    viewOpenFileAudio.setOnClickListener(null);
    viewOpenFileAudio = null;
    viewOpenFileSave.setOnClickListener(null);
    viewOpenFileSave = null;

    this.target = null;
  }
}
