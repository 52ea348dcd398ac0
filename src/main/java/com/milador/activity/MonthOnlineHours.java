/*
 * Shows one month's online hours and trip hours, passed as a Parcelable Month under "intent_data",
 * and a list of its weeks. Tapping a week opens WeekOnlineHours with that Week under the same key.
 * onCreate reads monthData before calling setToolbar, which uses it for the title.
 */
package com.milador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.Month;
import com.milador.bean.Week;
import com.milador.custom.MyTextView;
import com.milador.util.App;

import java.util.List;

public class MonthOnlineHours extends AppCompatActivity
{
    private List<Week> weekOnlineHoursList;
    private Month monthData;
    private TextView tvOnlineHours,tvTripHours,tvMonth;


    private void setToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        MyTextView tvTitle = (MyTextView) findViewById(R.id.tvTitle);
        // Reads monthData, so this must run after onCreate has loaded it.
        tvTitle.setText(monthData.getMonthYear());

        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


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
        setContentView(R.layout.activity_month_online_hours);

        tvOnlineHours = (TextView)findViewById(R.id.tvOnlineHours);
        tvTripHours = (TextView)findViewById(R.id.tvTripHours);
        tvMonth = (TextView)findViewById(R.id.tvMonth);

        // The caller must supply this extra; getWeek is called on the result right away.
        monthData = getIntent().getParcelableExtra("intent_data");
        weekOnlineHoursList=monthData.getWeek();

        tvOnlineHours.setText(monthData.getOnlineHrs());
        tvTripHours.setText(monthData.getTripHrs());
        tvMonth.setText(monthData.getMonthYear());

        setToolbar();

        ListView listView=(ListView)findViewById(R.id.lvWeekOnlineHours);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent(MonthOnlineHours.this,WeekOnlineHours.class);
                // Looks the week up by position in the month's list, and casts it to Parcelable so
                // it can go in the intent.
                intent.putExtra("intent_data",(Parcelable) monthData.getWeek().get(position));
                startActivity(intent);
            }
        });
        listView.setAdapter(new RevenueAdapter());
    }

    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the size of the week list read in onCreate.
            return weekOnlineHoursList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0; the click handler looks weeks up by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates and tags a new row only when there is no view to reuse; reused rows get
            // their holder back from the tag.
            if (convertView == null) {
                convertView   = getLayoutInflater().inflate(R.layout.row_online_hours, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String  startDate = weekOnlineHoursList.get(position).getWeekStartDate(), endDate = weekOnlineHoursList.get(position).getWeekEndDate();

            // The row date reads start-end, the two strings joined with a hyphen.
            startDate = startDate+"-"+endDate;

            viewHolder.dateTV.setText(startDate);
            viewHolder.tvOnlineHours.setText(weekOnlineHoursList.get(position).getWeekOnlineHrs());
            viewHolder.tvTripHours.setText(weekOnlineHoursList.get(position).getWeekTripHrs());

            return convertView;

        }

        private class ViewHolder {

            private TextView dateTV, tvOnlineHours, tvTripHours;

            public ViewHolder(View itemView) {

                dateTV = (TextView) itemView.findViewById(R.id.tvDate);
                tvOnlineHours = (TextView) itemView.findViewById(R.id.tvOnlineHours);
                tvTripHours = (TextView) itemView.findViewById(R.id.tvTripHours);

            }
        }
    }
}
