/*
 * Lists the days of one week with each day's earning and trip count, and opens IncentiveDayRevenue
 * for a tapped day. It is started by IncentiveActivity, whose extras supply a map holding the
 * week's DaysRevenue list plus the currency, the week's earning, the distance unit and the time
 * format. onCreate copies those extras into fields before the adapter and click handler use them.
 * The click handler forwards the currency, unit and time format unchanged, together with the
 * chosen day's trips, earning and date.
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
import com.milador.bean.IncentiveBean;
import com.milador.custom.MyTextView;
import com.milador.util.App;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncentiveWeekRevenue extends AppCompatActivity {

    private List<IncentiveBean.DaysRevenue> daysRevenueList;
    private String currency = "", timeformat = "";
    private IncentiveBean revenueBean;
    private String distanceMeasurement = "";
    /**
     * Holds the position of the most recently tapped day.
     */
    private int select = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Attaches the locale-adjusted context from App.getApp().setLocale in place of newBase.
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

        // Unwraps the list from the map sent under "intent_days_revenue"; the unchecked cast
        // relies on IncentiveActivity having stored a DaysRevenue list there.
        daysRevenueList = (List<IncentiveBean.DaysRevenue>) ((Map<String, Object>) getIntent().getSerializableExtra("intent_days_revenue")).get("intent_days_revenue");
        currency = getIntent().getStringExtra("intent_country_currency");
        String weekEarn = getIntent().getStringExtra("intent_week_earning");
        distanceMeasurement = getIntent().getStringExtra("distanceMeasurement");
        timeformat = getIntent().getStringExtra("time_format");
        setToolbar();

        ListView lvWeekRevenue = (ListView) findViewById(R.id.lvWeekRevenue);
        lvWeekRevenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                select = i;
                // Position i indexes daysRevenueList directly, since getItem returns null.
                List<IncentiveBean.DayTripRevenue> dayTripRevenueList = daysRevenueList.get(i).getDayTripRevenueList();
                Map<String, Object> sendData = new HashMap<>();
                // The day's trip list is wrapped in a map under the same key, so
                // IncentiveDayRevenue can unwrap it the same way this screen does.
                sendData.put("intent_days_revenue", dayTripRevenueList);
                Intent incentiveDayRevenue = new Intent(IncentiveWeekRevenue.this, IncentiveDayRevenue.class);
                incentiveDayRevenue.putExtra("intent_days_revenue", (Serializable) sendData);
                incentiveDayRevenue.putExtra("intent_country_currency", currency);
                // The day's earning travels under the "intent_week_earning" key, which is the key
                // IncentiveDayRevenue reads for its total; the empty-string prefix makes it a
                // String for getStringExtra.
                incentiveDayRevenue.putExtra("intent_week_earning", "" + daysRevenueList.get(i).getTripEarningDay());
                // The day's date becomes the receiver's toolbar title and the input to its weekday
                // parsing.
                incentiveDayRevenue.putExtra("intent_day", daysRevenueList.get(i).getDate());
                incentiveDayRevenue.putExtra("distanceMeasurement", distanceMeasurement);
                incentiveDayRevenue.putExtra("time_format", timeformat);
                startActivity(incentiveDayRevenue);
            }
        });
        lvWeekRevenue.setAdapter(new RevenueAdapter());

        MyTextView tvEarn = (MyTextView) findViewById(R.id.tvEarn);
        // Shows the week's total with the currency prepended and no space between them.
        tvEarn.setText(currency + weekEarn);
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_trip_earning));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return daysRevenueList.size();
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

            // New rows are inflated once and their views cached in a ViewHolder stored as the tag
            // for reuse.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_revenue, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.dateTV.setText(daysRevenueList.get(i).getDate());
            String earn = currency + daysRevenueList.get(i).getTripEarningDay();
            holder.earnTV.setText(earn);
            String tripsText;
            // Counts above 1 take the plural label and everything else, including 0, takes the
            // singular one; e.g. 3 gives "3 " plus the plural label, while 1 gives "1 " plus the
            // singular label.
            if (daysRevenueList.get(i).getTripPerDay() > 1) {
                tripsText = "" + daysRevenueList.get(i).getTripPerDay() + " " + getResources().getString(R.string.lbl_incentives);
            } else {
                tripsText = "" + daysRevenueList.get(i).getTripPerDay() + " " + getResources().getString(R.string.lbl_incentive_single);
            }
            holder.numberOfTripsTV.setText(tripsText);
            return view;
        }

        private class ViewHolder {
            private MyTextView dateTV, earnTV, numberOfTripsTV;

            public ViewHolder(View view) {
                dateTV = (MyTextView) view.findViewById(R.id.tvDate);
                earnTV = (MyTextView) view.findViewById(R.id.tvEarn);
                numberOfTripsTV = (MyTextView) view.findViewById(R.id.tvNumberOfTrips);
                // The trip-count view is made visible on each inflated row because this screen
                // fills it with the count text.
                numberOfTripsTV.setVisibility(View.VISIBLE);
            }
        }
    }
}
