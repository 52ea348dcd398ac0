/*
 * Keeps a background socket exchange going. It sends one fixed JSON payload over the socket from
 * SocketManager, reads until the reply parses as a whole JSON object, and acts on the reply's push
 * type by saving fields with SessionManager, posting notifications through Utils, opening
 * MainActivity or TripSummaryActivity, or broadcasting locally. After each reply the same payload
 * is sent again, so the task keeps cycling until it is cancelled, a logout or destination-change
 * reply ends it, or the connection fails. On a dropped stream or an I/O error the socket is closed
 * and reset in SocketManager, and a fresh Client with the same context and payload is started on
 * the UI thread. onPostExecute also starts one for the error markers left in response, for a
 * destination change, or when the recreate flag is set.
 */
package com.milador.socket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hwangjr.rxbus.RxBus;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole exchange runs in doInBackground on an AsyncTask worker thread. The fields below are
 * written there and read again in onPostExecute on the UI thread, which is how the outcome of one
 * run decides whether another Client is started.
 */
public class Client extends AsyncTask<Void, Void, Void> {
    /**
     * Must be an Activity whenever a reconnect is scheduled, because the reconnect paths cast it
     * to Activity to reach runOnUiThread. It also supplies resources, the application context used
     * to start screens, and the LocalBroadcastManager.
     */
    private Context context;
    /**
     * Set just before the dropped-stream reconnect. onPostExecute clears it and starts a new
     * Client while it is still true.
     */
    private boolean recreateSocket = false;
    /**
     * Payload sent on every pass of the loop and handed unchanged to every replacement Client, so
     * a chain of reconnects keeps sending the same request.
     */
    JSONObject jsonObject;
    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    /**
     * Holds the reply text of the current pass, or one of the markers UNKNOWN_HOST_EXCEPTION,
     * SOCKET_TIME_OUT or IO_EXCEPTION after a failure. It starts empty, so a run that never reads
     * anything leaves it empty and onPostExecute starts nothing for it.
     */
    String response = "";

    /**
     * Each Client builds its own helpers, and every replacement Client builds a new set from the
     * same context.
     */
    public Client(Context context, JSONObject jsonObject) {
        this.context = context;
        this.jsonObject = jsonObject;
        this.objSessionManager = new SessionManager(context);
        constant = new Constant();
        objUtils = new Utils(context);
    }

