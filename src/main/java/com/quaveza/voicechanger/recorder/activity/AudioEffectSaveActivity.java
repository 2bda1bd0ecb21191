/*
 * Screen that lists saved audio files through SavedAudioAdapter and shows an empty view when the
 * list is empty. The dataLoaded flag controls reloading. setupViews, called from onCreate, builds
 * the adapter and sets the flag, and onPause clears it. onResume reloads files only when the flag
 * is clear, so the first resume after creation skips the load and every later return to the screen
 * refreshes the list.
 */
package com.quaveza.voicechanger.recorder.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.quaveza.voicechanger.recorder.R;

import unnamed.AnalyticsTracker;
import unnamed.BaseActivity;
import unnamed.SavedAudioAdapter;

public class AudioEffectSaveActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.item_effect)
    ListView mListView;

    @BindView(R.id.empty_view)
    View mEmptyView;

    private SavedAudioAdapter adapter;

    private boolean dataLoaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save;
    }

    private void setupViews() {
        mToolbar.setTitle(getString(R.string.saved_button_text));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new SavedAudioAdapter(this);
        // Marks the fresh adapter as current so that the onResume right after onCreate does not
        // load the files a second time.
        dataLoaded = true;
        mListView.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Call this after any change to the adapter's items; it does not watch the adapter by itself.
     */
    public void updateEmptyView() {
        mEmptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.getInstance().logEvent("effect_on_destroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here means the next onResume calls loadFiles, which picks up files
        // saved on other screens in the meantime.
        dataLoaded = false;
        AnalyticsTracker.getInstance().logEvent("effect_on_pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dataLoaded) {
            adapter.loadFiles();
            updateEmptyView();
        }
        AnalyticsTracker.getInstance().logEvent("effect_on_resume");
    }
}
