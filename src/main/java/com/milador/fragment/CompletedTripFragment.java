/*
 * Loads the driver's trip history from the server, lists only the completed trips, and opens a
 * detail screen when a row is tapped. The filtered trips and the response's time format are kept
 * in fields. The adapter reads the same list, and onItemClick uses the tapped position to index
 * that list, so each tap sends the trip shown on that row. onCreate builds the helper objects
 * before onCreateView attaches the click listener and starts the request. Depending on
 * responseStatus, the callback fills the list, clears the login flag and shows an alert, or shows
 * the server's message. A failed call may be retried without the progress view.
 */
package com.milador.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.activity.HistoryDetailActivity;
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

public class CompletedTripFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The progress view appears only on the first request. A retry after a failure does not show
     * it again.
     */
    private LinearLayout llProgress;
    private ListView lvHistory;
    private MyTextView tvEmpty;

    /**
     * This is taken from the shared App instance, while the field constant below is a new Constant
     * from onCreate. Request and Intent keys are read from both.
     */
    private Constant objConstant;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Context context;
    private Constant constant;
    /**
     * This is saved from each successful response and passed on to the detail screen with the
     * tapped trip. It stays null until the first status-1 response arrives.
     */
    private String timeFormat;

    /**
     * This is a field because the adapter and onItemClick share it, so a click position indexes
     * the trip shown at that row. It is cleared on each successful fetch, so it holds only the
     * latest result.
     */
    ArrayList<TripHistoryBean.TripHistoryArrayBean> tripArrayList = new ArrayList<>();

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Fetches the trip history and lists the completed trips (status 502).
     * */
    private void callGetCompletedTripAPI(boolean isProgress) {

        if (isProgress) {
            llProgress.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> param = new HashMap<>();
        // The language entry is sent only when the session holds a non-empty language.
        if (objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE) != null && objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE).length() > 0) {
            param.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE));
        }
        param.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        // The user type is always the fixed value 2.
        param.put(constant.KEY_USER_TYPE, "2".trim());

        LogUtil.e("<<callGetCompletedTripAPI>> REQUEST PARAM "+param.toString());

        // The call runs asynchronously. Retrofit on Android delivers its callbacks on the main
        // thread, which is why they can update views directly.
        RetroController.getRetroWS(context).getTripHistory(param).enqueue(new Callback<TripHistoryBean>() {
            @Override
            public void onResponse(Call<TripHistoryBean> call, Response<TripHistoryBean> response) {
                // The progress view is hidden first, so it is hidden even if the body is null or
                // reading it throws.
                llProgress.setVisibility(View.GONE);
                try {
                    if (response != null && response.body() != null){
                        LogUtil.e("<<callGetCompletedTripAPI>>"+response.body().toString());
                        if (response.body().responseStatus.equals("1")) {
                            // The time format is stored before the list is filtered. A tap on any
                            // row of this result then sends the matching format.
                            timeFormat = response.body().getTimeformat();
                            // The list is cleared only on status 1. Under any other status the
                            // previous rows, and the trips that taps index, stay as they were.
                            tripArrayList.clear();

                            if (response.body().triplist.size() > 0) {
                                for (int i = 0; i < response.body().triplist.size(); i++) {
                                    // Example: if the statuses are 502, 505 and 502, two trips are
                                    // kept, and they sit at positions 0 and 1 for onItemClick.
                                    if (response.body().triplist.get(i).getTripStatus().equals("502")) {
                                        tripArrayList.add(response.body().triplist.get(i));
                                    }
                                }
                                if (tripArrayList != null && tripArrayList.size() > 0) {
                                    lvHistory.setVisibility(View.VISIBLE);
                                    tvEmpty.setVisibility(View.GONE);

                                    CompleteAndCancelledTripAdapter adapter =
                                            new CompleteAndCancelledTripAdapter(getActivity(), tripArrayList, false, response.body().getTimeformat());
                                    lvHistory.setAdapter(adapter);
                                } else {
                                    lvHistory.setVisibility(View.GONE);
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // When the server's trip list is empty, the empty text is shown
                                // and the ListView keeps its current visibility. The field list
                                // has already been cleared at this point.
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                        }else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                            // The login flag is reset to 0 before the alert appears.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().message, getActivity());
                        } else {
                            // For any status other than 1, 3 or 4, only the message is shown, and
                            // the list and empty text stay unchanged.
                            objUtils.showOk(response.body().message, getActivity());
                        }
                    } else {
                        lvHistory.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A failure while reading the body is only printed. The progress view was
                    // already hidden at the start of onResponse.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TripHistoryBean> call, Throwable t) {
                // The call is retried without the progress view, and only when checkCause accepts
                // the error. Otherwise the progress view is hidden.
                if (objUtils.checkCause(t)) {
                    callGetCompletedTripAPI(false);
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
    public static CompletedTripFragment newInstance(int page) {
        // The page index goes into the arguments Bundle, which Android keeps when the fragment is
        // recreated.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        CompletedTripFragment fragment = new CompletedTripFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objConstant = App.getApp().constant;

        // The context is the host activity at onCreate time. Utils, SessionManager and the
        // Retrofit service are all built from it.
        context = getActivity();
        objUtils = new Utils(context);
        constant = new Constant();
        objSessionManager = new SessionManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated unattached, because the fragment manager adds the returned view
        // to the container.
        View objView = inflater.inflate(R.layout.fragment_completed_trip, container, false);

        lvHistory = (ListView) objView.findViewById(R.id.lvHistory);
        // The listener is set before the request starts, so rows can be tapped as soon as the
        // adapter is attached.
        lvHistory.setOnItemClickListener(this);
        tvEmpty = (MyTextView) objView.findViewById(R.id.tvEmpty);
        llProgress = (LinearLayout) objView.findViewById(com.streetcar.partner.R.id.llProgress);

        // Without a network connection no request is sent. tripArrayList stays empty and only the
        // dialog is shown.
        if (objUtils.isNetworkAvailable()) {
            callGetCompletedTripAPI(true); //calling get trip history data
        } else {
            objUtils.networkNotAvailableDialog(context);
        }

        return objView;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position comes from the ListView and indexes tripArrayList, because the adapter was
        // built on that same list. The time format sent with it comes from the same response.
        Intent objIntent = new Intent(getActivity(), HistoryDetailActivity.class);
        objIntent.putExtra(constant.KEY_HISTORY_DATA, tripArrayList.get(position));
        objIntent.putExtra(constant.KEY_HISTORY_TIME_FORMAT, timeFormat);
        startActivity(objIntent);
    }
}
