package com.milador.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.milador.R;
import com.milador.adapter.ScheduleAdapter;
import com.milador.bean.Schedule;
import com.milador.callback.EmptyViewCallback;

import java.util.ArrayList;

/**
 * Lists scheduled trips and keeps the list in step with bus events while the view exists.
 */
public class ScheduleFragment extends Fragment implements EmptyViewCallback {

    private TextView tvEmpty;
    private ListView lvScheduleRequest;
    private ScheduleAdapter scheduleAdapter;
    private ArrayList<Schedule> scheduleTrips;

    private boolean isAccepted = false;

    /**
     * Register this fragment on the bus.
     */
    private void registerRxReceiver() {
        RxBus.get().register(this);
    }

    /**
     * Unregister the bus.
     */
    private void unregisterRxReceiver() {
        RxBus.get().unregister(this);
    }

    /**
     * Called to have the Fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so events arrive only
        // while the views below exist.
        registerRxReceiver();

        View view = inflater.inflate(R.layout.layout_schedule, container, false);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);

        scheduleTrips = getArguments().getParcelableArrayList("intent_data");
        isAccepted = getArguments().getBoolean("intent_flag");

        lvScheduleRequest = (ListView) view.findViewById(R.id.lvScheduleRequest);
        // A missing argument list becomes an empty one, so later bus events can still add to it.
        if (scheduleTrips == null) {
            scheduleTrips = new ArrayList<>();
        }

        // The adapter holds the same list the bus handlers change, so notifyDataSetChanged shows
        // their edits.
        scheduleAdapter = new ScheduleAdapter(scheduleTrips, getContext(), this);
        lvScheduleRequest.setAdapter(scheduleAdapter);

        if (scheduleTrips != null && scheduleTrips.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        unregisterRxReceiver();
        super.onDestroyView();
    }

    @Override
    public void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        lvScheduleRequest.setVisibility(View.GONE);
    }

    @Subscribe(tags = @Tag("message_accepted_schedule_trip"))
    public void userAcceptTrip(Schedule userScheduleRequest) {
        // Only the accepted tab takes the trip. Trips are appended without checking for an
        // existing id, so a repeated event adds a second entry.
        if (!isAccepted) {
            return;
        }
        scheduleTrips.add(userScheduleRequest);
        scheduleAdapter.notifyDataSetChanged();

        if (tvEmpty.getVisibility() == View.VISIBLE) {
            tvEmpty.setVisibility(View.GONE);
            lvScheduleRequest.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(tags = @Tag("message_rider_cancelled_schedule_request"))
    public void userCancelledScheduleRequest(String id) {
        // Only the first trip with the given id is removed. The break also ends the loop before it
        // reaches the shifted indexes.
        for (int i = 0; i < scheduleTrips.size(); i++){
            if (scheduleTrips.get(i).getScheduleRequestId().equals(id)){
                scheduleTrips.remove(i);
                break;
            }
        }

        scheduleAdapter.notifyDataSetChanged();

        // The list is hidden only when the last trip is gone.
        if (scheduleTrips.size() <= 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            lvScheduleRequest.setVisibility(View.GONE);
        }
    }
}
