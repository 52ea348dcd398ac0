/*
 * Draws a bar chart of trips per day from a revenue list passed in the launching Intent. onCreate
 * reads a serialized map stored under the extra "intent_days_revenue" and takes its list from the
 * same key. It keeps the currency, day and distance extras in fields, sets up the toolbar and
 * fills the chart through loadData. The chart animation runs on every onResume and on
 * restartAnimation.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.RevenueBean;
import com.milador.custom.MyTextView;
import com.milador.util.App;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

public class ChartActivity extends BaseActivity2 {

    private BarChart mBarChart;
    private String currency = "";
    private String day = "";
    private String distanceMeasurement = "";

    /**
     * Set once in onCreate from the Intent, and loadData iterates over it.
     */
    private List<RevenueBean.DaysRevenue> daysRevenueList;


    /**
     * Adds one bar per entry in list order, all in the same fixed color. Each getTripPerDay value
     * must parse as a float, for example "3" becomes 3.0f; any other text makes Float.valueOf
     * throw.
     */
    private void loadData() {
        for (int id = 0; id < daysRevenueList.size(); id++) {
            float value = Float.valueOf(daysRevenueList.get(id).getTripPerDay());
            mBarChart.addBar(new BarModel(value, 0xFF123456));
        }
    }


    private void setToolbar() {
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mActionBarToolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_trip_earning));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartActivity.this.onBackPressed();
            }
        });
        
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by App's setLocale before any resources load, so the strings here
        // follow the locale it sets.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_view);

        // The caller must put a Map holding the list under this same key. Without it the lookup
        // gives null, and loadData fails on size().
        Map<String, List<RevenueBean.DaysRevenue>> mapDaysRevenue = (Map<String, List<RevenueBean.DaysRevenue>>) getIntent().getSerializableExtra("intent_days_revenue");
        daysRevenueList = mapDaysRevenue.get("intent_days_revenue");
        currency = getIntent().getStringExtra("intent_country_currency");
        getIntent().getStringExtra("intent_week_earning");
        day = getIntent().getStringExtra("intent_day");

        distanceMeasurement = getIntent().getStringExtra("distanceMeasurement");
        setToolbar();

        ((TextView) findViewById(R.id.tvNumberOfTrips)).setText(String.format(Locale.ENGLISH, getString(R.string.lbl_number_of_trips), ""));

        mBarChart = (BarChart) findViewById(R.id.barchart);
        // Bar taps are only logged with their index.
        mBarChart.setOnBarClickedListener(new org.eazegraph.lib.communication.IOnBarClickedListener() {
            @Override
            public void onBarClicked(int index) {
                Log.d("BarChart", "Position: " + index);
            }
        });

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bars animate again each time the screen returns to the foreground.
        mBarChart.startAnimation();
    }

    @Override
    public void restartAnimation() {
        mBarChart.startAnimation();
    }

    /**
     * The chart keeps no extra state, so a reset has nothing to clear.
     */
    @Override
    public void onReset() {

    }
}
