/*
 * Shows trip history as two swipeable tabs, completed and cancelled, backed by
 * HistoryPagerAdapter. The pager and SlidingTabLayout are wired up only after a 510 ms delay
 * posted on a Handler, and onDestroy removes that pending work so it cannot touch a finished
 * activity. Leaving through the back key or the toolbar icon plays a push-up/push-down transition.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.milador.R;
import com.milador.adapter.HistoryPagerAdapter;
import com.milador.custom.MyTextView;
import com.milador.custom.SlidingTabLayout;
import com.milador.util.App;

public class TripHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled in onCreate with upper-cased localized labels, index 0 for completed and index 1 for
     * cancelled.
     */
    private String[] tabsTitle = new String[2];
    private ViewPager viewPager;
    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        tabsTitle[0] =getResources().getString(R.string.lbl_completed).toUpperCase();
        tabsTitle[1] =getResources().getString(R.string.lbl_cancelled).toUpperCase();
        initControl();
    }


    private void initControl() {
        setToolbar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The Handler binds to the main thread's looper because initControl runs from onCreate, so
        // the posted runnable already runs on the UI thread and runOnUiThread executes its body at
        // once.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        viewPager.setAdapter(new HistoryPagerAdapter(TripHistoryActivity.this, getSupportFragmentManager()));

                        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
                        slidingTabLayout.setDistributeEvenly(true);
                        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                            @Override
                            public int getIndicatorColor(int position) {
                                // Every tab gets the same indicator color; the position argument
                                // is not used.
                                return getResources().getColor(R.color.footer_first_button_color);
                            }
                        });
                        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Re-highlights the title of the newly selected tab on each page
                                // change.
                                slidingTabLayout.setTitleColor(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                        slidingTabLayout.setViewPager(viewPager);
                        // onPageSelected does not fire for the starting page, so the first tab,
                        // completed, is highlighted by hand here.
                        final int pos = 0;
                        slidingTabLayout.setTitleColor(pos);
                    }
                });
            }
        }, 510L);
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_trip_history));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending callback and message, including the delayed setup
            // if the activity closes within 510 ms.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this transition replaces the default animation for the finish.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.streetcar.partner.R.id.imgLeft:
                // The toolbar icon reuses onBackPressed, so it gets the same exit animation as the
                // back key.
                onBackPressed();
                break;
        }
    }
}
