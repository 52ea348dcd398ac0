/*
 * Shows the settings screen, where the user opens the change-password and emergency-contact
 * screens, picks a navigation option and sets a default language. onCreate loads parallel arrays
 * of language names and codes and builds one reusable dialog that lists them through
 * LanguageAdapter; initControl then wires the visible controls. Tapping a language row sends the
 * chosen code to the server in callSetLanguage, which retries any failure that Utils.checkCause
 * accepts. On success the code is saved to the SessionManager, the locale is reapplied and
 * MainActivity is restarted in a cleared task. The navigation choice is written to the same
 * session store as soon as a radio button changes.
 */
package com.milador.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.LangaugeSet;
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

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";

    private Constant objConstant;
    private SessionManager objSessionManager;
    private Utils objUtils;

    private TextView tvTitle, tvChangePassword;
    private RadioGroup rgNavigation;

    /**
     * Parallel to languageCodeArray: the same index gives one language's display name and its
     * code, and both the adapter and callSetLanguage index them by list position.
     */
    private String[] languageArray;
    private String[] languageCodeArray;
    /**
     * Inflated once with no parent and reused as the dialog content each time languageDialog is
     * shown.
     */
    private View languageDialogView;
    private ListView lvLanguage;
    private AlertDialog languageDialog;
    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        objConstant = App.getApp().constant;
        objSessionManager = App.getApp().getSessionManager();
        objUtils = new Utils(this);

        languageArray = getResources().getStringArray(R.array.supported_language_array);
        languageCodeArray = getResources().getStringArray(R.array.supported_language_code_array);

        languageDialogView = getLayoutInflater().inflate(R.layout.dialog_language_options, null);

        lvLanguage = (ListView) languageDialogView.findViewById(R.id.lvLanguage);

        languageAdapter = new LanguageAdapter();

        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked before every request; with none, only a snackbar appears
                // and the dialog stays open for another try.
                if (objUtils.isNetworkAvailable()) {
                    callSetLanguage(true, position);
                } else {
                    objUtils.showInternetSnackBar();
                }
            }
        });

        // The dialog's only button is a positive button labelled cancel that just dismisses it;
        // otherwise it is closed only by a successful language change.
        languageDialog = objUtils.getAlerDialog().setMessage(getString(R.string.lbl_set_your_default_language))
                .setView(languageDialogView).setPositiveButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        initControl();
    }

    /**
     * Initializing the all controls
     */
    private void initControl() {
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        tvTitle = (TextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
        tvChangePassword.setOnClickListener(this);

        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);

        tvTitle.setText(getString(R.string.lbl_setting));

        TextView tvDefaultLanguage = (TextView) findViewById(R.id.tvDefaultLanguage);

        // Boolean resources decide whether the language and emergency-contact entries appear at
        // all, so each build's resources can turn these features on or off.
        if (getResources().getBoolean(R.bool.is_default_language)) {
            tvDefaultLanguage.setVisibility(View.VISIBLE);
        } else {
            tvDefaultLanguage.setVisibility(View.GONE);
        }

        tvDefaultLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and re-setting the adapter makes the list rebuild every row, so the
                // check mark follows the default language saved since the dialog was last shown.
                lvLanguage.setAdapter(null);
                lvLanguage.setAdapter(languageAdapter);
                languageDialog.show();
            }
        });

        MyTextView tvAddEmergencyContact = (MyTextView) findViewById(R.id.tvAddEmergencyContact);
        tvAddEmergencyContact.setOnClickListener(this);

        if (getResources().getBoolean(R.bool.is_sos_enable)) {
            tvAddEmergencyContact.setVisibility(View.VISIBLE);
        } else {
            tvAddEmergencyContact.setVisibility(View.GONE);
        }

        rgNavigation = (RadioGroup) findViewById(R.id.rgNavigation);

        // The listener is attached before the initial check() below, so that check also fires it
        // and saves the choice.
        rgNavigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbGoogleMap:
                        objSessionManager.setIntDetail(objConstant.KEY_NAVIGATION, objConstant.KEY_GOOGLE_MAP);
                        break;
                    case R.id.rbWaze:
                        objSessionManager.setIntDetail(objConstant.KEY_NAVIGATION, objConstant.KEY_WAZE);
                        break;
                }
            }
        });

        // A stored value that matches neither option, such as one never set, falls back to
        // rbGoogleMap. For example, on a first visit check(R.id.rbGoogleMap) fires the listener,
        // which stores KEY_GOOGLE_MAP.
        if (objSessionManager.getIntDetail(objConstant.KEY_NAVIGATION) == objConstant.KEY_GOOGLE_MAP) {
            rgNavigation.check(R.id.rbGoogleMap);
        } else if (objSessionManager.getIntDetail(objConstant.KEY_NAVIGATION) == objConstant.KEY_WAZE) {
            rgNavigation.check(R.id.rbWaze);
        } else {
            rgNavigation.check(R.id.rbGoogleMap);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first passed through App.getApp().setLocale, so resources this
        // activity loads, such as the language arrays and dialog strings, come from the context it
        // returns.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvChangePassword) {
            startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        } else if (id == R.id.tvAddEmergencyContact) {
            startActivity(new Intent(SettingsActivity.this, SosActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
        }
    }


    /**
     * @param isProgress if value is true,show progressDialog,else not show progressDialog
     * @param langPosition selected language position
     */
    private void callSetLanguage(boolean isProgress, final int langPosition) {

        // A failure to show the progress dialog is swallowed so the request is still sent.
        try {
            if (isProgress) {
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            }
        } catch (Exception ignored) {
        }

        Map<String, String> map = new HashMap<>();
        // The organization value is trimmed before sending; the language code is added to the same
        // map below.
        map.put(objConstant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(objConstant.KEY_ORGANIZATION).trim());
        // A chosen code of "en" is sent as "en-us". Any other code is sent unchanged.
        String lang_code = languageCodeArray[langPosition];
        if (lang_code.equals("en")) {
            lang_code = "en-us";
        }
        map.put(objConstant.KEY_LANGUAGE, lang_code);

        LogUtil.e(TAG + "REQUEST PARAM callsetLanguage" + map.toString());

        Call<LangaugeSet> objBeanResult = RetroController.getRetroWS(this).setLanguage(map);
        objBeanResult.enqueue(new Callback<LangaugeSet>() {
            @Override
            public void onFailure(Call<LangaugeSet> call, Throwable t) {
                LogUtil.e(TAG + "<<getAllStripeCardAPI>>" + t.getCause());

                if (objUtils.checkCause(t)) {
                    // Retries pass isProgress as false, so a retry does not ask for another
                    // progress dialog; retries continue for as long as checkCause returns true for
                    // each new failure.
                    callSetLanguage(false, langPosition);
                }
            }

            @Override
            public void onResponse(Call<LangaugeSet> call, Response<LangaugeSet> response) {

                try {
                    // The progress dialog is hidden before the status checks, so it goes away for
                    // every HTTP code, including ones that show no message.
                    objUtils.hideGifProgressDialog();
                } catch (Exception ignored) {
                }

                if (response.code() == 200) {
                    if (response != null && response.body() != null) {
                        LogUtil.e(TAG + "RESPONSE PARAM callsetLanguage" + response.body().toString());

                        if (response.body().getResponse_status().equals("1")) {

                            // The code saved is the one from the array, not the one sent. For
                            // example, picking "en" sends "en-us" but stores "en", which is what
                            // getView compares against to mark the row.
                            objSessionManager.setStringDetail(objConstant.KEY_DEFAULT_LANGUAGE, languageCodeArray[langPosition]);
                            App.getApp().setLocale(SettingsActivity.this);
                            languageDialog.cancel();

                            String message = String.format(getString(R.string.lbl_default_language_set), languageArray[langPosition]);

                            objUtils.getAlerDialog().setMessage(message)
                                    .setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                            // NEW_TASK with CLEAR_TASK ends every activity in the
                                            // task, this one included, so MainActivity starts as
                                            // the new root and the screens are rebuilt with the
                                            // locale just applied.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }).setCancelable(false).create().show();

                        } else if (response.body().getResponse_status().equals("3") || response.body().getResponse_status().equals("4")) {
                            // Statuses "3" and "4" reset KEY_LOGIN to 0 before showing the server
                            // message; this showOk overload also receives the activity, while the
                            // one used for other statuses does not.
                            objSessionManager.setIntDetail(objConstant.KEY_LOGIN, 0);
                            objUtils.showOk(response.body().getMessage(), SettingsActivity.this);
                        } else {
                            // The message is skipped once the activity is finishing, because a
                            // dialog cannot be shown for a finishing activity.
                            if (!isFinishing()) {
                                objUtils.showOk(response.body().getMessage());
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // For 401 the HTTP reason phrase is shown, since no parsed body is read; other
                    // non-200 codes show nothing.
                    objUtils.showOk(response.message(), SettingsActivity.this);
                }
            }
        });
    }


    /**
     * Builds one row per entry in languageArray; clicks in the ListView use only the row position.
     */
    private class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageArray.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and gets a ViewHolder only when the list has no
            // old view to reuse; otherwise the holder is read back from the view's tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_language, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvLanguage.setText(languageArray[i]);

            // Only the row whose code equals the stored default language shows its checkbox; if
            // nothing is stored, no row shows one.
            if (languageCodeArray[i].equals(objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE))) {
                holder.cbDefaultLanguage.setVisibility(View.VISIBLE);
            } else {
                holder.cbDefaultLanguage.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches the two child views of a row so getView does not search for them each time the row is
     * reused.
     */
    private class ViewHolder {
        private TextView tvLanguage;
        private CheckBox cbDefaultLanguage;

        public ViewHolder(View view) {
            tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
            cbDefaultLanguage = (CheckBox) view.findViewById(R.id.cbDefaultLanguage);
        }
    }
}
