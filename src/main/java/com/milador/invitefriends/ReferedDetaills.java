/*
 * Lists the users who have used the signed-in user's referral code, fetched with the same
 * referral-details call that FreeRides makes. onCreate sets up the helpers and toolbar, finds the
 * list view and enqueues the request. On a successful, non-empty response, an inner adapter is
 * built over the returned list and attached to it. The adapter inflates a row for each entry that
 * shows the name with a user-type label, the bonus type, and the bonus amount with or without the
 * session's currency.
 */
package com.milador.invitefriends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.InvitecodeBean;
import com.milador.bean.ReferalDataBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferedDetaills extends AppCompatActivity {
    private static final String TAG = "ReferedDetaills";
    public Utils objUtils;
    private SessionManager objSessionManager;
    private Constant constant;
    private ListView listRefered;
    private ReferedDetaillsAdapter referedDetaillsListAdapter;

    /**
     * Applies the app's chosen locale before onCreate, so the title and row labels resolve in that
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refered_detaills);
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        setToolbar();
        listRefered = (ListView) findViewById(R.id.listRefered);
        // Runs after listRefered is found, because the callback attaches the adapter to it.
        callGetReferralDetails();
    }

    /***********************************************set toolbar*********************************************************/
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView textTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        // The title is upper-cased with the default locale's casing rules.
        textTitle.setText(getString(R.string.lbl_refered_details).toUpperCase());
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
     * Referral Code Methods
     **/

    private void callGetReferralDetails() {
        // Hidden again at the start of both callbacks, so it closes whether the call succeeds,
        // fails or returns an error code.
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> mapSignUp = new HashMap<String, String>();
        mapSignUp.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        LogUtil.e("ReferedDetaillsREQUEST PARAM callReferalcodeAPI" + mapSignUp.toString());
        RetroController.getRetroWS(this).getReferralDetails(mapSignUp).enqueue(new Callback<InvitecodeBean>() {

            @Override
            public void onResponse(Call<InvitecodeBean> call, Response<InvitecodeBean> response) {
                objUtils.hideGifProgressDialog();
                // error responses (e.g. 401) come without a body
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {
                    LogUtil.e("ReferedDetaillsRESPONSE PARAM callReferalcode" + response.body().toString());
                    // An empty list attaches no adapter, so the screen stays blank. Each
                    // successful response builds a new adapter over the returned list.
                    if (response.body().getReferralUsedData().size() > 0) {
                        referedDetaillsListAdapter = new ReferedDetaillsAdapter(ReferedDetaills.this, response.body().getReferralUsedData());
                        listRefered.setAdapter(referedDetaillsListAdapter);
                    }
                } else if (response.code() == 401) {
                    // Only a 401 is reported to the user, using the HTTP reason phrase; other
                    // error codes leave the list empty without a message.
                    objUtils.setAlertMessage(response.message(), ReferedDetaills.this);
                }

            }

            @Override
            public void onFailure(Call<InvitecodeBean> call, Throwable ex) {
                // A network or conversion failure shows a generic unreachable-server message.
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

        });
    }

    /**
     * Referral Code Ends
     **/

    /**
     * Referred Adapter
     **/

    private class ReferedDetaillsAdapter extends BaseAdapter {
        private Context mContext;
        private List<ReferalDataBean> referralUsedData = null;

        /**
         * Keeps a reference to the caller's list rather than a copy.
         */
        public ReferedDetaillsAdapter(Context context, List<ReferalDataBean> drivericeslist) {
            mContext = context;
            this.referralUsedData = drivericeslist;
        }

        @Override
        public int getCount() {
            return referralUsedData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup arg2) {
            // A new row and holder are created on every call; the recycled view passed in is
            // overwritten, so nothing is stored with setTag.
            ViewHolder holder = new ViewHolder();

            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.row_referal_detaills, arg2, false);
            holder.tvReferedName = (MyTextView) view.findViewById(R.id.tvReferedName);
            holder.tvExpiryDate = (MyTextView) view.findViewById(R.id.tvExpiryDate);
            holder.tvReferedLimit = (MyTextView) view.findViewById(R.id.tvReferedLimit);
            holder.tvReferedAmount = (MyTextView) view.findViewById(R.id.tvReferedAmount);

            // A user type of "1" gets the amazon_rider label, and any other value gets
            // amazon_driver.
            if (referralUsedData.get(i).getUserType().equals("1")) {
                holder.tvReferedName.setText(referralUsedData.get(i).getName() + " (" + getResources().getString(R.string.amazon_rider) + ") ");
            } else {
                holder.tvReferedName.setText(referralUsedData.get(i).getName() + " (" + getResources().getString(R.string.amazon_driver) + ") ");
            }
            // The view named tvExpiryDate actually shows the bonus-type label followed by the
            // bonus type.
            holder.tvExpiryDate.setText(getResources().getString(R.string.lbl_bonus_type) + " " + referralUsedData.get(i).getBonusType());

            Log.e("currency", "" + objSessionManager.getStringDetail(constant.KEY_CURRENCY));
            // Only a Percentage bonus with creditApply "0" omits the currency; every other case
            // inserts it. Since the label already ends in a space and the format adds another, a
            // label "Bonus Amount", currency "USD" and amount "5" give "Bonus Amount  USD 5".
            if (referralUsedData.get(i).getBonusType().equals("Percentage")) {
                if (referralUsedData.get(i).getCreditApply().equals("0")) {
                    holder.tvReferedAmount.setText(String.format("%s %s", getResources().getString(R.string.lbl_bonus_amount) + " ", referralUsedData.get(i).getBonusAmt()));

                } else {
                    holder.tvReferedAmount.setText(String.format("%s %s %s", getResources().getString(R.string.lbl_bonus_amount) + " ", objSessionManager.getStringDetail(constant.KEY_CURRENCY), referralUsedData.get(i).getBonusAmt()));

                }
            } else {
                holder.tvReferedAmount.setText(String.format("%s %s %s", getResources().getString(R.string.lbl_bonus_amount) + " ", objSessionManager.getStringDetail(constant.KEY_CURRENCY), referralUsedData.get(i).getBonusAmt()));

            }


            return view;
        }


        /**
         * Groups a row's four text views; because it is rebuilt on each getView call, it only
         * saves repeated local lookups within that call.
         */
        private class ViewHolder {

            MyTextView tvReferedName, tvExpiryDate, tvReferedLimit, tvReferedAmount;

        }
    }

/**
 * Referred Adapter ends
 **/

}
