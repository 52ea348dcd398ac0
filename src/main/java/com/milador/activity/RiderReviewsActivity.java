/*
 * Loads the driver's rider reviews into a list, or shows a no-reviews message when there are none.
 * onCreate creates the helper objects and sets up the toolbar, which also fills the rating line
 * from the session. initControl then finds the list views and schedules the first request about
 * half a second later. callGetRiderReviewAPI sends the organization key and driver id through
 * Retrofit; on status "1" it attaches a new adapter built from the returned list, while statuses
 * "3" or "4" or an HTTP 401 clear the login flag. retry() repeats the same scheduling with a
 * shorter delay.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.adapter.RiderReviewsAdapter;
import com.milador.bean.ReviewBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiderReviewsActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    private Constant constant;
    private LogUtil objLogUtil;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private ListView lvReviews;
    /**
     * Empty-state text, made visible when status "1" arrives with no reviews.
     */
    private MyTextView tvNoReview;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one App returns from setLocale before this screen's
        // resources are resolved.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with a push-down exit that applies to this finish.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rider_reviews);

        objLogUtil = new LogUtil();
        objUtils = new Utils(RiderReviewsActivity.this);
        constant = new Constant();
        objSessionManager = new SessionManager(RiderReviewsActivity.this);
        setToolbar();
        // Runs after the helpers and the toolbar are set up, because the request it schedules
        // reads objUtils, constant and objSessionManager.
        initControl();
    }

    private void initControl()
    {
        lvReviews = (ListView) findViewById(R.id.lvReviews);
        tvNoReview = (MyTextView) findViewById(R.id.tvNoReview);

        // Network availability is checked when the request is scheduled, not when the delayed
        // request actually runs.
        if (objUtils.isNetworkAvailable()) {
            // A Handler created here in onCreate posts to the main looper, so run already executes
            // on the UI thread and runOnUiThread calls straight through. The 510 ms delay only
            // postpones the request and its loading dialog.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callGetRiderReviewAPI(true);
                        }
                    });
                }
            }, 510);
        } else {
            objUtils.networkNotAvailableDialog(RiderReviewsActivity.this);
        }
    }

    private void setToolbar() {
        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_rider_reviews));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);

        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        // The rating line is visible only when the resource flag is true. Its text is replaced
        // only when the session returns a non-null rating; otherwise the layout's text stays.
        tvInfo.setVisibility(getResources().getBoolean(R.bool.is_rating_feature_enabled) ? View.VISIBLE : View.GONE);
        if (objSessionManager.getStringDetail(constant.DRIVER_RATTING) != null)
            tvInfo.setText(objSessionManager.getStringDetail(constant.DRIVER_RATTING));

    }

    @Override
    public void onClick(View view) {
        // One listener serves this activity, and only the back icon's id triggers an action.
        if (view.getId() == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    //========================= Get Rider Review ================================================= //
    private void callGetRiderReviewAPI(boolean isProgress) {

        if(isProgress)
        {
            objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        }

        HashMap<String, String> map = new HashMap<>();

        // Both values are trimmed of surrounding whitespace before they are sent.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_DRIVER_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID).trim());

        LogUtil.e("Request Param callGetRiderReviewAPI " + map.toString());
        RetroController.getRetroWS(RiderReviewsActivity.this).getDriverReview(map).enqueue(new Callback<ReviewBean>() {
            @Override
            public void onFailure(Call<ReviewBean> call, Throwable t) {
                // When checkCause returns true, the request is resent with isProgress false, so no
                // second dialog opens.
                if (objUtils.checkCause(t))
                    callGetRiderReviewAPI(false);
            }

            @Override
            public void onResponse(Call<ReviewBean> call, Response<ReviewBean> response) {
                // The dialog is hidden first, so it closes for every HTTP code.
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            // Any exception from here on, including one from a null body, is only
                            // printed, and the screen stays unchanged.
                            objLogUtil.e("<<callGetRiderReviewAPI>>" + response.body().toString());

                            if (response.body().responseStatus.equals("1")) {
                                // A non-empty review list replaces the ListView's adapter with a
                                // new one; an empty or null list shows the no-reviews text
                                // instead.
                                if (response.body().reviewList != null && response.body().reviewList.size() > 0) {
                                    RiderReviewsAdapter objRiderReviewsAdapter = new RiderReviewsAdapter(RiderReviewsActivity.this, response.body().reviewList);
                                    lvReviews.setAdapter(objRiderReviewsAdapter);
                                } else {
                                    tvNoReview.setVisibility(View.VISIBLE);
                                }
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, RiderReviewsActivity.this);
                            } else {
                                objUtils.showOk(response.body().message, RiderReviewsActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), RiderReviewsActivity.this);
                }
            }
        });
    }
    //========================= End ========================================================== //

    @Override
    public void retry() {
        // Same flow as initControl with a 100 ms delay; the network is again checked before
        // scheduling.
        if (objUtils.isNetworkAvailable()) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callGetRiderReviewAPI(true);
                        }
                    });
                }
            }, 100);
        } else {
            objUtils.networkNotAvailableDialog(RiderReviewsActivity.this);
        }
    }

}
