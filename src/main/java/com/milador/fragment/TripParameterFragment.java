package com.milador.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.TripParameterBean;
import com.milador.callback.TripParamView;

import java.util.List;

/**
 * Shows up to two trip parameter switches. Switch one maps to list entry 0 and switch two to entry
 * 1.
 */
public class TripParameterFragment extends Fragment {

    private View view;
    private TextView tvTripParameterOne, tvTripParameterTwo;
    private Switch swParameterSettingOne, swParameterSettingTwo;
    private List<TripParameterBean> tripParameterList;
    private TripParamView tripParamsCommunicator;

    /**
     * Sets or resets the trip parameter at the given position, depending on the switch state.
     */
    private void manageTripParam(boolean isChecked, int position) {
        // Turning a switch on sends set and turning it off sends reset, each with the parameter
        // key, not the label, at that position.
        if (isChecked) {
            tripParamsCommunicator.setTripParam(tripParameterList.get(position).getParameterKey());
        } else {
            tripParamsCommunicator.resetTripParam(tripParameterList.get(position).getParameterKey());
        }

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
        tripParamsCommunicator = (TripParamView) getActivity();

        view = inflater.inflate(R.layout.layout_trip_parameter, container, false);
        tvTripParameterOne = (TextView) view.findViewById(R.id.tvTripParameterOne);
        tvTripParameterTwo = (TextView) view.findViewById(R.id.tvTripParameterTwo);
        swParameterSettingOne = (Switch) view.findViewById(R.id.swParameterSettingOne);
        swParameterSettingOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageTripParam(isChecked, 0);
            }
        });
        swParameterSettingTwo = (Switch) view.findViewById(R.id.swParameterSettingTwo);
        swParameterSettingTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manageTripParam(isChecked, 1);
            }
        });

        // The argument list must hold at least one entry, because entry 0 is read before the size
        // is checked.
        tripParameterList = getArguments().getParcelableArrayList("intent_data");

        tvTripParameterOne.setText(tripParameterList.get(0).getParameterLabel());

        // With a single entry the second row is hidden. Entries beyond the second are never shown.
        if (tripParameterList != null && tripParameterList.size() < 2) {
            tvTripParameterTwo.setVisibility(View.GONE);
            swParameterSettingTwo.setVisibility(View.GONE);

        } else {
            tvTripParameterTwo.setText(tripParameterList.get(1).getParameterLabel());
        }

        return view;
    }
}
