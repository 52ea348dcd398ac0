/*
 * Lists a week's earnings day by day. Each row shows the date, the currency-prefixed earning and a
 * singular or plural trip count. The days list arrives wrapped in a Serializable Map under
 * "intent_days_revenue", alongside the currency, week earning, distance-unit and time-format
 * extras. Tapping a day records its position in select and opens DayRevenue with that day's trip
 * list, wrapped the same way. The toolbar chart icon opens ChartActivity with the whole week list
 * and the day at select. The string extras are forwarded unchanged to both screens.
 */
package com.milador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.RevenueBean;
import com.milador.custom.MyTextView;
import com.milador.util.App;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekRevenue extends AppCompatActivity {
    private RevenueBean revenueBean;
    /**
     * Filled once in onCreate and shared by the click listener, the chart button and the adapter.
     */
    private List<RevenueBean.DaysRevenue> daysRevenueList;
    private String currency = "";
    private String timeformat = "";
    /**
     * Position of the last tapped row, read by the chart button. It stays 0 until a row is tapped,
     * so the chart then receives the first day.
     */
    private int select = 0;
    private String distanceMeasurement = "";


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_revenue);

        // The list travels inside a Map under the same key it is read back from. The raw cast is
        // unchecked, so a wrong type only fails at the next line's cast or later use.
        Map<String, Serializable> map = (Map) getIntent().getSerializableExtra("intent_days_revenue");

        daysRevenueList = (List<RevenueBean.DaysRevenue>) map.get("intent_days_revenue");
        currency = getIntent().getStringExtra("intent_country_currency");
        String weekEarning = getIntent().getStringExtra("intent_week_earning");
        distanceMeasurement = getIntent().getStringExtra("distanceMeasurement");
        // Unlike the other extras, this is read through getExtras(). It is forwarded only to
        // DayRevenue, not to ChartActivity.
        timeformat = getIntent().getExtras().getString("time_format");
        // setToolbar must run after the list and currency are set, because its chart listener
        // reads them when clicked.
        setToolbar();

        ListView lvWeekRevenue = (ListView) findViewById(R.id.lvWeekRevenue);

        lvWeekRevenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the chart button sends the same day the user last opened.
                select = position;
                List<RevenueBean.DayTripRevenue> dayTripRevenueList = daysRevenueList.get(position).getDayTripRevenueList();

                // The day's trip list is wrapped in a HashMap so it can go as one Serializable
                // extra under "intent_days_revenue", the same shape this screen itself receives.
                Map<String, Object> mapDay = new HashMap<>();

                mapDay.put("intent_days_revenue", dayTripRevenueList);
                Intent intent = new Intent(WeekRevenue.this, DayRevenue.class);
                intent.putExtra("intent_days_revenue", (Serializable) mapDay);
                intent.putExtra("intent_country_currency", currency);
                // Appending "" turns the day's earning into a String. Although the key says week,
                // DayRevenue receives only this one day's earning.
                intent.putExtra("intent_week_earning", daysRevenueList.get(position).getTripEarningDay() + "");
                intent.putExtra("intent_day", daysRevenueList.get(position).getDate());
                intent.putExtra("distanceMeasurement", distanceMeasurement);
                intent.putExtra("time_format", timeformat);
                startActivity(intent);
            }
        });
        lvWeekRevenue.setAdapter(new RevenueAdapter());


        MyTextView tvEarn = (MyTextView) findViewById(R.id.tvEarn);
        // The currency is a plain prefix with no separator, so "$" and "120" display as "$120".
        tvEarn.setText(currency + weekEarning);
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_trip_earning));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        imgLeft.setImageResource(R.drawable.back_icon);
        // The right-hand icon is the chart entry point, shown only on this screen's toolbar.
        imgRight.setImageResource(R.drawable.chart_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // Sends the whole week list, not just the selected day, using the same Map
                // wrapping and key as the incoming intent.
                map.put("intent_days_revenue", daysRevenueList);
                Intent intent = new Intent(WeekRevenue.this, ChartActivity.class);
                intent.putExtra("intent_days_revenue", (Serializable) map);
                intent.putExtra("intent_country_currency", currency);
                // Uses select, not a fresh click position. With an empty week list, get(select)
                // throws IndexOutOfBoundsException.
                intent.putExtra("intent_week_earning", daysRevenueList.get(select).getTripEarningDay() + "");
                intent.putExtra("intent_day", daysRevenueList.get(select).getDate());
                intent.putExtra("distanceMeasurement", distanceMeasurement);
                startActivity(intent);
            }
        });
    }

    /**
     * getItem and getItemId are placeholders. Rows bind by position into daysRevenueList.
     */
    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return daysRevenueList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated with a new holder attached as its tag. A recycled row reuses
            // its stored holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_revenue, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateTV.setText(daysRevenueList.get(position).getDate());
            // Same currency-prefix concatenation as the header total, applied to each day's
            // earning.
            String amount = currency + daysRevenueList.get(position).getTripEarningDay();
            holder.earnTV.setText(amount);
            int numberOfTrips = daysRevenueList.get(position).getTripPerDay();
            // Plural label only above one trip. 2 gives "2 " + lbl_trips, while both 1 and 0 use
            // the singular lbl_trip, for example "0 " + lbl_trip.
            String number = numberOfTrips > 1 ? numberOfTrips + " " + getResources().getString(R.string.lbl_trips) :
                    numberOfTrips + " " + getResources().getString(R.string.lbl_trip);
            holder.numberOfTripsTV.setText(number);
            return convertView;
        }

        /**
         * Holds the three MyTextView fields of one row_revenue layout.
         */
        private class ViewHolder {
            private MyTextView dateTV;
            private MyTextView earnTV;
            private MyTextView numberOfTripsTV;


            public ViewHolder(View itemView) {
                dateTV = (MyTextView) itemView.findViewById(R.id.tvDate);
                earnTV = (MyTextView) itemView.findViewById(R.id.tvEarn);
                numberOfTripsTV = (MyTextView) itemView.findViewById(R.id.tvNumberOfTrips);
                // Made visible once, when the row is first inflated. Recycled rows keep that
                // visibility because nothing here hides the view again.
                numberOfTripsTV.setVisibility(View.VISIBLE);
            }
        }
    }

}
