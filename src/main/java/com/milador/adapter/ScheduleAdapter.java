/*
 * Shows schedule trip requests as list rows and lets the driver accept, reject or cancel each one
 * and contact its rider. getView binds a row and its click handlers: accept goes straight to
 * manageScheduleRequest, while reject and cancel first pass through a confirm dialog.
 * manageScheduleRequest posts the request id and an action status to the server through Retrofit.
 * On a success reply it removes the schedule from the shared list, announces accepted trips on
 * RxBus, and asks the EmptyViewCallback to show its empty view once no rows remain. Contacting
 * offers a call or an SMS depending on a boolean resource, and calling checks the CALL_PHONE
 * permission first.
 */
package com.milador.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.milador.R;
import com.milador.callback.EmptyViewCallback;
import com.milador.bean.Schedule;
import com.milador.bean.ScheduleTripBean;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.milador.util.HttpStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleAdapter extends BaseAdapter implements HttpStatus
{
    private ArrayList<Schedule> scheduleList;
    private Context context;
    private EmptyViewCallback scheduleCommunicator;
    private Constant objConstant;
    private Utils objUtils;
    private SessionManager objSessionManager;

    /**
     * Action codes sent to the server as the status field in manageScheduleRequest.
     */
    private final String ACCEPT_REQUEST = "1";
    private final String REJECT_REQUEST = "2";
    private final String CANCEL_REQUEST = "3";
    /**
     * A schedule's request status once it is accepted; it matches REJECT_REQUEST as a string but
     * is only compared with and stored in schedule status, never sent as an action.
     */
    private final String TRIP_ACCEPTED = "2";


    /**
     * The list is held by reference and shrinks as requests are handled; the constant and session
     * objects come from the App singleton.
     */
    public ScheduleAdapter(ArrayList<Schedule> scheduleList, Context context, EmptyViewCallback communicator)
    {
        this.scheduleList = scheduleList;
        this.context = context;
        objUtils = new Utils(context);
        objConstant = App.getApp().getConstant();
        objSessionManager = App.getApp().getSessionManager();
        this.scheduleCommunicator = communicator;
    }

    @Override
    public int getCount()
    {
        // Counts the shared list, which loses rows as the server confirms each action.
        return scheduleList.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Item and id are not used; inside this adapter rows are read from scheduleList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // Rows are recycled through the tag holder, so each view property below has to be set on
        // both branches of its condition or a recycled row keeps stale state.
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.row_schedule_request, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        holder.tvCarType.setText(scheduleList.get(position).getCarType());
        holder.tvDate.setText(scheduleList.get(position).getPickupDate());
        holder.tvTime.setText(scheduleList.get(position).getPickupTime());
        holder.tvPickAddress.setText(scheduleList.get(position).getPickupAddress());
        holder.tvDropAddress.setText(scheduleList.get(position).getDestinationAddress());

        // The rider name is underlined over its full length; a null name throws here.
        SpannableString spanString = new SpannableString(scheduleList.get(position).getRiderName());
        spanString.setSpan(new UnderlineSpan(), 0, scheduleList.get(position).getRiderName().length(), 0);
        holder.tvRiderName.setText(spanString);

        holder.tvAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Accept sends ACCEPT_REQUEST with no confirm dialog; the row goes away only after
                // the server replies with success.
                Schedule schedule = scheduleList.get(position);
                scheduleList.set(position, schedule);
                notifyDataSetChanged();
                manageScheduleRequest(ACCEPT_REQUEST, position);
            }
        });

        // A final copy of the holder lets the dialog callback read the button's state when Yes is
        // pressed.
        final ViewHolder finalViewHolder = holder;

        holder.tvReject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(context.getString(R.string.lbl_alert_name))
                        .setMessage(context.getString(R.string.msg_cancel_trip))
                        .setPositiveButton(context.getString(R.string.lbl_yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();

                                // A dimmed button means the request can no longer be changed
                                if (finalViewHolder.tvReject.getAlpha() < 1)
                                {
                                    // Shakes the cancel message and vibrates the device instead of
                                    // sending anything.
                                    finalViewHolder.llCancelMessage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake));
                                    objUtils.vibrateDevice();
                                }
                                else
                                {
                                    Schedule schedule = scheduleList.get(position);
                                    scheduleList.set(position, schedule);
                                    notifyDataSetChanged();
                                    // The button label picks the action: rows showing the cancel
                                    // label, which getView sets for accepted trips, send
                                    // CANCEL_REQUEST ("3"); all others send REJECT_REQUEST ("2").
                                    manageScheduleRequest(finalViewHolder.tvReject.getText().equals(context.getString(R.string.lbl_cancel)) ? CANCEL_REQUEST : REJECT_REQUEST, position);
                                }
                            }
                        })
                        .setNegativeButton(context.getString(R.string.lbl_no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

                alertDialog.show();
            }
        });

        // Disabled schedules get both buttons disabled and dimmed to 0.4 alpha; that dimming is
        // what the reject dialog tests.
        if (scheduleList.get(position).isDisabled())
        {
            holder.tvAccept.setEnabled(false);
            holder.tvAccept.setAlpha(0.4f);
            holder.tvReject.setEnabled(false);
            holder.tvReject.setAlpha(0.4f);
        }
        else
        {
            holder.tvAccept.setEnabled(true);
            holder.tvAccept.setAlpha(1f);
            holder.tvReject.setEnabled(true);
            holder.tvReject.setAlpha(1f);
        }

        // Accepted trips hide Accept and the divider, relabel Reject as cancel, and put the
        // threshold date and time, joined by a space, into the cancel message.
        if (TRIP_ACCEPTED.equals(scheduleList.get(position).getScheduleRequestStatus()))
        {
            holder.tvAccept.setVisibility(View.GONE);

            holder.tvCancelMessage.setText(String.format(context.getString(R.string.msg_schedule_cancel), scheduleList.get(position).getThresholdDate() + " " + scheduleList.get(position).getThresholdTime()));

            // Unless after-threshold access is exactly "1", the reject button's alpha goes back to
            // full here, overriding the 0.4 set above; with "1" the earlier alpha stays.
            if (scheduleList.get(position).getAfterThresholdAccess() == null || !scheduleList.get(position).getAfterThresholdAccess().equals("1"))
            {
                holder.tvReject.setAlpha(1f);
            }
            holder.dividerView.setVisibility(View.GONE);

            holder.tvReject.setText(context.getString(R.string.lbl_cancel));
        }
        else
        {
            holder.tvAccept.setVisibility(View.VISIBLE);
            holder.tvReject.setText(context.getString(R.string.lbl_reject));

            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // Tapping the rider area runs contactRider for this row's position.
        holder.llCallRider.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                contactRider(position);
            }
        });
        return view;
    }

    /**
     * Places the call directly when CALL_PHONE is granted; otherwise it only asks for the
     * permission, and nothing here retries the call after a grant.
     */
    private void callRider(int position)
    {
        try
        {
            Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + scheduleList.get(position).getRiderNumber()));
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                context.startActivity(intentCall);
            else //request for the permission
                requestForCallPermission();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void contactRider(final int position)
    {
        // A boolean resource decides whether to offer a call-or-message choice or to call at once.
        if (context.getResources().getBoolean(R.bool.is_to_allow_message_in_contact))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(context.getString(R.string.lbl_alert_name))
                    .setMessage(String.format(Locale.ENGLISH, context.getString(R.string.msg_contact), scheduleList.get(position).getRiderName()))
                    .setPositiveButton(context.getString(R.string.lbl_call), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                            callRider(position);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.lbl_message), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            // Builds an sms: URI from the rider's number and lets the system
                            // choose the app that opens it.
                            sendIntent.setData(Uri.parse(String.format(Locale.ENGLISH, "%s%s", "sms:", scheduleList.get(position).getRiderNumber())));
                            context.startActivity(sendIntent);
                        }
                    })
                    .create();

            alertDialog.show();
        }
        else
        {
            callRider(position);
        }
    }

    /**
     * context must be an Activity here, since it is cast for the permission calls; any other
     * context throws ClassCastException.
     */
    private void requestForCallPermission()
    {
        // When the system advises showing a rationale, the dialog sends the user to this app's
        // settings page instead of prompting; otherwise the standard permission prompt is shown.
        // Both results come back to the Activity, not to this adapter.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CALL_PHONE))
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher))
                    .setTitle(context.getString(R.string.lbl_app_name))
                    .setMessage(context.getString(R.string.lbl_grant_permissions) + context.getString(R.string.lbl_app_name))
                    .setPositiveButton(context.getString(R.string.lbl_setting), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                            ((Activity) context).startActivityForResult(intent, 8);
                        }
                    }).setCancelable(false).create();
            alertDialog.show();
        }
        else
        {
            // Request the permission
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, 9);
        }
    }

    /*
     * @param position - To identify which is need to be accepted/rejected
     * */
    private void manageScheduleRequest(final String status, final int position)
    {
        // The schedule object is captured now so the success callback removes that exact object
        // even if positions shift before the reply arrives.
        final Schedule requestedSchedule = scheduleList.get(position);
        Map<String, String> data = new HashMap<>();
        // Request body: the trimmed organisation key from the session, the schedule request id and
        // the action status.
        data.put(objConstant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(objConstant.KEY_ORGANIZATION).trim());
        data.put(objConstant.KEY_SCHEDULE_REQUEST_ID, scheduleList.get(position).getScheduleRequestId());
        data.put(objConstant.KEY_STATUS, status);

        // enqueue runs the call asynchronously and delivers the callbacks later, so the row stays
        // visible until a reply comes.
        Call<ScheduleTripBean> acceptRejectRequest = RetroController.getRetroWS(context).getScheduledStatus(data);
        acceptRejectRequest.enqueue(new Callback<ScheduleTripBean>()
        {
            @Override
            public void onResponse(Call<ScheduleTripBean> call, Response<ScheduleTripBean> response)
            {
                try
                {
                    if(response.code() == 200)
                    {
                        if (response.body()!=null)
                        {
                            // Only responseStatus "1" changes the list; a null body or any other
                            // status leaves it untouched.
                            if (response.body().getResponseStatus().equals("1"))
                            {
                                Schedule schedule = requestedSchedule;
                                if (status.equals(REJECT_REQUEST) || status.equals(CANCEL_REQUEST))
                                    scheduleList.remove(schedule);
                                else if (status.equals(ACCEPT_REQUEST)) {
                                    // An accepted schedule has its status set to TRIP_ACCEPTED
                                    // before it is posted on RxBus under the tag
                                    // "message_accepted_schedule_trip", and only then leaves this
                                    // list.
                                    schedule.setScheduleRequestStatus(TRIP_ACCEPTED);
                                    RxBus.get().post("message_accepted_schedule_trip", schedule);
                                    scheduleList.remove(schedule);
                                }

                                notifyDataSetChanged();
                                if (scheduleList.size() <= 0) {
                                    //Schedules are empty, show the empty view
                                    scheduleCommunicator.showEmptyView();
                                }
                            }
                        }
                    }
                    else if(response.code() == 401)
                    {
                        // A 401 shows the HTTP reason message through Utils; other non-200 codes
                        // are ignored.
                        objUtils.setAlertMessage(response.message(),context);
                    }

                } catch (Exception e)
                {
                    // Exceptions while handling the reply, such as a null responseStatus, are
                    // caught and logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ScheduleTripBean> call, Throwable t)
            {
                // A network failure or an unreadable reply lands here and shows a
                // cannot-reach-server message; the list stays as it was.
                objUtils.showOk(context.getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Looks up the row's views once, when the row is inflated, so recycled rows reuse them.
     */
    private class ViewHolder
    {

        private TextView tvCarType, tvDate, tvTime, tvPickAddress, tvDropAddress, tvRiderName, tvAccept, tvReject;
        private View dividerView;

        private LinearLayout llCancelMessage;
        private TextView tvCancelMessage;

        private LinearLayout llCallRider;

        public ViewHolder(View view)
        {
            tvCarType = (TextView) view.findViewById(R.id.tvCarType);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvPickAddress = (TextView) view.findViewById(R.id.tvPickAddress);
            tvDropAddress = (TextView) view.findViewById(R.id.tvDropAddress);
            tvRiderName = (TextView) view.findViewById(R.id.tvRiderName);
            tvAccept = (TextView) view.findViewById(R.id.tvAccept);
            tvReject = (TextView) view.findViewById(R.id.tvReject);
            dividerView = view.findViewById(R.id.dividerView);

            llCancelMessage = (LinearLayout) view.findViewById(R.id.llCancelMessage);
            tvCancelMessage = (TextView) view.findViewById(R.id.tvCancelMessage);

            llCallRider = (LinearLayout) view.findViewById(R.id.llCallRider);
        }
    }

}
