/*
 * Shows the driver's incentive earnings grouped by week and lets the user open one week. onCreate
 * wires up the toolbar, the list and its click handler, then getRevenue fetches data for the
 * driver and organization stored in the session. A successful response replaces weekRevenueList
 * and incentiveBean, which both the adapter and the click handler read, so rows can only be drawn
 * or clicked after that response. Tapping a week packs that week's daily revenue and display
 * settings into extras for IncentiveWeekRevenue.
 */
package com.milador.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.IncentiveBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncentiveActivity extends AppCompatActivity implements RetryCallback, HttpStatus {

    private ListView lvWeeklyRevenue;
    private IncentiveAdapter incentiveAdapter;
    /**
     * Starts empty so the adapter reports zero rows until the first successful response replaces
     * it.
     */
    private List<IncentiveBean.WeekRevenue> weekRevenueList = new ArrayList<>();
    private SessionManager objSessionManager;
    /**
     * Last successful response; only assigned when responseStatus is "1", and read for the
     * currency, distance unit and time format.
     */
    private IncentiveBean incentiveBean;
    private Utils objUtils;
    private Constant constant;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        incentiveAdapter = new IncentiveAdapter();
        setToolbar();
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        objUtils = new Utils(this);
        lvWeeklyRevenue = (ListView) findViewById(R.id.lvWeeklyRevenue);
        lvWeeklyRevenue.setAdapter(incentiveAdapter);

        lvWeeklyRevenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list index i maps straight into the response's week list, because getItem
                // returns null and cannot supply the row's data.
                List<IncentiveBean.DaysRevenue> dayTripRevenueList = incentiveBean.getRevenue().getWeekRevenueList().get(i).getDaysRevenueList();
                Map<String, Object> sendData = new HashMap<>();
                // The list is wrapped in a HashMap so the whole map can travel as one Serializable
                // extra; IncentiveWeekRevenue reads the same key back out of the map.
                sendData.put("intent_days_revenue", dayTripRevenueList);
                Intent incentiveWeekRevenue = new Intent(IncentiveActivity.this, IncentiveWeekRevenue.class);
                incentiveWeekRevenue.putExtra("intent_days_revenue", (Serializable) sendData);
                incentiveWeekRevenue.putExtra("intent_country_currency", incentiveBean.getCountryCurrency());
                incentiveWeekRevenue.putExtra("distanceMeasurement", incentiveBean.getDistanceUnit());
                // Concatenating with an empty string turns the earning into a String, matching the
                // getStringExtra call on the receiving side.
                incentiveWeekRevenue.putExtra("intent_week_earning", "" + incentiveBean.getRevenue().getWeekRevenueList().get(i).getWeekEarn());
                incentiveWeekRevenue.putExtra("time_format", incentiveBean.getTimeformat());
                startActivity(incentiveWeekRevenue);
            }
        });

        // First load shows the loader dialog while the request runs.
        getRevenue(true);
    }

    @Override
    public void retry() {
        // Called through RetryCallback; repeats the fetch with the loader, as on the first load.
        getRevenue(true);
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_incentive));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the push up/down animation pair when leaving this screen instead of the default
        // transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    private void getRevenue(boolean isShowLoader) {
        // Without a connection no request is made and only the network dialog is shown.
        if (objUtils.isNetworkAvailable()) {
            if (isShowLoader) {
                objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
            }

            Map<String, String> para = new HashMap<>();
            // Both request parameters come from values saved in the session under the constant
            // keys.
            para.put(constant.KEY_DRIVER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
            para.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

            LogUtil.e("<<Params Revenue>> " + para.toString());

            RetroController.getRetroWS(this).getDriverIncentive(para).enqueue(new Callback<IncentiveBean>() {
                @Override
                public void onFailure(final Call<IncentiveBean> call, Throwable t) {
                    // When objUtils.checkCause accepts the throwable, the request is sent again
                    // with isShowLoader false, so no second loader is requested; otherwise nothing
                    // more happens here.
                    if (objUtils.checkCause(t)) {
                        getRevenue(false);
                    }
                }

                @Override
                public void onResponse(Call<IncentiveBean> call, Response<IncentiveBean> response) {
                    // The loader is hidden for any HTTP status before the code is inspected.
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            try {
                                LogUtil.e("<<Revenue>> " + response.body().toString());
                                // A 200 response whose responseStatus is anything other than "1"
                                // leaves the list and the bean untouched.
                                if (response.body().responseStatus.equals("1")) {
                                    incentiveBean = response.body();
                                    if (weekRevenueList != null) {
                                        // Empties the previous list before the field is pointed at
                                        // the new one.
                                        weekRevenueList.clear();
                                    }
                                    weekRevenueList = response.body().getRevenue().getWeekRevenueList();
                                    if (weekRevenueList != null && weekRevenueList.size() > 0) {
                                        lvWeeklyRevenue.setVisibility(View.VISIBLE);
                                        tvEmpty.setVisibility(View.GONE);
                                        // getCount reads the field, so after reassignment the
                                        // adapter sees the new list without being handed it.
                                        incentiveAdapter.notifyDataSetChanged();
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
                        // A 401 resets the saved login flag to 0 and shows the server's message in
                        // an alert.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), IncentiveActivity.this);
                    }
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Draws one row per week from the shared weekRevenueList; getItem and getItemId return null
     * and 0, so callers use the position instead.
     */
    private class IncentiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weekRevenueList.size();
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

            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_revenue, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Row text reads "start - end", e.g. week dates A and B give "A - B"; the earning line
            // below is the currency, a space, then the amount.
            holder.dateTV.setText(weekRevenueList.get(i).getWeekStartDate()+" - "+weekRevenueList.get(i).getWeekEndDate());
            holder.earnTV.setText(incentiveBean.getCountryCurrency()+" "+weekRevenueList.get(i).getWeekEarn());

            return view;
        }

        private class ViewHolder {
            private MyTextView dateTV, earnTV;

            public ViewHolder(View view) {
                dateTV = (MyTextView) view.findViewById(R.id.tvDate);
                // The date text gets a fixed grey color, set once per inflated row.
                dateTV.setTextColor(Color.parseColor("#9D9DA3"));
                earnTV = (MyTextView) view.findViewById(R.id.tvEarn);
            }
        }
    }
}
