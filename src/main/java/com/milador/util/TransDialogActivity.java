/*
 * Shows an alert that cannot be cancelled, with a message taken from the launching intent. Unless
 * the type is the admin car change case, it logs the user out and sends them to login. onCreate
 * reads message and type from the extras and writes 0 under KEY_LOGIN before the dialog appears.
 * On OK, it closes the dialog, starts LoginActivity in a fresh task and finishes itself.
 */
package com.milador.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.milador.R;
import com.milador.activity.LoginActivity;

/**
 * TransDialogActivity redirect to the login when user not valid
 */
public class TransDialogActivity extends AppCompatActivity {

    String type = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_dialog);

        SessionManager objSession;
        Constant objConstant;
        String msg = null;

        objSession = new SessionManager(TransDialogActivity.this);
        objConstant = new Constant();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("message")) {
                // type is read only when a message key is present; without one, msg stays null and
                // the dialog shows no text.
                msg = bundle.getString("message");
                type = bundle.getString("type");
            }
        }

        // Only the "admin car change" type keeps the session. Every other type, including an empty
        // or null one, marks the user logged out, and OK on the message then opens login.
        final boolean keepSession = type != null && type.equalsIgnoreCase("admin car change");
        if (keepSession) {

        } else {
            objSession.setIntDetail(objConstant.KEY_LOGIN, 0);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.lbl_alert_name);
        alertDialog.setMessage(msg);
        // Back and outside touches cannot dismiss the dialog, so OK is the only way out and the
        // redirect always runs when it applies.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (!keepSession) {
                    Intent intent = new Intent(TransDialogActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task before login starts, so Back
                    // cannot return to screens of the ended session; NO_HISTORY keeps login out of
                    // the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Runs in both cases, so this screen never remains after the dialog closes.
                finish();
            }
        });

        alertDialog.show();
    }
}
