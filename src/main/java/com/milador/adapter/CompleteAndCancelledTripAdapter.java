/*
 * Binds trip history rows for either completed or cancelled trips, as chosen by iscancelable,
 * showing the route, price, date, car number and an optional fee line. getView recycles rows
 * through ViewHolder tags, clears the text fields, then formats each value from the
 * TripHistoryBean entry at that position. The price and fee rules depend on whether the
 * organization_key string resource equals a fixed key and on the is_admin_commision_cut boolean
 * resource. The date depends on the stored default language and on the timeformat flag.
 */
package com.milador.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milador.R;
import com.milador.bean.TripHistoryBean;
import com.milador.converter.JalaliCalendar;
import com.milador.custom.MyTextView;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CompleteAndCancelledTripAdapter extends BaseAdapter {
Context mContext;
private ArrayList<TripHistoryBean.TripHistoryArrayBean> tripList = null;
private Utils objUtils;
private SessionManager sessionManager;
private Constant constant;
/**
 * True when the list shows cancelled trips. It is read only under the fixed organization key,
 * where it switches the price source to the cancellation charge and turns on the fee line.
 */
private boolean iscancelable;
/**
 * The value "1" switches the shown time to 24-hour form; any other value keeps the stored text.
 */
private String timeformat;

public CompleteAndCancelledTripAdapter(Context mContext, ArrayList<TripHistoryBean.TripHistoryArrayBean> tripList, boolean iscancelable, String timeformat) {
    this.mContext = mContext;
    objUtils = new Utils(mContext);
    this.iscancelable=iscancelable;
    this.tripList = tripList;
    this.timeformat = timeformat;
    sessionManager = App.getApp().getSessionManager();
    constant = App.getApp().constant;
}

@Override
public int getCount() {
    return tripList.size();
}

@Override
public Object getItem(int position) {
    return 0;
}

@Override
public long getItemId(int position) {
    return position;
}

@Override
public View getView(int position, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
        view = LayoutInflater.from(mContext).inflate(R.layout.row_history, null);
        holder = new ViewHolder(view);
        view.setTag(holder);
    } else {
        holder = (ViewHolder) view.getTag();
    }

    try {
        // These fields are cleared first, so a recycled row shows no stale values if a later step
        // throws.
        holder.tvDate.setText("");
        holder.tvUserName.setText("");
        holder.tvCutoff.setText("");
        holder.tvPickupLocation.setText(tripList.get(position).getPickupAddress());
        holder.tvDropOffLocation.setText(tripList.get(position).getDestinationAddress());

        String currency = "";
        if (tripList.get(position).getCountryCurrency() != null) {
            // The stored currency is passed through Utils.decode. A null currency leaves the
            // prefix empty.
            currency = Utils.decode(tripList.get(position).getCountryCurrency());
        }
        if (mContext.getResources().getString(R.string.organization_key).equalsIgnoreCase("86W152")) {
            if(iscancelable){
                if (tripList.get(position).getCancellationCharge() != null && tripList.get(position).getCancellationCharge().length() > 0) {
                    try {
                        // Amounts use two decimals, e.g. "12.5" becomes "12.50". If parsing fails,
                        // the price is left empty.
                        double actual1 = Double.parseDouble(tripList.get(position).getCancellationCharge());
                        holder.tvPrice.setText(currency + String.format("%.2f", actual1));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tvPrice.setText("");
                    }


                } else {
                    // A missing or empty charge shows the currency followed by "0.00".
                    holder.tvPrice.setText(currency + "0.00");
                }
            }else {
                if (tripList.get(position).getActualPayment() != null && tripList.get(position).getActualPayment().length() > 0) {
                    try {
                        double actual = Double.parseDouble(tripList.get(position).getActualPayment());
                        holder.tvPrice.setText(currency + String.format("%.2f", actual));
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tvPrice.setText("");
                    }
                } else {
                    holder.tvPrice.setText(currency + "0.00");
                }
            }

        } else {
            if (tripList.get(position).getActualPayment() != null && tripList.get(position).getActualPayment().length() > 0) {
                try {
                    Log.e("actualPayment", tripList.get(position).getActualPayment());
                    Log.e("cutOff", tripList.get(position).getCut_off());
                    // With commission cut on, the price is beforetax minus cut_off, so "20" and
                    // "3.5" give 16.50. Otherwise actualPayment is shown as it is. In both cases
                    // actualPayment decides whether this branch runs.
                    double actual = mContext.getResources().getBoolean(R.bool.is_admin_commision_cut) ? Double.parseDouble(tripList.get(position).getBeforetax()) - Double.parseDouble(tripList.get(position).getCut_off()) : Double.parseDouble(tripList.get(position).getActualPayment());
                    holder.tvPrice.setText(currency + String.format("%.2f", actual));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.tvPrice.setText("");
                }
            } else {
                holder.tvPrice.setText(currency + "0.00");
            }
        }
        String temp = tripList.get(position).getTime();
        // Parses the stored "hh:mm a" text in English and reformats it, so "02:30 PM" becomes
        // "14:30". If parsing fails, control jumps to the outer catch and the row keeps its
        // cleared date, car number and fee fields.
        if (timeformat.equals("1")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdp = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            temp = sdf.format(sdp.parse(tripList.get(position).getTime()));
        }

        // For Persian ("fa") the pickup date is shown in the Jalali calendar and the raw stored
        // time is used, ignoring timeformat.
        if (sessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).equals("fa")) {
            String cur_date = tripList.get(position).getPickupTime();
            String[] parts = cur_date.split("/");
            String part1 = parts[0];
            String part2 = parts[1];
            String part3 = parts[2];
            // pickup date is month/day/year; convert it to the Jalali calendar
            String date = "" + JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(Integer.parseInt(part3), Integer.parseInt(part1)-1, Integer.parseInt(part2)));
            date = date.replaceAll("/", "-");
            // AM and PM are stripped, and the time is placed before the date, joined by an Arabic
            // comma.
            String time = tripList.get(position).getTime().replaceAll("AM", "").replaceAll("PM", "");
            holder.tvDate.setText(time + " \u060c " + date);
        } else {
            // Other languages show the pickup date, the localized "at" label and the time,
            // reformatted when timeformat is "1".
            holder.tvDate.setText(tripList.get(position).getPickupTime() + " " + mContext.getString(R.string.lbl_at) + " " + temp);
        }
        holder.tvUserName.setText(tripList.get(position).getCar_number().toUpperCase());
        if (mContext.getResources().getString(R.string.organization_key).equalsIgnoreCase("86W152")) {
            if(iscancelable){
                holder.tvCutoff.setVisibility(View.VISIBLE);
                Log.e("CancellationCharge", String.valueOf(tripList.get(position).getCancellationCharge()));
                Log.e("CutoffCharge", tripList.get(position).getCut_off());

                // The fee line shows cut_off to two decimals only when it is neither "0" nor
                // empty. A value such as "0.00" still passes and prints as zero.
                if ((!tripList.get(position).getCut_off().equalsIgnoreCase("0")) && (!tripList.get(position).getCut_off().equalsIgnoreCase(""))) {
                    double f = Double.parseDouble(tripList.get(position).getCut_off());
                    holder.tvCutoff.setText("SwyftRydFees: " + currency + String.format("%.2f", f));
                }else {
                    holder.tvCutoff.setText("");
                }
            }else {
                holder.tvCutoff.setVisibility(View.GONE);
            }
        }else {
            holder.tvCutoff.setVisibility(View.GONE);
        }

    } catch (Exception e) {
        // Any exception ends binding for this row, but the view is still returned.
        e.printStackTrace();
    }
    return view;
}


private class ViewHolder {
    /*Initializing Instances*/
    MyTextView tvUserName, tvPickupLocation, tvDropOffLocation, tvPrice, tvDate,tvCutoff;

    public ViewHolder(View v) {
        tvUserName = v.findViewById(R.id.tvUserName);
        tvPickupLocation = v.findViewById(R.id.tvPickupLocation);
        tvDropOffLocation = v.findViewById(R.id.tvDropOffLocation);
        tvPrice = v.findViewById(R.id.tvPrice);
        tvDate = v.findViewById(R.id.tvDate);
        tvCutoff = v.findViewById(R.id.tvCutoff);
    }
}
}
