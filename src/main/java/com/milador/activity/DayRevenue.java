/*
 * Lists one day's trips with their time span, earnings, distance and duration, under a header with
 * the week's earnings and the day's payout label. onCreate takes everything from the launching
 * intent: a serialized map whose "intent_days_revenue" entry holds the trip list, plus currency,
 * week earnings, day, distance unit and time format strings. RevenueAdapter reads that list and
 * those strings for each row. It formats times through getAMPM and durations through
 * calculateTimeDifference, both of which expect English timestamps in the pattern "yyyy-MM-dd
 * hh:mm:ss a".
 */
package com.milador.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.RevenueBean;
import com.milador.custom.MyTextView;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayRevenue extends AppCompatActivity {


    private List<RevenueBean.DayTripRevenue> dayTripRevenueList;
    private String currency = "";
    /**
     * Value "1" selects 24-hour row times; any other value selects 12-hour times with AM/PM.
     */
    private String timeformat = "";
    private String day = "";
    private String distanceMeasurement = "";
    private Constant constant;
    private SessionManager objSessionManager;
    private Utils objUtils;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_revenue);

        // The trip list comes wrapped in a Serializable map and is looked up under the same key as
        // the extra itself.
        Map<String, List<RevenueBean.DayTripRevenue>> mapData = (Map<String, List<RevenueBean.DayTripRevenue>>) getIntent().getSerializableExtra("intent_days_revenue");

        dayTripRevenueList = mapData.get("intent_days_revenue");

        currency = getIntent().getStringExtra("intent_country_currency");

        String weekEarn = getIntent().getStringExtra("intent_week_earning");

        day = getIntent().getStringExtra("intent_day");

        distanceMeasurement = getIntent().getStringExtra("distanceMeasurement");

        timeformat = getIntent().getStringExtra("time_format");

        // setToolbar runs after day is read, because it uses day as the title.
        setToolbar();

        constant = new Constant();

        objSessionManager = new SessionManager(this);

        objUtils = new Utils(this);

        ListView lvDayRevenue = (ListView) findViewById(R.id.lvDayRevenue);
        lvDayRevenue.setAdapter(new RevenueAdapter());

        MyTextView tvEarn = (MyTextView) findViewById(R.id.tvEarn);
        tvEarn.setText(currency + weekEarn);

        MyTextView tvDayPayout = (MyTextView) findViewById(R.id.tvDayPayout);
        // The day extra is parsed as a day-name abbreviation in the default locale and rewritten
        // as the full name in capitals, so "Mon" becomes "MONDAY" followed by the payout label; if
        // parsing fails the layout's own text stays.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");

        try {
            Date date = simpleDateFormat.parse(day);
            String dayOfTheWeek = new SimpleDateFormat("EEEE").format(date).toUpperCase();
            tvDayPayout.setText(dayOfTheWeek + " " + getResources().getString(R.string.lbl_payout));
        } catch (Exception ex) {
        }
    }

    private void setToolbar() {
        Toolbar objToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(objToolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(day);

        ImageView objImageView = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        objImageView.setImageResource(R.drawable.back_icon);
        objImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds each trip in dayTripRevenueList to a row; getCount reads the list directly, so the
     * list must be set before the ListView asks for rows.
     */
    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dayTripRevenueList.size();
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
            // New rows are inflated once and keep their ViewHolder in the view tag; recycled rows
            // reuse that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = (DayRevenue.this.getLayoutInflater()
                        .inflate(R.layout.row_revenue, parent, false));
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String startTime = getAMPM(dayTripRevenueList.get(position).getStartTime());
            String endTime = getAMPM(dayTripRevenueList.get(position).getEndTime());

            LogUtil.e("<<Start Time >> " + startTime);

            // Both ends are uppercased, so a 12-hour time such as "09:05 pm" shows as "09:05 PM".
            String timeStamp = (startTime.toUpperCase() + " - " + endTime.toUpperCase());

            holder.dateTV.setText(timeStamp);

            String totalEarnTV = currency + dayTripRevenueList.get(position).getTripEarn();

            holder.earnTV.setText(totalEarnTV);

            // Duration in minutes is printed with two decimals in English formatting, so the
            // decimal separator is a point on any device locale.
            String time = String.format(Locale.ENGLISH, "%.2f", calculateTimeDifference(dayTripRevenueList.get(position).getStartTime(), dayTripRevenueList.get(position).getEndTime()));

            // Builds a line such as "3.2 km, 12.50 Minutes" from the distance, the unit extra and
            // the duration.
            String numberOfTripsTV = dayTripRevenueList.get(position).getDistance() + " " + distanceMeasurement + ", " + time + " Minutes";

            holder.numberOfTripsTV.setText(numberOfTripsTV);

            return convertView;
        }

        private class ViewHolder {
            private MyTextView dateTV;
            private MyTextView earnTV;
            private MyTextView numberOfTripsTV;

            /**
             * Views are looked up once per inflated row; the grey date colour and the visible trip
             * line set here carry over to every reuse of the row.
             */
            public ViewHolder(View view) {
                dateTV = (MyTextView) view.findViewById(R.id.tvDate);
                dateTV.setTextColor(Color.parseColor("#9D9DA3"));
                earnTV = (MyTextView) view.findViewById(R.id.tvEarn);
                numberOfTripsTV = (MyTextView) view.findViewById(R.id.tvNumberOfTrips);
                numberOfTripsTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts a timestamp to a display time: with timeformat "1" one ending "09:05:00 PM" gives
     * "21:05", otherwise "09:05 PM". Any parse failure returns an empty string.
     */
    private String getAMPM(String dateString) {
        try {
            Log.e("timeformat", timeformat);
            if (timeformat.equals("1")) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
                Date date = df.parse(dateString);
                DateFormat targetFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                String formattedDate = targetFormat.format(date);
                return formattedDate;
            } else {
                // This branch parses with English AM/PM markers and shows the time in the default
                // locale.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
                Date date = df.parse(dateString);
                DateFormat targetFormat = new SimpleDateFormat("hh:mm a");
                String formattedDate = targetFormat.format(date);
                return formattedDate;
            }


        } catch (ParseException e) {

            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both timestamps are parsed with the same English pattern, and the result is end minus start
     * in minutes. Milliseconds are cut to whole seconds before dividing by 60, so 90,500 ms
     * becomes 90 s and then 1.5 minutes. An end before the start gives a negative value, and a
     * parse failure on either string returns 0.0.
     */
    private Double calculateTimeDifference(String startDateStr, String endDateStr) {


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        Date startDate = null;
        Date endDate = null;
        double differenceInMinutes = 0.0;
        try {
            startDate = format.parse(startDateStr);
            endDate = format.parse(endDateStr);

            long differenceInMillis = endDate.getTime() - startDate.getTime();
            differenceInMinutes = (double) (differenceInMillis / 1000) / 60;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return differenceInMinutes;
    }
}
