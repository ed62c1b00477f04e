/*
 * Gives the app's full-screen activities one shared action bar setup: configActionBar replaces the
 * standard title with a custom layout that shows the activity title.
 */
package com.sytetor.snapcheats.wwf;

import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's full-screen activities. They still use the framework fragment manager, which
 * every Activity keeps.
 */
public class OrientationAwareActivity extends AppCompatActivity {

    /**
     * Replaces the action bar's content with layout_action_bar: a back control (toolbar_back,
     * which the activity wires up) and the activity's title. Call it after setContentView.
     */
    protected void configActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The value is null when the activity's theme provides no action bar, and then the call
        // changes nothing.
        if (actionBar == null) {
            return;
        }
        // The built-in title is hidden so that only the custom view's title shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.layout_action_bar);
        TextView titleView = actionBar.getCustomView().findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());
    }
}