    /**
     * The flag is static, so clearing it here is seen wherever SocketLocationUpdate reads it. The
     * user-cancel branch calls this before it records the cancel.
     */
    private void stopServiceCall() {
        SocketLocationUpdate.updateLocation = false;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // With no socket the method returns at once and response stays empty, so onPostExecute
        // starts no new Client and nothing retries from here.
        Socket socket = SocketManager.getSocket(context);
        if (socket != null) {
            try {
                // Once a socket has connected, isConnected stays true even after close, so this
                // test alone does not end the loop. Exits come from the cancelled branch, the
                // logout and destination-change breaks, or an exception.
                while (socket.isConnected()) {

                    // This is checked at the top of every pass, so a close-and-cancel done further
                    // down ends the loop on the next pass.
                    if(this.isCancelled()) {
                        try {
                            socket.close();
                            SocketManager.resetSocket();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    } else {
                        response = "SOCKET CONNECTED AT " + socket.getInetAddress() + " AND PORT IS " + socket.getPort();
                        // Each pass starts from an empty reply, so the empty check after reading
                        // reflects only the bytes read in this pass.
                        response = "";
                        Log.e("<<SOCKET TRANSMIT>>", jsonObject.toString());
                        /*
                            since we are sending the data over the network, it is in Byte format. So nee to be converted into byte
                            to send the data
                         */

                        OutputStream outputStream = socket.getOutputStream();
                        PrintStream printStream = new PrintStream(outputStream);
                        // The payload goes out as bare JSON text with no delimiter or length
                        // prefix, in the default charset. The flush pushes it out before the
                        // blocking read starts.
                        printStream.print(jsonObject.toString());
                        printStream.flush();
                        // Collects every chunk of one reply and is new on each pass, so replies
                        // from different passes never mix. 1024 is only the starting size and
                        // grows as needed.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
                        byte[] buffer = new byte[1024];

                        int bytesRead;
                        /*
                            since we are getting the data as input( in byte format) we need to convert it into ...
                            readable format...This is the reason we are using this input stream.
                         */
                        if (!socket.isClosed()) {
                            InputStream inputStream = socket.getInputStream();

                            /*
                                notice:inputStream.read() will block if no data return
                             */
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, bytesRead);
                                // The whole collected reply is decoded again after each chunk, so
                                // a multi-byte UTF-8 character split across two reads decodes
                                // correctly once both halves have arrived.
                                response = byteArrayOutputStream.toString("UTF-8");
                                // Checking the end of the reply: a short read ends it once the
                                // text so far is a whole JSON object. A reply that comes in more
                                // than one piece is read on until its last piece.
                                if (buffer[1023] == '\0') {
                                    try {
                                        // The parse only tests whether the text is a complete
                                        // object; its result is discarded and the text is parsed
                                        // again below. Example: a 300-byte reply that arrives as
                                        // 200 then 100 bytes fails here after the first read and
                                        // succeeds after the second, which breaks out.
                                        new JSONObject(response);
                                        break;
                                    } catch (JSONException partial) {
                                        // more of the reply is still to come
                                    }
                                }
                                // The end check needs a fresh zeroed buffer. With the old one, a
                                // short read would leave the last byte of an earlier full read in
                                // slot 1023, and the check would be skipped. Example: a 1500-byte
                                // reply read as 1024 then 476 bytes is tested only after the
                                // second read.
                                buffer = new byte[1024];
                            }
                            /*
                               we get the response from server in the form of JSON object. We extract the infromation from ...
                               such a JSON object by JSON parsing
                            */
                            Log.e("<<SOCKET DATA>>", response);
                            // A non-empty reply is parsed and dispatched, then the loop sends the
                            // payload again. Text that is not JSON (the stream ended within a
                            // reply), or a reply without the push-type key, throws JSONException;
                            // that is only logged and no branch runs.
                            if (response != null && !response.equals("")) {
                                try {
                                    // A missing required key in any branch throws JSONException
                                    // partway through. Session values that branch already stored
                                    // stay written, while the later ones, the notification and the
                                    // screen start are skipped.
                                    JSONObject jsonObjectResponse = new JSONObject(response);
                                    /* Driver Section */
                                    if (constant.KEY_SENTREQUEST.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, jsonObjectResponse.getString(constant.KEY_REQUEST_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_CAR_ID, jsonObjectResponse.getString(constant.KEY_CAR_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_RIDER_ID, jsonObjectResponse.getString(constant.KEY_USER_ID).trim());
                                        // This tests the raw reply text, not the parsed keys, so
                                        // the key text appearing anywhere in the reply counts.
                                        // Otherwise the stored ride-share value is reset to null.
                                        if (response.contains(constant.KEY_RIDESHARE)) {
                                            objSessionManager.setStringDetail(constant.KEY_IS_RIDE_SHARE, jsonObjectResponse.getString(constant.KEY_RIDESHARE));
                                        } else {
                                            objSessionManager.setStringDetail(constant.KEY_IS_RIDE_SHARE, null);
                                        }
                                        if (context.getResources().getBoolean(R.bool.is_hide_newrequest_notification)) {
                                            Log.e("<<SOCKET DATA>>", "NEW REQUEST NOTIFICATION HIDDEN");
                                        } else {
                                            objUtils.sendNotification(9, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        }
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        // NEW_TASK is required because the start comes from the
                                        // application context, and CLEAR_TASK replaces whatever
                                        // task the app had open.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // The request type extra is optional and is copied only
                                        // when the reply has it.
                                        if (jsonObjectResponse.has(constant.KEY_REQUEST_TYPE)) {
                                            intent.putExtra(constant.KEY_REQUEST_TYPE, jsonObjectResponse.getString(constant.KEY_REQUEST_TYPE));
                                        }
                                        context.getApplicationContext().startActivity(intent);
                                    } else if (constant.KEY_USER_CANCEL_REQUEST.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Location updates stop first; then the cancel is recorded
                                        // and MainActivity restarts with the cancel marker and the
                                        // reply's message text.
                                        stopServiceCall();
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objUtils.sendNotification(3, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(constant.KEY_USER_CANCEL, constant.KEY_CANCEL);
                                        intent.putExtra("message", jsonObjectResponse.getString("message"));
                                        context.getApplicationContext().startActivity(intent);
                                    }
                                    //Ride Pooling Change
                                    else if (constant.KEY_USER_RIDEPOOLING_CANCEL.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objUtils.sendNotification(9, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // The whole reply is passed as JSON text, so MainActivity
                                        // can read any of its fields.
                                        intent.putExtra(constant.KEY_USER_RIDEPOOLING_CANCEL, jsonObjectResponse.toString());
                                        intent.putExtra(constant.KEY_RESPONSE_MESSAGE, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE));
                                        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                                        context.getApplicationContext().startActivity(intent);
                                    }
                                    else if (constant.KEY_ADMIN_ASSIGNED.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, jsonObjectResponse.getString(constant.KEY_REQUEST_ID).trim());
                                        // Stored as an int flag of 1, separate from the string
                                        // push type.
                                        objSessionManager.setIntDetail(constant.KEY_ADMIN_ASSIGNED, 1);
                                        objUtils.sendNotification(2, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                                        context.getApplicationContext().startActivity(intent);
                                    }
                                    else if (constant.KEY_RIDEPOOLING.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, jsonObjectResponse.getString(constant.KEY_REQUEST_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_RIDER_ID, jsonObjectResponse.getString(constant.KEY_RIDER_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_CAR_ID, jsonObjectResponse.getString(constant.KEY_CAR_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_NAME, jsonObjectResponse.getString(constant.KEY_NAME).trim());
                                        objUtils.sendNotification(9, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(constant.KEY_RIDEPOOLING, jsonObjectResponse.toString());
                                        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                                        context.getApplicationContext().startActivity(intent);
                                    }
                                    else if (constant.KEY_ADMIN_CANCEL_TRIP.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Only notifies and restarts MainActivity; nothing is
                                        // stored in the session for this type.
                                        objUtils.sendNotification(2, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.getApplicationContext().startActivity(intent);
                                    } else if (constant.KEY_ADMIN_END_TRIP.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Fields are copied from the reply under the summary
                                        // screen's own key names. Each getString here is required,
                                        // and a missing one skips the screen.
                                        Intent intent = new Intent(context.getApplicationContext(), TripSummaryActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(constant.KEY_PICKUP, jsonObjectResponse.getString(constant.KEY_PICKUP_ADDRESS));
                                        intent.putExtra(constant.KEY_DROPOFF, jsonObjectResponse.getString(constant.KEY_DESTINATION_ADDRESS));
                                        intent.putExtra(constant.KEY_FARE, jsonObjectResponse.getString(constant.KEY_ACTUAL_PAYMENT));
                                        intent.putExtra(constant.KEY_PAYMENT_TYPE, jsonObjectResponse.getString(constant.KEY_PAYMENT_TYPE));
                                        intent.putExtra(constant.KEY_RIDER_IMAGE, jsonObjectResponse.getString(constant.KEY_USER_IMAGE));
                                        intent.putExtra(constant.KEY_RIDER_NAME, jsonObjectResponse.getString(constant.KEY_USER_NAME));
                                        intent.putExtra(constant.KEY_IS_PROMOTION, jsonObjectResponse.getString(constant.KEY_ISPROMOTION));
                                        intent.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, jsonObjectResponse.getString(constant.KEY_PROMOCODE_BENEFIT));
                                        intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, false);
                                        // isNull is true both for a missing key and for a JSON
                                        // null, and either case passes the literal text "null" as
                                        // the currency.
                                        if (!jsonObjectResponse.isNull(constant.KEY_COUNTRY_CURRENCY)) {
                                            intent.putExtra(constant.KEY_CURRENCY, jsonObjectResponse.getString(constant.KEY_COUNTRY_CURRENCY));
                                        } else {
                                            intent.putExtra(constant.KEY_CURRENCY, "null");
                                            LogUtil.e("Currency is null");
                                        }

                                        // Before-tax and cutoff are optional: a missing key throws
                                        // here, is printed, and the screen still opens. If the
                                        // first one is missing, the second is not added either.
                                        try {
                                            intent.putExtra(constant.KEY_BEFORE_TAX, jsonObjectResponse.getString(constant.KEY_BEFORE_TAX));
                                            intent.putExtra(constant.KEY_CUTOFF, jsonObjectResponse.getString(constant.KEY_CUTOFF));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        context.getApplicationContext().startActivity(intent);
                                    } else if (constant.KEY_LOGOUT.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Logout closes and resets the socket, cancels the task
                                        // and leaves the loop. The break is repeated after the
                                        // catch, so the loop ends even when closing throws.
                                        try {
                                            socket.close();
                                            SocketManager.resetSocket();
                                            // Once a task is cancelled, AsyncTask does not call
                                            // onPostExecute when this method returns, so no new
                                            // Client follows a logout.
                                            Client.this.cancel(true);
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    } else if (constant.KEY_CHANGE_DESTINATION.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // The whole reply is broadcast locally under the
                                        // change-destination action, then a notification is
                                        // posted. onPostExecute later sees this push type in
                                        // response and starts a new Client to resume the exchange.
                                        try {
                                            Intent intent = new Intent();
                                            intent.putExtra(constant.KEY_CHANGE_DESTINATION, jsonObjectResponse.toString());
                                            intent.setAction(constant.KEY_CHANGE_DESTINATION);
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            objUtils.sendNotification(9, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // This sits after the catch, so the loop ends even if
                                        // broadcasting failed.
                                        break;
                                    } else if (constant.KEY_PREFERRED_REQUEST.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Only a notification: nothing is stored and no screen
                                        // opens.
                                        objUtils.sendNotification(1, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE));
                                    } else if (constant.KEY_PREFERRED_SCHEDULE_REQUEST.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, jsonObjectResponse.getString(constant.KEY_PUSH_TYPE).trim());
                                        objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, jsonObjectResponse.getString(constant.KEY_REQUEST_ID).trim());
                                        objSessionManager.setStringDetail(constant.KEY_RIDER_ID, jsonObjectResponse.getString(constant.KEY_USER_ID).trim());
                                        objUtils.sendNotification(2, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                        // Uses the given context rather than the application
                                        // context; NEW_TASK is still set, as it is for the other
                                        // starts.
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                                        context.startActivity(intent);
                                    } else if (constant.KEY_PREFERRED_NOTIFY.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Clears the stored push type to null, then only notifies.
                                        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE, null);
                                        objUtils.sendNotification(9, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE).trim());
                                    } else if (constant.KEY_REFERRING_COMPENSATION.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objUtils.sendNotification(5, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE));
                                        // Stores the reply's total credit as the session credit
                                        // after notifying.
                                        objSessionManager.setStringDetail(constant.KEY_CREDIT, jsonObjectResponse.getString(constant.KEY_TOTAL_CREDIT));
                                    } else if (constant.KEY_RIDER_CANCELLED_SCHEDULE_REQUEST.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        objUtils.sendNotification(1, jsonObjectResponse.getString(constant.KEY_RESPONSE_MESSAGE));
                                        // Posts the schedule request id on RxBus under this
                                        // literal tag, so a subscriber must use exactly the same
                                        // tag to receive it.
                                        RxBus.get().post("message_rider_cancelled_schedule_request", jsonObjectResponse.getString(constant.KEY_SCHEDULE_REQUEST_ID));
                                    } else if (constant.KEY_HEART_BEAT.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                                        // Only logged; like any other handled or unknown type, the
                                        // continue below then sends the payload again.
                                        Log.e("<<SOCKET DATA>>", "HEART BEAT RECEIVED");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Returns to the top to send the payload again. An unknown push
                                // type or a parse failure also ends up here.
                                continue;
                            }

                        } else {
                            // With a closed socket, the next pass fails in getOutputStream with a
                            // SocketException, which the IOException handler below turns into a
                            // reconnect.
                            Log.e("<<SOCKET DATA>>", "SOCKET IS CLOSED");
                            continue;
                        }
                        // An empty response means the connection was dropped; reconnect with a new client
                        recreateSocket = true;
                        // Close and reset happen before the new Client is scheduled, so the reset
                        // is done by the time that Client asks SocketManager for a socket.
                        socket.close();
                        SocketManager.resetSocket();
                        // Cancelling makes the next pass leave through the cancelled branch. The
                        // new Client starts on the UI thread through runOnUiThread, which needs
                        // context to be an Activity.
                        Client.this.cancel(true);
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same context and payload, so the replacement sends the same
                                // request.
                                new Client(context, jsonObject).execute();
                            }
                        });
                        // Back to the loop test, where the cancelled check ends this run.
                        continue;
                    }
                }
            } catch (UnknownHostException e) {
                // UnknownHostException and SocketTimeoutException are subclasses of IOException
                // and must be caught before it. All three handlers recover the same way and differ
                // only in the marker left in response.
                e.printStackTrace();
                try {
                    // onPostExecute compares response against this same literal text.
                    response = "UNKNOWN_HOST_EXCEPTION";
                    socket.close();
                    SocketManager.resetSocket();
                    Client.this.cancel(true);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Client(context, jsonObject).execute();
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (SocketTimeoutException e) {
                // Raised when the socket has a read timeout set and a blocking read waits past it.
                e.printStackTrace();
                try {
                    response = "SOCKET_TIME_OUT";
                    socket.close();
                    SocketManager.resetSocket();
                    Client.this.cancel(true);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Client(context, jsonObject).execute();
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    response = "IO_EXCEPTION";
                    socket.close();
                    SocketManager.resetSocket();
                    Client.this.cancel(true);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Client(context, jsonObject).execute();
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The return value is unused; onPostExecute reads the outcome from response and
        // recreateSocket instead.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread only after a run that was not cancelled, reading the fields that
        // doInBackground left behind.
        Log.e("<<POST EXECUTE>>", response);
        super.onPostExecute(result);
        // Each error marker starts a new Client with the same context and payload. The markers are
        // plain text, so the JSON parse below then fails and is only printed.
        if (response.equals("SOCKET_TIME_OUT")) {
            Client client = new Client(context, jsonObject);
            client.execute();
        }else if(response.equals("UNKNOWN_HOST_EXCEPTION")){
            Client client = new Client(context, jsonObject);
            client.execute();
        }else if (response.equals("IO_EXCEPTION")){
            Client client = new Client(context, jsonObject);
            client.execute();
        }
        try {
            // Reached after the destination-change break. A reply with that push type starts a new
            // Client so the exchange resumes after the broadcast. An empty response throws here
            // and is only printed.
            JSONObject jsonObjectResponse = new JSONObject(response);
            if (constant.KEY_CHANGE_DESTINATION.equals(jsonObjectResponse.getString(constant.KEY_PUSH_TYPE))) {
                Client client = new Client(context, jsonObject);
                client.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (recreateSocket) {
                // The flag is cleared before the new Client starts, so one set flag triggers at
                // most one replacement.
                recreateSocket = false;
                Client client = new Client(context, jsonObject);
                client.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
