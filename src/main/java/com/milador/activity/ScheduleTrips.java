/*
 * Fetches the organization's scheduled trips and splits them into two groups, accepted and
 * everything else. The groups are shown as pages of a ViewPager with a sliding tab strip. onCreate
 * takes the app-wide constant and session objects from App, finds the pager, sets up the toolbar
 * and sends one request. The pager adapter and the tab strip are set up only inside a response
 * with HTTP 200 and status "1", so before that, or after any other result, the pager has no
 * adapter.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.milador.R;
import com.milador.adapter.SchedulePagerAdapter;
import com.milador.bean.Schedule;
import com.milador.bean.ScheduleTripBean;
import com.milador.custom.MyTextView;
import com.milador.custom.SlidingTabLayout;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ScheduleTrips
 */
public class ScheduleTrips extends AppCompatActivity implements HttpStatus {

    /**
     * The schedule status counted as accepted. Calling equals on this constant means a null status
     * is not a match, so such a trip goes to the pending list.
     */
    private final String TRIP_ACCEPTED = "2";
    private ViewPager vpSchedule;
    private Utils objUtils;
    private Constant objConstant;
    private SessionManager objSessionManager;
    private Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_trip);

        // Uses the shared instances held by App instead of creating new ones as the other screens
        // do.
        objConstant = App.getApp().getConstant();
        objSessionManager = App.getApp().getSessionManager();
        objUtils = new Utils(ScheduleTrips.this);
        context = ScheduleTrips.this;
        initViewPager();
        setToolbar();
        // Sent straight away, with no network check and no loading dialog.
        getScheduleRequest();
    }

    private void initViewPager() {
        vpSchedule = (ViewPager) findViewById(R.id.vpSchedule);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_schedule_trip));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getScheduleRequest() {
        Map<String, String> map = new HashMap<>();
        map.put(objConstant.KEY_USER_ORGANIZATION_KEY,
                objSessionManager.getStringDetail(objConstant.KEY_ORGANIZATION).trim());
        RetroController.getRetroWS(context)
                .getScheduledPreferredData(map).enqueue(new Callback<ScheduleTripBean>() {
            @Override
            public void onResponse(Call<ScheduleTripBean> call, Response<ScheduleTripBean> response) {
                try {
                    // The whole callback runs inside one try, so an exception such as one from a
                    // null schedule list is printed and leaves the pager without an adapter.
                    if (response.code() == 200) {
                        if (response.body() != null &&
                                response.body().getResponseStatus().equals("1")) {
                            List<Schedule> schedules = response.body().getSchedule();
                            ArrayList<Schedule> acceptedList = new ArrayList<>();
                            ArrayList<Schedule> pendingList = new ArrayList<>();

                            // Example: statuses "2", "1", "2" give two accepted trips and one
                            // pending trip, each list kept in the order the response listed them.
                            for (Schedule schedule : schedules) {

                                if (TRIP_ACCEPTED.equals(schedule.getScheduleRequestStatus())) {
                                    acceptedList.add(schedule);
                                } else {
                                    pendingList.add(schedule);
                                }
                            }

                            // A new adapter is built from the two lists each time a successful
                            // response arrives.
                            vpSchedule.setAdapter(new SchedulePagerAdapter(ScheduleTrips.this, getSupportFragmentManager(), acceptedList, pendingList));
                            final SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.scheduleTitle);
                            tabLayout.setDistributeEvenly(true);

                            // Set custom color
                            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                                @Override
                                public int getIndicatorColor(int position) {
                                    // Returns the same indicator colour for every tab position.
                                    return getResources().getColor(R.color.footer_first_button_color);
                                }
                            });

                            // Update the tab title colour when the page changes
                            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // setTitleColor receives the selected page index; the call
                                    // with 0 below does the same for the first page before any
                                    // swipe.
                                    tabLayout.setTitleColor(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            tabLayout.setViewPager(vpSchedule);
                            tabLayout.setTitleColor(0);
                        }
                    } else if (response.code() == 401) {
                        // A 401 shows the HTTP reason phrase in an alert and leaves the session's
                        // login flag as it is.
                        objUtils.setAlertMessage(response.message(), ScheduleTrips.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ScheduleTripBean> call, Throwable t) {
                // When checkCause returns true, the same request is sent again; this screen has no
                // dialog to hold back on a retry.
                if (objUtils.checkCause(t))
                    getScheduleRequest();
            }
        });
    }
}
