/*
 * Shows one week's online and trip hours from a Week parcelable passed in the "intent_data" extra.
 * onCreate fills the header totals and builds the "start-end" week text, then setToolbar reuses
 * that text as the title, so weekText must be set before setToolbar runs. The inner adapter reads
 * the days list field on every row. It inflates row_online_hours once per new row view and caches
 * the row's text views in a holder for recycled views.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.Days;
import com.milador.bean.Week;
import com.milador.custom.MyTextView;
import com.milador.util.App;

import java.util.List;

public class WeekOnlineHours extends AppCompatActivity {
    /**
     * Set only in onCreate from the intent. Every header value and the days list are read from it.
     */
    private Week weekData;
    private String weekText;
    private TextView tvOnlineHours, tvTripHours, tvWeek;
    /**
     * Shared with RevenueAdapter. Its size gives the row count and its items fill each row.
     */
    private List<Days> daysOnlineHoursList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one App returns from setLocale, so resources and
        // strings in this screen resolve through it.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_online_hours);
        tvOnlineHours = (TextView)findViewById(R.id.tvOnlineHours);
        tvTripHours = (TextView)findViewById(R.id.tvTripHours);
        tvWeek = (TextView)findViewById(R.id.tvWeek);
        // Precondition: the caller must put a Week under "intent_data". The next line dereferences
        // it with no null check.
        weekData = getIntent().getParcelableExtra("intent_data");
        daysOnlineHoursList = weekData.getDays();
        tvOnlineHours.setText(weekData.getWeekOnlineHrs());
        tvTripHours.setText(weekData.getWeekTripHrs());
        // Joins the two dates with a bare hyphen, so a start S and an end E give "S-E". The same
        // string fills tvWeek and the toolbar title.
        weekText = weekData.getWeekStartDate()+"-"+weekData.getWeekEndDate();
        tvWeek.setText(weekText);
        setToolbar();
        ListView lvDayOnlineHours = (ListView)findViewById(R.id.lvDayOnlineHours);
        lvDayOnlineHours.setAdapter(new RevenueAdapter());
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        // The title and back-arrow views are looked up through com.streetcar.partner.R ids, while
        // the toolbar itself uses com.milador.R.
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(weekText);
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        // Tapping the back arrow behaves exactly like the hardware back key.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * getItem returns null and getItemId returns 0. Rows are therefore bound only by position into
     * daysOnlineHoursList.
     */
    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return daysOnlineHoursList.size();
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
            // A null convertView means a fresh row, which is inflated with a new holder attached
            // as its tag. Otherwise a recycled row's holder is reused, skipping the findViewById
            // calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_online_hours, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is rebound on each call, so a recycled row never keeps values from an
            // earlier position.
            holder.dateTV.setText(daysOnlineHoursList.get(position).getDate());
            holder.tvOnlineHours.setText(daysOnlineHoursList.get(position).getDayOnlineHrs());
            holder.tvTripHours.setText(daysOnlineHoursList.get(position).getDayTripHrs());
            return convertView;
        }

        /**
         * Caches the date, online-hours and trip-hours views of one row_online_hours layout.
         */
        private class ViewHolder {
            private TextView dateTV;
            private TextView tvOnlineHours, tvTripHours;


            public ViewHolder(View itemView) {
                dateTV = (TextView) itemView.findViewById(R.id.tvDate);
                tvOnlineHours = (TextView) itemView.findViewById(R.id.tvOnlineHours);
                tvTripHours = (TextView) itemView.findViewById(R.id.tvTripHours);
            }
        }
    }
}
