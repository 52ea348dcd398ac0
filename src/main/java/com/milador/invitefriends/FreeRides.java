/*
 * Shows the signed-in user's referral code and invite message, and lets the user copy the code or
 * share the message, using data from a referral-details web call. onCreate builds the helpers and
 * toolbar, finds the views and wires their click listeners, and only then starts the asynchronous
 * request. The callback fills the code, the message and the shareText field, and decides whether
 * the link to ReferedDetaills is visible. shareText is set only by a successful response, so a
 * share tapped before that sends its initial null value.
 */
package com.milador.invitefriends;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.InvitecodeBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeRides extends AppCompatActivity {
    private static final String TAG = "FreeRides";
    public Utils objUtils;
    private SessionManager objSessionManager;
    private Constant constant;
    private TextView tvInviteCode, tvInviteFriends, tvDetails, tvmessage, tvReferedDetaills;
    private String shareText;

    /**
     * Wraps the base context with the locale that App chooses, so strings read later in onCreate
     * and in the callbacks resolve in that language; this has to happen before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // The three helpers are created before callGetReferralDetails runs, because the request
        // reads the organization from the session and the callback uses objUtils for its dialogs.
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        setToolbar();

        tvInviteCode = (TextView) findViewById(R.id.tvInviteCode);

        tvReferedDetaills = (TextView) findViewById(R.id.tvReferedDetaills);

        tvmessage = (TextView) findViewById(R.id.tvmessage);

        // Copies whatever the code view shows at the moment of the tap as plain text with an empty
        // label, so a tap before the response arrives copies the layout's placeholder text.
        tvInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", tvInviteCode.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
        tvInviteFriends = (TextView) findViewById(R.id.tvInviteFriends);

        // Sends shareText as a plain-text ACTION_SEND intent and lets the system pick the
        // receiving app.
        tvInviteFriends.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   Intent sendIntent = new Intent();
                                                   sendIntent.setAction(Intent.ACTION_SEND);
                                                   sendIntent
                                                           .putExtra(Intent.EXTRA_TEXT, shareText);
                                                   sendIntent.setType("text/plain");
                                                   startActivity(sendIntent);

                                               }

                                           }
        );
        tvDetails = (TextView) findViewById(R.id.tvDetails);
        // Shows a dialog with no icon or title and a fixed message; its close button only
        // dismisses it.
        tvDetails.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             new AlertDialog.Builder(FreeRides.this)
                                                     .setIcon(null).setTitle(null)
                                                     .setMessage("Test")
                                                     .setPositiveButton(getString(R.string.lbl_close),
                                                             new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(
                                                                         DialogInterface dialog, int which) {
                                                                     dialog.dismiss();
                                                                 }
                                                             })
                                                     .create().show();
                                         }
                                     }
        );


        // Opens ReferedDetaills, which makes its own request for the same data instead of
        // receiving the list through the intent.
        tvReferedDetaills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent referredIntent = new Intent(FreeRides.this, ReferedDetaills.class);
                startActivity(referredIntent);
            }
        });
        // Called last, so every view the callback writes to has already been found.
        callGetReferralDetails();
    }

    /***********************************************set toolbar*********************************************************/
    private void setToolbar() {
        // The toolbar becomes the action bar, shows the free-rides title, and uses its left image
        // as a back button that behaves like the system back press.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView textTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        textTitle.setText(getString(R.string.lbl_free_rides));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Referral Code Methods
     **/

    private void callGetReferralDetails() {
        // The progress dialog shown here is hidden at the start of both onResponse and onFailure,
        // so it closes on every outcome.
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        // The request body has a single entry: the organization value stored in the session,
        // trimmed, under the organization key.
        Map<String, String> mapSignUp = new HashMap<String, String>();
        mapSignUp.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        LogUtil.e("FreeRidesREQUEST PARAM callReferalcodeAPI" + mapSignUp.toString());
        RetroController.getRetroWS(this).getReferralDetails(mapSignUp).enqueue(new Callback<InvitecodeBean>() {

            @Override
            public void onResponse(Call<InvitecodeBean> call, Response<InvitecodeBean> response) {
                objUtils.hideGifProgressDialog();
                // error responses (e.g. 401) come without a body
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {
                    LogUtil.e("FreeRidesRESPONSE PARAM callReferalcode" + response.body().toString());
                    tvInviteCode.setText(response.body().getReferralCode().trim());
                    tvmessage.setText(response.body().getMessageTxt());
                    shareText = response.body().getMessageShare();
                    // The link is shown only when at least one referral has been used. For
                    // example, an empty list hides it, so the detail screen cannot be opened with
                    // nothing to list.
                    if (response.body().getReferralUsedData().size() > 0) {
                        tvReferedDetaills.setVisibility(View.VISIBLE);
                    } else {
                        tvReferedDetaills.setVisibility(View.GONE);
                    }
                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), FreeRides.this);
                }

            }

            @Override
            public void onFailure(Call<InvitecodeBean> call, Throwable ex) {
                // Reached on network or conversion errors, where there is no response at all, so
                // the user sees a generic unreachable-server message.
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

        });
    }

    /**
     * Referral Code Ends
     **/

}
