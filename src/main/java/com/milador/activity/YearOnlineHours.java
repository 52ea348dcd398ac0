/*
 * Fetches a driver's yearly online-hour summary over the network and lists it by month. Tapping a
 * month opens MonthOnlineHours with that Month parcelable. onCreate wires the adapter, toolbar,
 * helpers and views, then calls getOnlineHours, which posts the session's organization key through
 * Retrofit. On HTTP 200 with responseStatus "1", the handler stores the response, swaps in the
 * month list, fills the totals and refreshes or hides the list. On 401 it clears the login flag
 * and shows an alert. Transport failures may retry without a loader, and the RetryCallback retry()
 * reloads with one. The month list field is shared between the response handler and the adapter.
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
import com.milador.bean.OnlineHoursBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YearOnlineHours extends AppCompatActivity implements RetryCallback, HttpStatus {

    /**
     * Null until the first successful response. The row click listener reads its month list by
     * position.
     */
    private OnlineHoursBean onlineHoursBean;
    /**
     * Starts empty so the adapter's getCount works before any response arrives. The response
     * handler later replaces the reference.
     */
    private List<Month> monthOnlineHoursList = new ArrayList<>();
    private TextView tvOnlineHours, tvTripHours, tvNumberOfTrips, tvTrips;
    private ListView lvYearOnline;
    private OnlineHoursAdapter onlineHoursAdapter;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private Constant constant;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the push-up/push-down animation pair as this screen closes.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_online_hours);
        // Created before the list needs it. The adapter reads monthOnlineHoursList at call time,
        // so replacing that field later is enough once notifyDataSetChanged runs.
        onlineHoursAdapter = new OnlineHoursAdapter();
        setToolbar();
        // constant, the session manager and utils must all exist before getOnlineHours at the end
        // of onCreate, which uses each of them.
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        objUtils = new Utils(this);
        tvOnlineHours = (TextView) findViewById(R.id.tvOnlineHours);
        tvTripHours = (TextView) findViewById(R.id.tvTripHours);
        tvNumberOfTrips = (TextView) findViewById(R.id.tvNumberOfTrips);
        tvTrips = (TextView) findViewById(R.id.tvTrips);
        // Any format placeholder in lbl_number_of_trips is filled with an empty string. Formatting
        // uses Locale.ENGLISH regardless of the app locale.
        tvTrips.setText(String.format(Locale.ENGLISH, getString(R.string.lbl_number_of_trips), ""));
        lvYearOnline = (ListView) findViewById(R.id.lvYearOnline);
        lvYearOnline.setAdapter(onlineHoursAdapter);

        lvYearOnline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(YearOnlineHours.this, MonthOnlineHours.class);
                // Rows exist only after a successful response has set onlineHoursBean. That bean's
                // month list is the same list the adapter shows, so position i picks the tapped
                // month. Month must be Parcelable for this cast.
                intent.putExtra("intent_data", (Parcelable) onlineHoursBean.getOnlinedata().getMonth().get(i));
                startActivity(intent);
            }
        });

        getOnlineHours(true);
    }

    /**
     * isShowLoader is true for the first load and for retry(). It is false for the automatic retry
     * after a transport failure, so no second loader is opened.
     */
    private void getOnlineHours(boolean isShowLoader) {
        // With no network, no request is made and a dialog is shown instead, through the else
        // branch.
        if (objUtils.isNetworkAvailable()) {
            if (isShowLoader)
                objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));

            Map<String, String> map = new HashMap<>();
            // The only request parameter is the organization value stored in the session, sent
            // under KEY_USER_ORGANIZATION_KEY.
            map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

            LogUtil.e("<<Params Online Hours>> " + map.toString());

            Call<OnlineHoursBean> call = RetroController.getRetroWS(YearOnlineHours.this).getDriverOnlineHours(map);
            // Asynchronous. Retrofit on Android delivers these callbacks on the main thread, which
            // is what lets them touch views directly.
            call.enqueue(new Callback<OnlineHoursBean>() {
                @Override
                public void onResponse(Call<OnlineHoursBean> call, Response<OnlineHoursBean> response) {
                    // The loader is hidden for every HTTP code, before the code is inspected.
                    objUtils.hideGifProgressDialog();
                    int code = response.code();
                    if (code == 200) {
                        if (response.body() != null) {
                            try {
                                LogUtil.e("<<Revenue>> " + response.body().toString());
                                // Only a status of exactly "1" updates the screen. Any other value
                                // leaves it as it was. A null status throws here and is caught
                                // below.
                                if (response.body().getResponseStatus().equals("1")) {

                                    onlineHoursBean = response.body();
                                    // Empties the previous list object before the field is pointed
                                    // at the new one.
                                    monthOnlineHoursList.clear();
                                    monthOnlineHoursList = response.body().getOnlinedata().getMonth();
                                    // A null month list from the server becomes an empty list, so
                                    // getCount and get never see null.
                                    if (monthOnlineHoursList == null)
                                        monthOnlineHoursList = new ArrayList<>();

                                    // A non-empty list shows the ListView and refreshes its rows.
                                    // An empty one hides the whole list.
                                    if (monthOnlineHoursList != null && monthOnlineHoursList.size() > 0) {
                                        lvYearOnline.setVisibility(View.VISIBLE);
                                        onlineHoursAdapter.notifyDataSetChanged();
                                    } else
                                        lvYearOnline.setVisibility(View.GONE);

                                    tvOnlineHours.setText(response.body().getTotalOnlineHrs());
                                    tvTripHours.setText(response.body().getTotalTripHrs());
                                    // String.valueOf turns the total into text, so 12 displays as
                                    // "12". The setText int overload, which expects a resource id,
                                    // is not used.
                                    tvNumberOfTrips.setText(String.valueOf(response.body().getTotalTrips()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (code == 401) {
                        // A 401 stores 0 under KEY_LOGIN in the session, then shows the server's
                        // status message as an alert.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), YearOnlineHours.this);
                    }
                }

                @Override
                public void onFailure(Call<OnlineHoursBean> call, Throwable t) {
                    // checkCause decides whether this failure triggers a retry. Each retry repeats
                    // the network check and the request, without showing a loader.
                    if (objUtils.checkCause(t))
                        getOnlineHours(false);
                }
            });
        } else
            objUtils.networkNotAvailableDialog(this);
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.title_online_hours));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void retry() {
        getOnlineHours(true);
    }

    /**
     * getItem and getItemId are placeholders. Rows bind by position into monthOnlineHoursList.
     */
    private class OnlineHoursAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return monthOnlineHoursList.size();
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
            // A fresh row is inflated with a new holder. A recycled row reuses the holder stored
            // in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_online_hours, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reuses the row_online_hours layout, putting the month-year text in the date slot.
            holder.dateTV.setText(monthOnlineHoursList.get(position).getMonthYear());
            holder.tvOnlineHours.setText(monthOnlineHoursList.get(position).getOnlineHrs());
            holder.tvTripHours.setText(monthOnlineHoursList.get(position).getTripHrs());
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
