/*
 * Lists the trips of a single day and shows that day's total and a payout heading. Everything
 * comes from the Intent that IncentiveWeekRevenue starts it with: a map holding the day's trip
 * list, plus the currency, the day's earning, the day string, the distance unit and the time
 * format. onCreate reads the extras first, because setToolbar and the adapter rely on the fields
 * they fill. getAMPM and calculateTimeDifference parse timestamps in the pattern "yyyy-MM-dd
 * hh:mm:ss a".
 */
package com.milador.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.IncentiveBean;
import com.milador.custom.MyTextView;
import com.milador.util.App;
import com.milador.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This is the class where we display the day's incentive detail
 */
public class IncentiveDayRevenue extends AppCompatActivity {

    private List<IncentiveBean.DayTripRevenue> dayTripRevenueList;
    /**
     * These empty defaults are overwritten in onCreate by the extras, which are null when a key is
     * absent.
     */
    private String currency = "", timeFormat = "", day = "", distanceMeasurement = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by App.getApp().setLocale replaces newBase, so this screen's
        // resources resolve through it.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_day_revenue);

        // Unwraps the same map key the sender used; the cast is unchecked and relies on the sender
        // having stored a DayTripRevenue list there.
        dayTripRevenueList = (List<IncentiveBean.DayTripRevenue>) ((Map<String, Object>) getIntent().getSerializableExtra("intent_days_revenue")).get("intent_days_revenue");
        currency = getIntent().getStringExtra("intent_country_currency");
        String weekEarn = getIntent().getStringExtra("intent_week_earning");
        day = getIntent().getStringExtra("intent_day");
        distanceMeasurement = getIntent().getStringExtra("distanceMeasurement");
        timeFormat = getIntent().getStringExtra("time_format");

        // Runs after the extras are read because the toolbar title is the day field.
        setToolbar();

        ListView lvDayRevenue = (ListView) findViewById(R.id.lvDayRevenue);
        lvDayRevenue.setAdapter(new RevenueAdapter());
        MyTextView tvEarn = (MyTextView) findViewById(R.id.tvEarn);
        // Currency and earning are joined with no space, e.g. currency "X" and earning "12.5" give
        // "X12.5".
        tvEarn.setText(currency + weekEarn);
        MyTextView tvDayPayout = (MyTextView) findViewById(R.id.tvDayPayout);
        SimpleDateFormat inFormat = new SimpleDateFormat("EEE");
        Date date;
        // Any parse or format failure is caught silently and leaves the payout heading as the
        // layout set it.
        try {
            // The day string is parsed as an abbreviated weekday name in the default locale, e.g.
            // "Mon".
            date = inFormat.parse(day);
            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
            // This local shadows the day field, so the toolbar keeps the raw string while the
            // heading gets the full name, e.g. "Mon" becomes "MONDAY" followed by the payout
            // label.
            String day = outFormat.format(date);
            tvDayPayout.setText(day.toUpperCase()+" "+getResources().getString(R.string.lbl_payout));
        } catch (Exception e) {

        }
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(day);

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * One row per entry in dayTripRevenueList, labelled by position and showing that trip's
     * earning prefixed with the currency.
     */
    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dayTripRevenueList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_revenue, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String timeStart = dayTripRevenueList.get(i).getStartTime();
            String ampm = getAMPM(timeStart);
            LogUtil.e("<<Start Time >> " + ampm);
            ampm = ampm.toUpperCase();
            // Rows are numbered from 1, e.g. index 0 shows "1 )".
            holder.dateTV.setText((i + 1) + " )");

            String earn = currency + dayTripRevenueList.get(i).getTripEarn();
            holder.earnTV.setText(earn);

            return view;
        }

        private class ViewHolder {
            private MyTextView dateTV, earnTV, numberOfTripsTV;

            public ViewHolder(View view) {
                dateTV = (MyTextView) view.findViewById(R.id.tvDate);
                dateTV.setTextColor(Color.parseColor("#9D9DA3"));
                earnTV = (MyTextView) view.findViewById(R.id.tvEarn);
                numberOfTripsTV = (MyTextView) view.findViewById(R.id.tvNumberOfTrips);
                // The trip-count view is made visible on each newly inflated row.
                numberOfTripsTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reduces a full timestamp to its time: timeFormat "1" gives 24-hour "HH:mm", anything else
     * 12-hour "hh:mm a", so a time part of 02:30:00 PM becomes "14:30" or "02:30 PM". A parse
     * failure returns an empty string.
     */
    private String getAMPM(String date) {
        try {
            if (timeFormat.equals("1")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                return sdf.format(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).parse(date));
            } else {
                Date d = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).parse(date);
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                String time = df.format(d);
                return time;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the minutes from start to end as a fraction, e.g. timestamps 90 seconds apart give
     * 90000 ms / 60000 = 1.5; the result is negative when end comes before start, and 0.0 if
     * either fails to parse.
     */
    private Double calculateTimeDifference(String start, String end) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);

        long difference;
        double minutes = 0.0;
        try {
            Date d1 = simpleDateFormat.parse(start);
            Date d2 = simpleDateFormat.parse(end);

            difference = (d2.getTime() - d1.getTime());

            minutes = (double) difference / (1000.0 * 60.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutes;
    }
}
