/*
 * Shows the start-trip layout and adds the keep-screen-on window flag, so the display stays awake
 * while this activity is visible.
 */
package com.milador.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.milador.R;
import com.milador.util.BaseActivity;

public class TripActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trip);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
