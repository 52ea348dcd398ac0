/*
 * Loads the driver's trip history from the server and lists only the cancelled trips in a
 * ListView. A TextView takes the list's place when nothing matches. onCreate builds the Utils,
 * SessionManager and Constant helpers, and these must exist before onCreateView starts the
 * request. The request sends the stored language when one is set, the organization from the
 * session and a fixed user type. The asynchronous callback then either fills the list, clears the
 * login flag and shows an alert, or shows the server's message. How it responds depends on the
 * responseStatus.
 */
package com.milador.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.adapter.CompleteAndCancelledTripAdapter;
import com.milador.bean.TripHistoryBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelledTripFragment extends Fragment {

    /**
     * The progress view is shown only for the first request. A retry after a failure leaves it in
     * whatever state it already has.
     */
    private LinearLayout llProgress;
    private ListView lvHistory;
    private MyTextView tvEmpty;

    /**
     * This comes from the shared App instance. The field constant below is a separate Constant
     * created in onCreate, and the request reads keys from both.
     */
    private Constant objConstant;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Context context;
    private Constant constant;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Fetches the trip history and lists the cancelled trips (status 505 or 503).
     * */
    private void callGetCancelledTripAPI(boolean isProgress) {
        if (isProgress) {
            llProgress.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> param = new HashMap<>();
        // The language is added only when the session holds a non-empty value. Otherwise the
        // request has no language entry at all.
        if (objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE) != null && objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE).length() > 0) {
            param.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE));
        }
        param.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        // The user type is always the fixed value 2.
        param.put(constant.KEY_USER_TYPE, "2".trim());

        LogUtil.e("<<callGetCancelledTripAPI>> REQUEST PARAM"+param.toString());

        // enqueue sends the request off the calling thread. Retrofit on Android delivers
        // onResponse and onFailure back on the main thread, so the callbacks can change views
        // directly.
        RetroController.getRetroWS(context).getTripHistory(param).enqueue(new Callback<TripHistoryBean>() {
            @Override
            public void onResponse(Call<TripHistoryBean> call, Response<TripHistoryBean> response) {
                // The progress view is hidden before the body is examined. It is therefore hidden
                // even when the body is null or parsing throws.
                llProgress.setVisibility(View.GONE);
                try {
                    if (response != null && response.body() != null){
                        LogUtil.e("<<callGetCancelledTripAPI>>"+response.body().toString());
                        // The list is local and built fresh for each response. Trips from an
                        // earlier response never carry over into the new adapter.
                        ArrayList<TripHistoryBean.TripHistoryArrayBean> tripArrayList = new ArrayList<>();
                        if (response.body().responseStatus.equals("1")) {
                            if (response.body().triplist.size() > 0) {
                                for (int i = 0; i < response.body().triplist.size(); i++) {
                                    // Example: if the trip statuses are 502, 505 and 503, the 505
                                    // and 503 trips are kept, and the list shows two rows.
                                    if (response.body().triplist.get(i).getTripStatus().equals("505") ||
                                            response.body().triplist.get(i).getTripStatus().equals("503")) {
                                        tripArrayList.add(response.body().triplist.get(i));
                                    }
                                }
                                if (tripArrayList.size() > 0) {
                                    lvHistory.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);

                                    CompleteAndCancelledTripAdapter adapter =
                                            new CompleteAndCancelledTripAdapter(getActivity(), tripArrayList, true, response.body().getTimeformat());
                                    lvHistory.setAdapter(adapter);
                                } else {
                                    lvHistory.setVisibility(View.GONE);
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // When the server's trip list is empty, only the empty text is
                                // shown, and the ListView keeps its current visibility.
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                        }else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                            // The login flag is set to 0 before the alert is shown, so the session
                            // already reads as logged out while the message is on screen.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().message, getActivity());
                        } else {
                            // Any status other than 1, 3 or 4 only shows the server's message. The
                            // list and the empty text are left unchanged.
                            objUtils.showOk(response.body().message, getActivity());
                        }
                    } else {
                        lvHistory.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A failure while reading the body is only printed. By this point the progress
                    // view is already hidden and the views stay as they were.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<TripHistoryBean> call, Throwable t) {
                // The call is retried without the progress view, and only when checkCause accepts
                // the error. Otherwise the progress view is hidden.
                if (objUtils.checkCause(t)) {
                    callGetCancelledTripAPI(false);
                } else {
                    llProgress.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Creates a fragment for the given page.
     * @param page page index stored in the arguments
     */
    public static CancelledTripFragment newInstance(int page) {
        // The page index is stored in the arguments Bundle, which Android keeps when the fragment
        // is recreated.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        CancelledTripFragment fragment = new CancelledTripFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objConstant = App.getApp().constant;

        // The context is the host activity at the time of onCreate. It is used by Utils,
        // SessionManager and the Retrofit service.
        context = getActivity();
        objUtils = new Utils(context);
        constant = new Constant();
        objSessionManager = new SessionManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without being attached, because the fragment manager attaches the
        // returned view itself.
        View objView = inflater.inflate(R.layout.fragment_cancelled_trip, container, false);

        lvHistory = (ListView) objView.findViewById(R.id.lvHistory);
        tvEmpty = (MyTextView) objView.findViewById(R.id.tvEmpty);
        llProgress = (LinearLayout) objView.findViewById(com.streetcar.partner.R.id.llProgress);

        // Without a network connection no request is made. The dialog is shown and the list and
        // empty text keep the state they have in the layout.
        if (objUtils.isNetworkAvailable()) {
            callGetCancelledTripAPI(true);
        } else {
            objUtils.networkNotAvailableDialog(context);
        }

        return objView;
    }
}
