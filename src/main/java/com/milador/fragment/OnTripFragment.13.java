package com.milador.fragment;

import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.milador.R;
import com.milador.bean.RideshareBean;
import com.milador.bean.TollListBean;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the driver's current trip, a list of tolls with checkboxes and counters, and ride-share
 * riders with pick, drop, cancel and call actions.
 */
public class OnTripFragment extends Fragment implements DriverHomeView, LocationUpdateListener, RetryCallback, HttpStatus, View.OnClickListener {
    private Context context;
    private Constant objConstant;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private Location location;
    private String mobile;
    private Constant constant;
    /**
     * Number of tolls checked, recomputed on every toggle.
     */
    int count;
    /**
     * Holds the chosen counter label per toll position. It must already be as long as tollList,
     * because set() cannot grow it.
     */
    ArrayList<String> alstr;
    /**
     * Lists tolls, each with a checkbox and a counter spinner. The displayed price is the toll
     * price times the chosen counter.
     */
    private class TollListAdapter extends BaseAdapter {
        private ArrayList<TollListBean> tollList = null;
        private Context mContext;
        public TollListAdapter(Context context, ArrayList<TollListBean> tollList) {
            mContext = context;
            this.tollList = tollList;
        }

        @Override
        public int getCount() {
            return tollList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // define a view holder
            final ViewHolder viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call, so each row's view state starts from the
            // layout default. Check state and counter are kept only in mBooleanARlist and alstr.
            convertView = inflater.inflate(R.layout.row_toll, parent, false);

            viewHolder.tvtollname = (MyTextView) convertView.findViewById(R.id.tvtollname);
            viewHolder.tvtollPrice = (MyTextView) convertView.findViewById(R.id.tvtollPrice);
            viewHolder.cbtoll = (CheckBox) convertView.findViewById(R.id.cbtoll);
            viewHolder.spCounter = (Spinner) convertView.findViewById(R.id.spCounter);

            // Built from the fragment's context field rather than mContext, so that field must be
            // set before rows are drawn. The choices in no_of_option feed the integer parse below.
            final ArrayAdapter<CharSequence> counterAdapter = ArrayAdapter.createFromResource(
                    context, R.array.no_of_option, R.layout.row_default_tip);

            // Specify the layout to use when the list of choices appears.
            counterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner.
            viewHolder.spCounter.setAdapter(counterAdapter);

            viewHolder.spCounter.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long id) {

                            viewHolder.cbtoll.setChecked(mBooleanARlist.get(position) ? true : false);
                            String counter= adapterView.getItemAtPosition(spinnerPosition).toString();
                            Log.e("ToolPrice",tollList.get(position).getTollprice());
                            // Toll price and the chosen counter must both be whole-number strings,
                            // or Integer.valueOf throws. For example, price "15" with counter "3"
                            // shows "Toll Price: 45".
                            int calculatePrice=Integer.valueOf(tollList.get(position).getTollprice())*Integer.valueOf(counter);
                            Log.e("calculatePrice",""+calculatePrice);
                            alstr.set(position,counter);
                            Log.e("itemAtPosition",adapterView.getItemAtPosition(spinnerPosition).toString());
                            Log.e("ListPosition",""+tollList.get(position));
                            // The bean's counter gets the spinner index, while alstr at the same
                            // position gets the chosen label, so the two differ whenever labels
                            // are not 0, 1, 2 and so on.
                            tollList.get(position).setCounter(String.valueOf(viewHolder.spCounter.getSelectedItemPosition()));
                            viewHolder.tvtollPrice.setText("Toll Price: " +  String.valueOf(calculatePrice));

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
            viewHolder.tvtollname.setText(tollList.get(position).getTollname());
            viewHolder.tvtollPrice.setText("Toll Price: " + tollList.get(position).getTollprice());
            viewHolder.cbtoll.setChecked(mBooleanARlist.get(position) ? true : false);
            viewHolder.cbtoll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateBooleanObject(position);
                }
            });
            return convertView;
        }

        /**
         * Flips the checked flag for one toll, recounts every checked flag into count, and reports
         * the total. notifyDataSetChanged then redraws the rows, so each checkbox shows the stored
         * flag.
         */
        private void updateBooleanObject(int position) {
            try {
                boolean isChecked = mBooleanARlist.get(position);
                if (isChecked) {
                    Log.e(getClass().getName(), " if condition select item count display >> " + position);

                    mBooleanARlist.set(position, false);
                } else {
                    Log.e(getClass().getName(), " else condition select item count display >> " + position);

                    mBooleanARlist.set(position, true);
                }
                count = 0;
                for (int i = 0; i < mBooleanARlist.size(); i++) {

                    if (mBooleanARlist.get(i)) {
                        count = count + 1;
                        Log.e(getClass().getName(), " in forloop select item count display >> " + count);
                    }
                }
                Log.e(getClass().getName(), " select item count display >> " + count);
                setbtnValueDisaply(count);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        // holds the views of one row
        private class ViewHolder {

            CheckBox cbtoll;
            MyTextView tvtollname;
            MyTextView tvtollPrice;
            Spinner spCounter;
        }
    }

    ArrayList<TollListBean> tollList;
    /**
     * Must hold one flag per entry of tollList, in the same order. Rows and toggles index it by
     * list position, so a shorter list throws when a row is drawn.
     */
    ArrayList<Boolean> mBooleanARlist;

    /**
     * One row per ride-share rider. The buttons shown depend on trip status, and pick and drop are
     * limited by distance from the current location.
     */
    private class RideShareAdapter extends BaseAdapter {

        private ArrayList<RideshareBean> rideShareList = null;
        private Context mcontext;

        public RideShareAdapter(Context context, ArrayList<RideshareBean> Arraylist) {
            mcontext = context;
            this.rideShareList = Arraylist;
        }

        @Override
        public int getCount() {
            return rideShareList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // define a view holder
            final ViewHolder holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_rideshare, parent, false);

            holder.tvname = (MyTextView) convertView.findViewById(R.id.tvname);
            holder.tvPicked = (MyTextView) convertView.findViewById(R.id.tvPicked);
            holder.tvDropped = (MyTextView) convertView.findViewById(R.id.tvDropped);
            holder.tvFinish = (MyTextView) convertView.findViewById(R.id.tvFinish);
            holder.tvCancelrequest = (MyTextView) convertView.findViewById(R.id.tvCancelrequest);
            holder.tvCallRideShare = (MyTextView) convertView.findViewById(R.id.tvCallRideShare);
            holder.tvBid = (TextView) convertView.findViewById(R.id.tvBid);

            holder.tvname.setText(rideShareList.get(position).getRider_name().toString().trim());

            // A bid is shown only when above zero. The English locale keeps a dot as the decimal
            // mark, so a currency "$" with bid 12.5 prints "$ 12.50".
            if (0 < rideShareList.get(position).getBidAmount()) {
                holder.tvBid.setVisibility(View.VISIBLE);
                holder.tvBid.setText(String.format(Locale.ENGLISH,"%s %.2f",
                        objSessionManager.getStringDetail(objConstant.KEY_CURRENCY),
                        rideShareList.get(position).getBidAmount()));
            } else {
                holder.tvBid.setVisibility(View.GONE);
            }


            // Trip status drives three row states. Not picked shows Picked, Cancel and Call.
            // Picked but not dropped shows Dropped and Call. Any other value shows only Finish. A
            // null status throws here.
            if (rideShareList.get(position).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_DROP_FALSE)) {
                holder.tvPicked.setVisibility(View.VISIBLE);
                holder.tvDropped.setVisibility(View.GONE);
                holder.tvFinish.setVisibility(View.GONE);
                holder.tvCancelrequest.setVisibility(View.VISIBLE);
                holder.tvCallRideShare.setVisibility(View.VISIBLE);

            } else {
                if (rideShareList.get(position).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_TRUE_DROP_FALSE)) {
                    holder.tvPicked.setVisibility(View.GONE);
                    holder.tvDropped.setVisibility(View.VISIBLE);
                    holder.tvFinish.setVisibility(View.GONE);
                    holder.tvCancelrequest.setVisibility(View.GONE);
                    holder.tvCallRideShare.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPicked.setVisibility(View.GONE);
                    holder.tvDropped.setVisibility(View.GONE);
                    holder.tvFinish.setVisibility(View.VISIBLE);
                    holder.tvCancelrequest.setVisibility(View.GONE);
                    holder.tvCallRideShare.setVisibility(View.GONE);
                }
            }

            holder.tvCancelrequest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The reject call takes no rider argument, so the rider is recorded under
                    // KEY_RIDER_ID first. A null user id leaves whatever rider id was stored
                    // before.
                    if (rideShareList.get(position).getUserId() != null)
                        objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {
                        callRejectRequestAPI(true);
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });

            holder.tvCallRideShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A null mobile leaves the field at its previous value, and contactRider still
                    // runs with it.
                    if (rideShareList.get(position).getMobile() != null)
                        mobile = rideShareList.get(position).getMobile();

                    contactRider();

                }
            });


            // Pickup coordinates must be numeric strings, or parseDouble throws while the row is
            // drawn. 0.5 is measured in the unit that "K" selects.
            if (rideShareList.get(position).getPickLat() != null && rideShareList.get(position).getPickLon() != null) {

                if (location != null) {
                    double rideShareDistane = distanceCalculation(location.getLatitude(),
                            location.getLongitude(),
                            Double.parseDouble(rideShareList.get(position).getPickLat()),
                            Double.parseDouble(rideShareList.get(position).getPickLon()), "K");

                    Log.e("rideShareDistance", rideShareDistane + "");

                    if (rideShareDistane <= 0.5) {
                        holder.tvPicked.setClickable(true);
                    } else {
                        holder.tvPicked.setClickable(false);
                        holder.tvPicked.setAlpha((float) 0.3);
                    }
                }
            }

            holder.tvPicked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {

                        // With no location fix, or no pickup coordinates, the click does nothing.
                        if (location != null) {

                            if (rideShareList.get(position).getPickLat() != null && rideShareList.get(position).getPickLon() != null) {

                                double rideShareDistane = distanceCalculation(location.getLatitude(),
                                        location.getLongitude(),
                                        Double.parseDouble(rideShareList.get(position).getPickLat()),
                                        Double.parseDouble(rideShareList.get(position).getPickLon()), "K");

                                Log.e("rideShareDistance", rideShareDistane + "");

                                // Distance is measured again at click time from the current
                                // location. Outside range, a message with the pickup address is
                                // shown instead of starting the trip.
                                if (rideShareDistane <= 0.5) {

                                    // "start" and "end" tell getAddress whether this position
                                    // marks a pickup or a drop-off.
                                    getAddress(true, new LatLng(location.getLatitude(),
                                            location.getLongitude()), "start");
                                } else {
                                    objUtils.showOk(getResources().getString(R.string.msg_location_range) + rideShareList.get(position).getPickupAddress());
                                }
                            }
                        }
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });

            if (location != null) {
                if (rideShareList.get(position).getDestLat() != null &&
                        rideShareList.get(position).getDestLon() != null) {
                    double rideShareDistance = distanceCalculation(location.getLatitude(),
                            location.getLongitude(),
                            Double.parseDouble(rideShareList.get(position).getDestLat()),
                            Double.parseDouble(rideShareList.get(position).getDestLon()), "K");

                    Log.e("rideShareDistance", rideShareDistance + "");

                    // When this resource flag is false, Dropped is enabled at any distance. When
                    // location or destination coordinates are missing, the button keeps its layout
                    // default.
                    if (context.getResources().getBoolean(R.bool.is_to_check_near_condition_for_ride_share_drop)) {

                        if (rideShareDistance <= 0.5) {
                            holder.tvDropped.setAlpha((float) 1);
                            holder.tvDropped.setEnabled(true);
                        } else {
                            holder.tvDropped.setAlpha((float) 0.3);
                            holder.tvDropped.setEnabled(false);
                        }
                    } else {
                        holder.tvDropped.setAlpha((float) 1);
                        holder.tvDropped.setEnabled(true);
                    }
                }
            }

            holder.tvDropped.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {

                        // Same proximity rule as the row drawing above. If location or destination
                        // is missing, the click has no effect.
                        if (location != null && rideShareList.get(position).getDestLat() != null && rideShareList.get(position).getDestLon() != null) {
                            double rideShareDistance = distanceCalculation(location.getLatitude(), location.getLongitude(),
                                    Double.parseDouble(rideShareList.get(position).getDestLat()),
                                    Double.parseDouble(rideShareList.get(position).getDestLon()), "K");

                            Log.e("rideShareDistance", rideShareDistance + "");
                            if (context.getResources().getBoolean(R.bool.is_to_check_near_condition_for_ride_share_drop)) {
                                if (rideShareDistance > 0.5) {
                                    objUtils.showOk(getResources().getString(R.string.msg_location_range) + rideShareList.get(position).getDestinationAddress());
                                } else {
                                    getAddress(true, new LatLng(location.getLatitude(),
                                            location.getLongitude()), "end");
                                }
                            } else {
                                getAddress(true, new LatLng(location.getLatitude(),
                                        location.getLongitude()), "end");
                            }
                        }
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });
            return convertView;
        }

        // holds the views of one row
        private class ViewHolder {

            private MyTextView tvname;
            private MyTextView tvPicked;
            private MyTextView tvDropped;
            private MyTextView tvFinish;
            private MyTextView tvCancelrequest;
            private MyTextView tvCallRideShare;
            private TextView tvBid;
        }
    }
}
