package com.milador.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milador.R;
import com.milador.callback.DriverHomeView;

/**
 * Shows one scheduled request page and hands its view to the host activity.
 */
public class ScheduleRequest extends Fragment {

    private DriverHomeView homeActivityCommunicator;
    private View view;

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
        // The host activity must implement DriverHomeView, or this cast throws.
        homeActivityCommunicator = (DriverHomeView) getActivity();

        // The arguments must carry "bundle_data". The position is kept as the view tag so it
        // travels with the view into showRequest.
        int position = getArguments().getInt("bundle_data");
        view = inflater.inflate(R.layout.layout_schedule_request, container, false);
        view.setTag(position);

        homeActivityCommunicator.showRequest(view);

        return view;
    }
}
