/*
 * Shows the driver's weekly revenue as a list. When the session allows it, the screen also shows
 * the driver's credit balance, and tapping a week opens a per-day breakdown screen. onCreate
 * builds the views and the adapter, fills the credit line from session values, and sends one
 * revenue request through Retrofit. A successful response replaces the shared revenueBean and
 * weekRevenueList fields. The inner adapter reads both fields to draw each row, and the item-click
 * handler reads revenueBean to pass the chosen week's day list and display settings onward.
 * retry() sends the request again with the loading dialog shown.
 */
package com.milador.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.RevenueBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RevenueActivity
 */
public class RevenueActivity extends AppCompatActivity implements RetryCallback, HttpStatus {

    private ListView lvWeeklyRevenue;
    private TextView tvEmpty;
    private RevenueAdapter revenueAdapter;
    /**
     * Rows the adapter draws. It starts empty, so getCount returns 0 before any response, and a
     * response replaces it with the response's list rather than filling it in place.
     */
    private List<RevenueBean.WeekRevenue> weekRevenueList = new ArrayList<>();
    private Utils objUtils;
    private Constant constant;
    private SessionManager objSessionManager;
    /**
     * Holds the last response whose status was "1". It stays null until then, and both the row
     * click handler and the adapter's getView read it.
     */
    private RevenueBean revenueBean;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one App returns from setLocale, so this screen's
        // resources are resolved through that context.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /**
     * To handle onBackPressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with a push-down exit; it is called after
        // super.onBackPressed so that it applies to this finish.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    /**
     * To initialize activity
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenue);

        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        // The adapter reads weekRevenueList on every call, so creating it before any data arrives
        // just shows an empty list until a response replaces that field.
        revenueAdapter = new RevenueAdapter();
        setToolbar();
        constant = new Constant();
        objSessionManager = new SessionManager(RevenueActivity.this);
        objUtils = new Utils(RevenueActivity.this);

        TextView tvCredit = (TextView) findViewById(R.id.tvCredit);
        View dividerReferralCredit = findViewById(R.id.dividerReferralCredit);
        try {
            // A missing or non-numeric stored credit makes parseDouble throw, and the catch below
            // then shows the same message with 0.00.
            double dCredit = Double.parseDouble(objSessionManager.getStringDetail(constant.KEY_CREDIT));
            // Example: a credit of 12.5 with currency "$" fills the message's argument with
            // "($12.50)", while zero or a negative credit shows "($0.00)". Locale.ENGLISH keeps a
            // dot as the decimal separator whatever the device locale is.
            tvCredit.setText(
                    dCredit > 0 ? String.format(Locale.ENGLISH, getString(R.string.msg_use_credit),
                            "(" + objSessionManager.getStringDetail(constant.KEY_CURRENCY)
                                    + String.format(Locale.ENGLISH, "%.2f", dCredit) + ")")
                            : String.format(Locale.ENGLISH, getString(R.string.msg_use_credit),
                            "(" + objSessionManager.getStringDetail(constant.KEY_CURRENCY)
                                    + String.format(Locale.ENGLISH, "%.2f", 0.0) + ")"));
        } catch (Exception e) {
            tvCredit.setText(String.format(Locale.ENGLISH, getString(R.string.msg_use_credit),
                    "(" + objSessionManager.getStringDetail(constant.KEY_CURRENCY)
                            + String.format(Locale.ENGLISH, "%.2f", 0.0) + ")"));
            e.printStackTrace();
        }
        LinearLayout llCredit = (LinearLayout) findViewById(R.id.llCredit);
        // The credit row and its divider appear only when the stored flag is exactly "1"; any
        // other value hides both.
        if (objSessionManager.getStringDetail(constant.KEY_IS_TO_DISPLAY_CREDIT).equals("1")) {
            llCredit.setVisibility(View.VISIBLE);
            dividerReferralCredit.setVisibility(View.VISIBLE);
        } else {
            llCredit.setVisibility(View.GONE);
            dividerReferralCredit.setVisibility(View.GONE);
        }

        lvWeeklyRevenue = (ListView) findViewById(R.id.lvWeeklyRevenue);
        lvWeeklyRevenue.setAdapter(revenueAdapter);
        lvWeeklyRevenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the week list of the same response that filled the
                // adapter's rows, so each row maps to its own week.
                List<RevenueBean.DaysRevenue> sleList = revenueBean.getRevenue()
                        .getWeekRevenueList()
                        .get(position)
                        .getDaysRevenueList();
                // The day list is wrapped in a HashMap so it can go into the Intent as a
                // Serializable; the day items themselves must also serialize for the extra to be
                // written.
                Map<String, List<RevenueBean.DaysRevenue>> mapData = new HashMap<>();
                mapData.put("intent_days_revenue", sleList);
                Intent intent = new Intent(RevenueActivity.this, WeekRevenue.class);
                intent.putExtra("intent_days_revenue", (Serializable) mapData);
                intent.putExtra("intent_country_currency", revenueBean.getCountryCurrency());
                intent.putExtra("distanceMeasurement", revenueBean.getDistanceUnit());
                // Week earning and time format are appended to "" so that they are passed as
                // strings whatever their declared types are.
                intent.putExtra("intent_week_earning", revenueBean.getRevenue().getWeekRevenueList().get(position).getWeekEarn() + "");
                intent.putExtra("time_format", revenueBean.getTimeformat() + "");
                startActivity(intent);
            }
        });
        // The first load shows the loading dialog.
        getRevenue(true);
    }

    /**
     * To initialize toolbar
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_revenue));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * To get Revenue data
     */
    private void getRevenue(boolean isProgress) {
        // With no network, nothing is sent and a network dialog is shown, so the list keeps
        // whatever it showed before.
        if (objUtils.isNetworkAvailable()) {
            if (isProgress)
                objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
            Map<String, String> params = new HashMap<>();
            params.put(constant.KEY_DRIVER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
            params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

            LogUtil.e("<<Params Revenue>> " + params.toString());
            RetroController.getRetroWS(RevenueActivity.this).getDriverRevenue(params).enqueue(new Callback<RevenueBean>() {
                @Override
                public void onResponse(Call<RevenueBean> call, retrofit2.Response<RevenueBean> response) {
                    // The dialog is hidden before any status check, so it closes for every HTTP
                    // code. A retry from onFailure passes false, so it does not open a second
                    // dialog.
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                LogUtil.e("<<Revenue>> " + response.body().toString());
                                // Only response status "1" changes the screen. Other statuses
                                // leave the previous list in place, and so does any exception
                                // thrown inside, such as one from a missing revenue object; the
                                // exception is only printed.
                                if (response.body().responseStatus.equals("1")) {
                                    revenueBean = response.body();

                                    // The list held so far is emptied, then the field is pointed
                                    // at the response's list, or at an empty list when it has none.
                                    weekRevenueList.clear();
                                    weekRevenueList = response.body().getRevenue().getWeekRevenueList();
                                    if (weekRevenueList == null)
                                        weekRevenueList = new ArrayList<>();

                                    // A non-empty week list shows the list and hides the
                                    // empty-state text; an empty one does the reverse.
                                    if (weekRevenueList != null && weekRevenueList.size() > 0) {
                                        lvWeeklyRevenue.setVisibility(View.VISIBLE);
                                        tvEmpty.setVisibility(View.GONE);
                                        // Tells the ListView to call getCount and getView again
                                        // against the list the field now points to.
                                        revenueAdapter.notifyDataSetChanged();
                                    } else {
                                        lvWeeklyRevenue.setVisibility(View.GONE);
                                        tvEmpty.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 clears the login flag in the session and shows the HTTP reason
                        // phrase in an alert.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), RevenueActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<RevenueBean> call, Throwable t) {
                    // When checkCause returns true, the same request is sent again without the
                    // loading dialog.
                    if (objUtils.checkCause(t))
                        getRevenue(false);
                }
            });
        } else objUtils.networkNotAvailableDialog(RevenueActivity.this);
    }

    @Override
    public void retry() {
        getRevenue(true);
    }

    /**
     * To bind revenue data in ListView
     */
    private class RevenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows whichever list weekRevenueList currently points to.
            return weekRevenueList.size();
        }

        @Override
        public Object getItem(int i) {
            // No item objects or ids are exposed; the click handler looks weeks up by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView offers no recycled view; a recycled row
            // reuses the ViewHolder stored in its tag and skips findViewById.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.row_revenue, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();

            // A week with start S and end E shows "S - E". The earning shows the response's
            // currency, a space, then the amount, so "$" and 120.5 give "$ 120.5".
            viewHolder.dateTV.setText(weekRevenueList.get(position).getWeekStartDate() + " - " + weekRevenueList.get(position).getWeekEndDate());
            viewHolder.earnTV.setText(revenueBean.getCountryCurrency() + " " + weekRevenueList.get(position).getWeekEarn());

            return view;
        }

        /**
         * To bind data
         */
        private class ViewHolder {

            private MyTextView dateTV, earnTV;

            public ViewHolder(View view) {
                dateTV = (MyTextView) view.findViewById(R.id.tvDate);
                // The date text gets a fixed colour set in code, which overrides any colour from
                // the row layout.
                dateTV.setTextColor(Color.parseColor("#9D9DA3"));
                earnTV = (MyTextView) view.findViewById(R.id.tvEarn);
            }
        }
    }
}
