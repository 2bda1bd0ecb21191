/*
 * Connects EffectPreviewActivity to its layout: the constructor looks up each view in source by
 * id, stores it in the activity's field and attaches click handlers that call the five action
 * methods. Butter Knife's Utils throws when a required view is missing or has the wrong type,
 * naming the field or method from the description string. The clickable views are kept here so
 * unbind can detach their listeners, and unbind nulls every bound field and may succeed only once.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.quaveza.voicechanger.recorder.R;

/**
 * The type parameter lets the same bindings serve any subclass of EffectPreviewActivity.
 */
public class EffectPreviewActivity_ViewBinding<T extends EffectPreviewActivity>
        implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    protected T target;
    /**
     * These view references exist only so unbind can remove the click listeners set in the
     * constructor.
     */
    private View playView;
    private View changeVoiceView;
    private View renameView;
    private View shareView;
    private View deleteView;

    @UiThread
    public EffectPreviewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar,
            "field 'mToolbar'", Toolbar.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar,
            "field 'mSeekBar'", SeekBar.class);
        target.mFileName = Utils.findRequiredViewAsType(source, R.id.file_name,
            "field 'mFileName'", TextView.class);
        target.mFileLocation = Utils.findRequiredViewAsType(source, R.id.file_location,
            "field 'mFileLocation'", TextView.class);
        target.mFileSize = Utils.findRequiredViewAsType(source, R.id.file_size,
            "field 'mFileSize'", TextView.class);
        target.mTimeDuration = Utils.findRequiredViewAsType(source, R.id.time_duration,
            "field 'mTimeDuration'", TextView.class);

        View view;
        // The description names both the field and the method, so a missing view reports every
        // binding that depends on it.
        view = Utils.findRequiredView(source, R.id.play_action,
            "field 'mPlayBtn' and method 'playAction'");
        target.mPlayBtn = Utils.castView(view, R.id.play_action, "field 'mPlayBtn'", ImageButton.class);
        playView = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not
        // toggle playback twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.playAction();
            }
        });

        target.adsView = Utils.findRequiredView(source, R.id.ads_view, "field 'adsView'");

        view = Utils.findRequiredView(source, R.id.change_sound_action,
            "field 'mChangeVoiceBtn' and method 'changeAction'");
        target.mChangeVoiceBtn = Utils.castView(view, R.id.change_sound_action,
            "field 'mChangeVoiceBtn'", ImageButton.class);
        changeVoiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeAction();
            }
        });

        target.nativeAdCallToAction = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action,
            "field 'nativeAdCallToAction'", Button.class);
        target.nativeAdTitle = Utils.findRequiredViewAsType(source, R.id.native_ad_title,
            "field 'nativeAdTitle'", TextView.class);
        target.nativeAdBody = Utils.findRequiredViewAsType(source, R.id.native_ad_body,
            "field 'nativeAdBody'", TextView.class);
        target.nativeAdMedia = Utils.findRequiredViewAsType(source, R.id.native_ad_media,
            "field 'nativeAdMedia'", MediaView.class);
        target.adChoicesContainer = Utils.findRequiredViewAsType(source, R.id.ad_choices_container,
            "field 'adChoicesContainer'", LinearLayout.class);

        // Rename, share and delete have no fields in the activity; only their views are kept, for
        // unbind.
        view = Utils.findRequiredView(source, R.id.rename_action, "method 'renameAction'");
        renameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.renameAction();
            }
        });

        view = Utils.findRequiredView(source, R.id.share_action, "method 'shareAction'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.shareAction();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete_action, "method 'deleteAction'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.deleteAction();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws IllegalStateException rather than clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target first means a failure later in this method still leaves the bindings
        // marked as cleared.
        this.target = null;

        target.mToolbar = null;
        target.mSeekBar = null;
        target.mFileName = null;
        target.mFileLocation = null;
        target.mFileSize = null;
        target.mTimeDuration = null;
        target.mPlayBtn = null;
        target.adsView = null;
        target.mChangeVoiceBtn = null;
        target.nativeAdCallToAction = null;
        target.nativeAdTitle = null;
        target.nativeAdBody = null;
        target.nativeAdMedia = null;
        target.adChoicesContainer = null;

        // Removing the listeners drops the views' references back to the activity held by the
        // anonymous click classes.
        playView.setOnClickListener(null);
        playView = null;
        changeVoiceView.setOnClickListener(null);
        changeVoiceView = null;
        renameView.setOnClickListener(null);
        renameView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
