/*
 * Loads the driver's notifications when the screen opens and shows them either in a list or as an
 * empty-state text. callGetNotification checks the network, shows a progress dialog when asked,
 * and posts the organization key. On status "1" with rows, it builds a new NotificationAdapter
 * over the returned list. An empty list, or any status other than "1", "3" or "4", shows the empty
 * view. On a transport failure it asks objUtils.checkCause and, when that returns true, calls
 * itself again without the dialog.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.adapter.NotificationAdapter;
import com.milador.bean.NotificationBean;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the driver's notifications. Deleting a row is done by NotificationAdapter itself.
 */
public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private ListView lvNotification;
    private MyTextView tvNoNotification;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setToolbar();
        initControl();
        // The first load shows the progress dialog, because the list area has no content yet.
        callGetNotification(true);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_notifications_title));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        // The helpers are created here rather than in onCreate, so initControl must run before
        // callGetNotification, which depends on all three.
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        lvNotification = (ListView) findViewById(R.id.lvNotification);
        tvNoNotification = (MyTextView) findViewById(R.id.tvNoNotification);
    }

    private void callGetNotification(boolean isShowDialog) {
        if (objUtils.isNetworkAvailable()) {
            // false is passed only by the retry in onFailure, so a repeated attempt does not open
            // a second dialog.
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

            Map<String, String> map = new HashMap<>();
            map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            LogUtil.e("Request Param callGetNotification " + map.toString());

            RetroController.getRetroWS(this).getNotifications(map).enqueue(new Callback<NotificationBean>() {
                @Override
                public void onResponse(Call<NotificationBean> call, Response<NotificationBean> response) {
                    // The dialog is hidden for every response code before the body is looked at.
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        // All body access is inside this try. A 200 response with a null body or a
                        // null status throws here, and the exception is printed while the views
                        // stay as they were.
                        try {
                            LogUtil.e("<<callGetNotification>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                if (response.body().NotificationDetail != null && response.body().NotificationDetail.size() > 0) {
                                    tvNoNotification.setVisibility(View.GONE);
                                    lvNotification.setVisibility(View.VISIBLE);
                                    // A new adapter is built for each successful response instead
                                    // of updating an existing one.
                                    lvNotification.setAdapter(new NotificationAdapter(NotificationsActivity.this, response.body().NotificationDetail));
                                } else {
                                    showEmptyView();
                                }
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // Status "3" or "4" clears the login flag, and the alert shows the
                                // server's message.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, NotificationsActivity.this);
                            } else {
                                // Any other status means there is nothing to list.
                                showEmptyView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), NotificationsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<NotificationBean> call, Throwable t) {
                    // onFailure does not hide the dialog. When checkCause returns true, the
                    // repeated request's response hides the dialog opened by the first attempt.
                    if (objUtils.checkCause(t))
                        callGetNotification(false);
                }
            });
        } else {
            // With no network, no request is sent and the dialog is not shown.
            objUtils.networkNotAvailableDialog(this);
        }
    }

    private void showEmptyView() {
        lvNotification.setVisibility(View.GONE);
        tvNoNotification.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void retry() {
        // A retry runs like the first load, with the progress dialog shown again.
        callGetNotification(true);
    }
}
