/*
 * A dialog-style activity with its own layout and two buttons. Update hands this app's package
 * name to AppUtils.openPlayStore to open its store listing and then finishes; the other button
 * only finishes.
 */
package com.quaveza.voicechanger.recorder.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quaveza.voicechanger.recorder.R;

import unnamed.AppUtils;

/**
 * Says that a newer version is out. Update opens the app's store page; both buttons close it.
 */
public class DialogUpdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(DialogUpdate.this, getPackageName());
                // finish runs after the store page has been started, so the dialog is gone when
                // the user comes back.
                finish();
            }
        });

        findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
