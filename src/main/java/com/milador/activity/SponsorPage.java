/*
 * Sponsor interstitial opened from the splash screen that, after 2000 ms, runs the same
 * navigation. Without a network it shows a dialog; with login flag 1 it starts the upgrade check
 * and opens CheckAppStatusActivity; otherwise it resets the flag and goes to LoginActivity. The
 * Handler holding the delayed step is cleared in onDestroy.
 */
package com.milador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.milador.R;
import com.milador.bean.CheckUpgradeBean;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SponsorPage extends AppCompatActivity implements com.milador.util.HttpStatus {

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale from App before resources load, as on the splash screen.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_page);
        objSessionManager = new SessionManager(SponsorPage.this);
        objUtils = new Utils(this);
        constant = new Constant();

        handler = new Handler();
        // The sponsor layout stays visible for 2000 ms before navigation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateUser();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation if the page is closed within the 2000 ms.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void navigateUser() {
        // No network means a dialog and no further step; this page has no retry path back into
        // navigateUser.
        if (objUtils.isNetworkAvailable()) {
            LogUtil.e("objSessionManager.getIntDetail(constant.KEY_LOGIN)" + objSessionManager.getIntDetail(constant.KEY_LOGIN));
            if (objSessionManager.getIntDetail(constant.KEY_LOGIN) == 1) {
                checkForUpgrade();
                // The referral-credit extra is not forwarded from here, and this branch does not
                // call finish.
                Intent i = new Intent(SponsorPage.this, CheckAppStatusActivity.class);
                startActivity(i);
            } else {
                // Any login value other than 1 is stored back as 0 before the login screen opens.
                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);

                startActivity(new Intent(SponsorPage.this, LoginActivity.class));
                overridePendingTransition(R.animator.flip_fade_in, R.animator.flip_fade_out);
                finish();
            }
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }


    /**
     * Builds the same request as the splash screen's upgrade check: organization key, user type,
     * and cached reject and cancel counts, with "-1" sent for an empty count.
     */
    private void checkForUpgrade() {
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_USER_TYPE, objSessionManager.getStringDetail(constant.KEY_USER_TYPE));


        final String rejectTypeCount = objSessionManager.getStringDetail(constant.KEY_REJECT_FIELD_COUNT);
        if (rejectTypeCount.length() > 0)
            map.put(constant.KEY_REJECT_FIELD_COUNT, rejectTypeCount);
        else
            map.put(constant.KEY_REJECT_FIELD_COUNT, "-1");


        final String cancelFieldCount = objSessionManager.getStringDetail(constant.KEY_CANCEL_FIELD_COUNT);
        if (cancelFieldCount.length() > 0)
            map.put(constant.KEY_CANCEL_FIELD_COUNT, cancelFieldCount);
        else
            map.put(constant.KEY_CANCEL_FIELD_COUNT, "-1");
        LogUtil.e("TAG" + map.toString());
        RetroController.getRetroWS(this).checkUpgrade(map).enqueue(new Callback<CheckUpgradeBean>() {
            @Override
            public void onFailure(Call<CheckUpgradeBean> call, Throwable t) {
                LogUtil.e("TAG" + t.getCause());
                // The call is repeated only when Utils.checkCause accepts the failure, with no
                // limit on repeats here.
                if (objUtils.checkCause(t))
                    checkForUpgrade();

            }

            @Override
            public void onResponse(Call<CheckUpgradeBean> call, Response<CheckUpgradeBean> response) {
                final CheckUpgradeBean bean = response.body();
                try {
                    // A null body is logged as null and handled by the status checks below.
                    LogUtil.e("<<callCheckUpgradeAPI>>"+response.body());
                    // Only HTTP 200 with a body is read; status "1" updates the cached counts, and
                    // other statuses show the server message.
                    if (response.code() == 200) {

                        if (response != null && response.body() != null) {


                            LogUtil.e("Response" + response.body().toString());
                            // Handle Response here
                            if (response.body().responseStatus.equals("1")) {
                                // The cached count is rewritten only when the server value, as
                                // text, differs from what was sent.
                                if (!rejectTypeCount.equals("" + response.body().getReject_field_count()))
                                    objSessionManager.setStringDetail(constant.KEY_REJECT_FIELD_COUNT, "" + response.body().getReject_field_count());
                                if (!cancelFieldCount.equals("" + response.body().getCancel_field_count())) {
                                    objSessionManager.setStringDetail(constant.KEY_CANCEL_FIELD_COUNT, "" + response.body().getCancel_field_count());
                                }
                                if (response.body().getRejectFieldList() != null)
                                    response.body().getRejectFieldList().size();
                                if (response.body().getCancelFieldList() != null)
                                    response.body().getCancelFieldList().size();
                            } else {
                                if (response.body().getResponseStatus().equals("3")|| response.body().getResponseStatus().equals("4")) {
                                    objUtils.showOk(response.body().getMessage());
                                } else {
                                    objUtils.showOk(bean.message, SponsorPage.this);
                                }
                            }
                        }
                    } else {
                        // A 401 clears the login flag to 0 and shows the HTTP message; other
                        // non-200 codes are ignored.
                        if (response.code() == 401) {

                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);

                            objUtils.setAlertMessage(response.message(), SponsorPage.this);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while reading the body are printed and dropped so the page keeps
                    // running.
                    e.printStackTrace();

                }

            }
        });

    }

}
