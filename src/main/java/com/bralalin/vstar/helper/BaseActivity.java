package com.bralalin.vstar.helper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.playtime.DispatchHandler;

/** Base of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    /** Pads the given root view by the system bars, so content stays clear of them. */
    public final void applyContentPadding(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new DispatchHandler(0));
    }
}
