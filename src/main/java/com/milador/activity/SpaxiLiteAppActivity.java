/*
 * Shows a list of information entries fetched from a server and opens the one the user taps.
 * onCreate binds the toolbar, then initControl sets up the list's click handler and starts
 * getFields, whose callback stores the returned fields in documentDataList and attaches
 * ItemAdapter, which reads labels from that same list. A tap is routed by the field key: the
 * customer care key places a phone call after a CALL_PHONE check, the contact-us and website keys
 * open a screen or a browser, and any other key opens a content page. Permission answers come back
 * under REQUEST_CALL, and retry runs the fetch again.
 */
package com.milador.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.BankDetailFieldBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpaxiLiteAppActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private ImageView imgLeft;
    private MyTextView tvTitle;
    private ListView lvItem;
    private MyTextView tvEmpty;
    private LinearLayout mLayout;
    /**
     * Null until the first 200 response with a body, and reassigned on every such response. Both
     * the click handler and ItemAdapter index into it, and the adapter is attached only when it is
     * non-null and non-empty.
     */
    private List<BankDetailFieldBean.BankField> documentDataList;
    /**
     * Request code passed to both requestPermissions calls and matched in
     * onRequestPermissionsResult; any other code goes to the superclass.
     */
    private final int REQUEST_CALL = 14;

    /**
     * Caches the row's text view so that ItemAdapter.getView skips findViewById for recycled rows;
     * it is stored as the row's tag.
     */
    private class ViewHolder {
        private MyTextView tvItem;

        public ViewHolder(View v) {
            tvItem = (MyTextView) v.findViewById(R.id.tvItem);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from App before the activity's resources are
        // built, so string resources looked up later resolve under that locale.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the push-down exit animation replaces the default
        // transition; the toolbar back icon also reaches here through onClick.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back icon registers this activity as its click listener.
        if (v.equals(imgLeft)) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spaxi_lite_app);
        // The helpers are created before initControl because it ends with getFields, which uses
        // objUtils, objSessionManager and constant at once.
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);
        constant = new Constant();
        setToolbar();
        initControl();
    }

    private void setToolbar() {
        // tvTitle must be bound here, before initControl puts the optional title extra on it.
        tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        mLayout = (LinearLayout) findViewById(R.id.llMain);
        tvEmpty = (MyTextView) findViewById(R.id.tvEmpty);
        Bundle extras = getIntent().getExtras();
        // The title extra is optional; without it the toolbar keeps the title from the layout.
        if (extras != null) {
            if (extras.containsKey("title")) {
                tvTitle.setText(extras.getString("title"));
            }
        }
        lvItem = (ListView) findViewById(R.id.lvItem);
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = null;
                // Only this branch trims the key; all comparisons ignore case, so a key of "
                // CALL_CUSTOMER_CARE " still places a call.
                if (documentDataList.get(i).getFieldKey().trim().equalsIgnoreCase("call_customer_care")) {
                    intent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL dials at once, which is why CALL_PHONE has to be granted before
                    // the shared startActivity below.
                    intent.setData(Uri.parse("tel:" + documentDataList.get(i).getcustomerCareNumber()));
                    int permissionCheck = ActivityCompat.checkSelfPermission(SpaxiLiteAppActivity.this, Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // True when the user has denied once before: offer a Snackbar whose action
                        // asks again. Otherwise the permission is requested directly; a permanent
                        // denial leads to the settings dialog in onRequestPermissionsResult.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SpaxiLiteAppActivity.this,
                                Manifest.permission.CALL_PHONE)) {
                            Snackbar.make(mLayout, getString(R.string.msg_storage_access_require), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getResources().getString(R.string.lbl_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityCompat.requestPermissions(SpaxiLiteAppActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                                        }
                                    }).show();
                        } else {
                            ActivityCompat.requestPermissions(SpaxiLiteAppActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                        }
                        // Skips startActivity, so the call intent built above is dropped.
                        return;
                    }
                } else if (documentDataList.get(i).getFieldKey().equalsIgnoreCase(constant.KEY_CONTACT_US)) {
                    intent = new Intent(SpaxiLiteAppActivity.this, ContactUsActivity.class);
                } else if (documentDataList.get(i).getFieldKey().equalsIgnoreCase(constant.KEY_WEBSITE)) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(documentDataList.get(i).getWebsite()));
                } else {
                    // Every other key is treated as a content page id: the label becomes the title
                    // and the key is sent as PageId. This branch starts its own activity so that
                    // it can add the slide animation.
                    intent = new Intent(SpaxiLiteAppActivity.this, ContentActivity.class);
                    intent.putExtra(constant.KEY_TITLE, documentDataList.get(i).getFieldLabel());
                    intent.putExtra("PageId", documentDataList.get(i).getFieldKey());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right_new, R.anim.slide_out_right_new);
                    return;
                }
                // Reached for a granted call, contact-us and website; no transition animation is
                // set here.
                startActivity(intent);
            }
        });
        getFields(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL) {
            // The result only shows a message or the settings dialog; it does not place the
            // pending call.
            if (grantResults.length > 0 && !PermissionResults.allGranted(grantResults)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Snackbar snackbar = Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage),
                        Snackbar.LENGTH_SHORT);
                snackbar.show();
                Dialog dialogSetting = objUtils.getSettingDialog(SpaxiLiteAppActivity.this);
                dialogSetting.show();
                return;
            }
            // Reached on a grant, or on a denial the system can still ask about again.
            Snackbar.make(mLayout, PermissionResults.allGranted(grantResults)
                    ? getString(R.string.msg_call_permission_avai) : getString(R.string.msg_permission_not_granted), Snackbar.LENGTH_SHORT).show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A new adapter is built for each non-empty response. It reads documentDataList directly
     * rather than keeping its own copy, and the click handler indexes that list itself instead of
     * calling getItem.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return documentDataList.size();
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
            ViewHolder holder = null;
            // view is null when the ListView has no row to recycle; otherwise the recycled row's
            // tag already holds its ViewHolder.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_info_pages, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvItem.setText(documentDataList.get(i).getFieldLabel());
            return view;
        }
    }

    private void getFields(boolean isProgress) {
        // Without a network no request is made, and only the dialog from networkNotAvailableDialog
        // is shown.
        if (objUtils.isNetworkAvailable()) {
            // isProgress is false on the automatic retry from onFailure, so the dialog that is
            // still showing is not opened a second time.
            if (isProgress)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> params = new HashMap<>();
            // The organization key resource is used when it is non-empty; otherwise the
            // organization saved in the session is sent.
            params.put(constant.KEY_USER_ORGANIZATION_KEY,
                    getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0 ? getResources().getString(R.string.organization_key) : objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
            params.put(constant.KEY_USER_TYPE, "2");

            // The language is sent only when a non-empty default language is stored; otherwise the
            // key is left out of the request.
            if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
                params.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
            }
            LogUtil.e("Request Param SpaxiLiteApp" + params.toString());
            RetroController.getRetroWS(this).getStaticPagesFields(params).enqueue(new Callback<BankDetailFieldBean>() {
                @Override
                public void onFailure(Call<BankDetailFieldBean> call, Throwable objThrowable) {
                    // checkCause decides whether the failure is worth repeating; if so, the same
                    // request is sent again without a new progress dialog.
                    if (objUtils.checkCause(objThrowable)) {
                        getFields(false);
                    }
                }

                @Override
                public void onResponse(Call<BankDetailFieldBean> call, Response<BankDetailFieldBean> objResponse) {

                    // Hidden first so that every response code, including those not handled below,
                    // clears the loading dialog.
                    objUtils.hideGifProgressDialog();
                    try {
                        if (objResponse.code() == 200) {
                            if (objResponse.body() != null) {
                                LogUtil.e("SpaxiLiteApp" + objResponse.body().toString());
                                // Replaced even when the new list is null or empty, in which case
                                // the else branch hides the list and shows tvEmpty.
                                documentDataList = objResponse.body().getBankFieldList();
                                if (documentDataList != null && documentDataList.size() > 0) {
                                    tvEmpty.setVisibility(View.GONE);
                                    lvItem.setVisibility(View.VISIBLE);
                                    lvItem.setAdapter(new ItemAdapter());
                                } else {
                                    lvItem.setVisibility(View.GONE);
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (objResponse.code() == 401) {
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(objResponse.message(), SpaxiLiteAppActivity.this);
                        }
                    } catch (Exception e) {
                        // An exception from reading the body or updating the views is only
                        // printed, and the screen keeps its previous state.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    @Override
    public void retry() {
        // Reloads with the progress dialog, in the same way as the first load from initControl.
        getFields(true);
    }
}
