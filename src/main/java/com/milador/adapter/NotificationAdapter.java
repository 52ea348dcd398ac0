/*
 * Shows notifications as swipeable rows whose delete area asks the server to remove that
 * notification. generateView creates the Utils helper, inflates a fresh row, stores its
 * SwipeLayout in a shared field and binds the row through fillValues. callDeleteNotification
 * relies on that helper and that field. It posts the organization key and notification id through
 * Retrofit, and on success removes the entry from notificationDataList and redraws.
 */
package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.milador.R;
import com.milador.bean.NotificationBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationAdapter extends BaseSwipeAdapter {
private Context mContext = null;
/**
 * Holds the SwipeLayout of the most recently generated row, which is the one closed after a
 * successful delete.
 */
private SwipeLayout swipeLayout;
private ArrayList<NotificationBean.NotificationListData> notificationDataList = null;
/**
 * Assigned in generateView rather than in the constructor, so it exists only after at least one
 * row has been generated.
 */
private Utils objUtils;
private SessionManager objSessionManager;
private Constant constant;

public NotificationAdapter(Context mContext, ArrayList<NotificationBean.NotificationListData> notificationDataList) {
    this.mContext = mContext;
    this.notificationDataList = notificationDataList;
    objSessionManager = new SessionManager(mContext);
    constant = new Constant();
}

/*Delete Notification api call*/
private void callDeleteNotification(final int position) {

    // The progress dialog is hidden in both the response callback and the failure callback.
    objUtils.showGifProgressDialog(mContext.getResources().getString(R.string.lbl_loading));
    HashMap<String, String> map = new HashMap<>();
    map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
    // The position was captured when the row was bound, and it indexes the list as it stands at
    // the time of the click.
    map.put(constant.KEY_NOTI_ID, notificationDataList.get(position).notificationId.trim());

    LogUtil.e("Request Param callGetNotification " + map.toString());
    RetroController.getRetroWS(mContext).deleteNotification(map).enqueue(new Callback<SignupBean>() {
        @Override
        public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
            objUtils.hideGifProgressDialog();

            // A null body throws inside the try and is only printed, which leaves the list
            // unchanged.
            if (response != null) {
                try {
                    LogUtil.e("<<notification>> " + response.body().toString());
                    if (response.body().responseStatus.equals("1")) {
                        // Status "1" means the notification was deleted. The entry is removed
                        // locally so the list matches the server without a reload.
                        notificationDataList.remove(position);
                        swipeLayout.close(false, true);
                        notifyDataSetChanged();

                    } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                        // Statuses "3" and "4" set the stored login flag to 0 before showing the
                        // server message.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.body().message, mContext);

                    } else {
                        // Any other status shows the server message and keeps the row.
                        objUtils.showOk(response.body().message, mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Call<SignupBean> call, Throwable t) {
            objUtils.hideGifProgressDialog();
            // A network or parsing failure leaves the list unchanged.
            objUtils.showOk(mContext.getResources().getString(R.string.lbl_server_cant_be_reached));
        }
    });


}

/*Fill value into row view*/
public void fillValues(final int position, View v) {
    MyTextView tvNotification = v.findViewById(R.id.tvNotification);
    tvNotification.setText(notificationDataList.get(position).message);

    FrameLayout laydeleteNotification = v.findViewById(R.id.layDeleteNotification);
    laydeleteNotification.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callDeleteNotification(position);

        }
    });


}

@Override
public View generateView(int position, ViewGroup parent) {
    objUtils = new Utils(mContext);
    View v = LayoutInflater.from(mContext).inflate(R.layout.row_notification, null);
    swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
    swipeLayout.close(true, true);

    fillValues(position, v);
    return v;
}

@Override
public int getCount() {
    return notificationDataList.size();
}

@Override
public Object getItem(int position) {
    return notificationDataList.get(position);
}

@Override
public long getItemId(int position) {
    // Ids are row positions, so they shift whenever an entry is removed.
    return position;
}

@Override
public int getSwipeLayoutResourceId(int position) {
    return R.id.swipeLay;
}
}
