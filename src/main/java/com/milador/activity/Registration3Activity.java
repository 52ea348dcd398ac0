/*
 * Collects a driver's vehicle details, optional photos of its four sides and selected trip
 * options, then uploads and registers them. onCreate fills the spinners from resources and pages
 * the trip options two per page. Each photo tap asks for camera and storage permissions, lets the
 * user pick a source, and stores the JPEG written in onActivityResult in carImageMap under that
 * side's key. Continue validates, uploads every stored photo to S3 in the background, copies the
 * S3 file names into textMap, then registers for push and posts textMap. The server's reply
 * decides whether the user goes to SsnActivity or back to LoginActivity.
 */
package com.milador.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.milador.R;
import com.milador.bean.CarTypeBean;
import com.milador.bean.DocumentsBean;
import com.milador.bean.RegistrationBean;
import com.milador.bean.SignupBean;
import com.milador.bean.TripParameterBean;
import com.milador.callback.TripParamView;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.fragment.TripParameterFragment;
import com.milador.gcm.GCMClientManager;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.RunTimePermission;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registration3Activity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, TripParamView, HttpStatus {

    /**
     * Read by the car-type selection callbacks; nothing in this class fills it.
     */
    private ArrayList<CarTypeBean> carListArray;
    /**
     * Model years offered in spYear, newest first, built once in onCreate.
     */
    private List<Integer> carYearArray = new ArrayList<>();

    /**
     * Sign-up data handed over in the intent; replaced in onCreate when the intent carries it.
     */
    private RegistrationBean registrationBean = new RegistrationBean();
    private String carId = null;
    private String year = null;
    private String seatingCapacity = null;
    private String doors = null;
    private Spinner spYear, spDoors, spSeatingCapacity;
    private MyEditText edtMake;
    /**
     * Form fields sent to the register call. The upload step adds one entry per photo side (key to
     * S3 file name), and callRegistarAPI then adds the text and spinner fields and one "1" per
     * selected trip option.
     */
    private HashMap<String, String> textMap = new HashMap<>();

    private EditText edtCarNumber, edtCarModel, edtCarColor;
    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private SwitchCompat swRowSeating;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * compressQuality is the JPEG quality read from resources and handed to Bitmap.compress, which
     * takes 0 to 100.
     */
    private int REQUEST_CAMERA = 1, SELECT_FILE = 2, compressQuality;
    /**
     * ivClicked is the preview that receives the next picked photo; onClick sets it before the
     * picker opens.
     */
    private ImageView ivLeftSide, ivRightSide, ivFrontSide, ivBackSide, ivClicked;
    /**
     * One photo per side, keyed by the same side constant held in IMAGE_TYPE. Picking a side again
     * replaces its entry, and after upload each value's file name gains the ".jpeg" suffix.
     */
    private Map<String, DocumentsBean.DocumentImage> carImageMap = new
    HashMap<>();
    /**
     * Side key of the photo being picked; set in onClick and read in onActivityResult when the
     * result arrives.
     */
    private String IMAGE_TYPE;


    private LinearLayout llTripParameters;
    private ViewPager vpTripParameters;
    private CirclePageIndicator indicatorTripParameters;
    /**
     * Trip options from the intent; null hides the trip option section.
     */
    private List<TripParameterBean> tripParameterList = null;
    /**
     * Page count of the trip option pager: two options per page, rounded up.
     */
    private int tripParameterLength = 0;
    /**
     * Index of the next trip option to hand out; getItem advances it, not the page position.
     */
    private int currentPosition = 0;
    private TripParametersAdapter tripParametersAdapter;

    //get trip param
    private List<String> selectedTripParamsList = new ArrayList<>();
    private String TAG = Registration3Activity.class.getSimpleName();

    private static final int REQUEST_STORAGE = 13;
    private static String[] PERMISSIONS_STORAGE_P = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Wraps runtime permission requests; used by showStoragePreview before any picker opens.
     */
    RunTimePermission runTimePermission;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through App's setLocale before being attached, so the resources
        // loaded below follow the app's chosen locale.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrarion3);
        objSessionManager = new SessionManager(this);
        constant = new Constant();
        objUtils = new Utils(this);
        // Read once here so every photo saved in onActivityResult uses the same JPEG quality.
        compressQuality = getResources().getInteger(R.integer.image_compress_quality);
        spYear = (Spinner) findViewById(R.id.spYear);
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        // The span comes from R.integer.car_year, or 15 when that is zero or less. With car_year
        // 10 and current year Y, the loop adds Y down to Y-10 inclusive, eleven entries, newest
        // first.
        int endYear = startYear - (getResources().getInteger(R.integer.car_year) > 0 ? getResources().getInteger(R.integer.car_year) : 15);
        for (int loop = startYear; loop >= endYear; loop--) {
            carYearArray.add(loop);
        }
        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this, R.layout.row_default_tip, carYearArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(dataAdapter);
        spDoors = (Spinner) findViewById(R.id.spDoors);
        ArrayAdapter<CharSequence> adapterDoors = ArrayAdapter.createFromResource(this,
                R.array.no_of_doors, R.layout.row_default_tip);
        adapterDoors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDoors.setAdapter(adapterDoors);
        spSeatingCapacity = (Spinner) findViewById(R.id.spSeatingCapacity);
        ArrayAdapter<CharSequence> adapterSeatingCapacity = ArrayAdapter.createFromResource(this,
                R.array.seating_capacity, R.layout.row_default_tip);
        adapterSeatingCapacity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSeatingCapacity.setAdapter(adapterSeatingCapacity);

        edtMake = (MyEditText) findViewById(R.id.edtMake);
        // AllCaps turns typed letters into capitals before they enter the field, so the make is
        // sent in upper case.
        edtMake.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        swRowSeating = (SwitchCompat) findViewById(R.id.swRowSeating);

        // The third-row switch starts in the state set by a boolean resource; callRegistarAPI
        // later sends "1" when checked and "2" when not.
        swRowSeating.setChecked(getResources().getBoolean(R.bool.is_third_row_seating_default_on));
        Spinner spiCarType = (Spinner) findViewById(R.id.spiCarType);
        spiCarType.setOnItemSelectedListener(this);

        edtCarNumber = (EditText) findViewById(R.id.edtCarNumber);
        edtCarNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Only the car number case does anything in onFocusChange, though model and colour
        // register the same listener.
        edtCarNumber.setOnFocusChangeListener(this);

        edtCarModel = (EditText) findViewById(R.id.edtCarModel);
        edtCarModel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edtCarModel.setOnFocusChangeListener(this);

        edtCarColor = (EditText) findViewById(R.id.edtCarColor);
        edtCarColor.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edtCarColor.setOnFocusChangeListener(this);

        MyTextView tvContinue = (MyTextView) findViewById(R.id.tvContinue);
        tvContinue.setOnClickListener(this);

        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getString(R.string.lbl_car_details));

        runTimePermission = new RunTimePermission(this);

        if (getIntent().getExtras() != null) {
            // Keeps the default empty RegistrationBean unless the intent actually carries sign-up
            // data, so later reads of it need no null check.
            if(getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA) != null)
            registrationBean = (RegistrationBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA);
        }

        ivLeftSide = (ImageView) findViewById(R.id.ivLeftSide);
        ivLeftSide.setOnClickListener(this);
        ivRightSide = (ImageView) findViewById(R.id.ivRightSide);
        ivRightSide.setOnClickListener(this);
        ivFrontSide = (ImageView) findViewById(R.id.ivFrontSide);
        ivFrontSide.setOnClickListener(this);
        ivBackSide = (ImageView) findViewById(R.id.ivBackSide);
        ivBackSide.setOnClickListener(this);
        LinearLayout llCarPhotos = (LinearLayout) findViewById(R.id.llCarPhotos);
        // When the photo section is hidden, no photo can be picked, carImageMap stays empty and
        // the upload step uploads nothing.
        if (getResources().getBoolean(R.bool.key_show_car_images))
            llCarPhotos.setVisibility(View.VISIBLE);
        else
            llCarPhotos.setVisibility(View.GONE);


        llTripParameters = (LinearLayout) findViewById(R.id.llTripParameters);
        vpTripParameters = (ViewPager) findViewById(R.id.vpTripParameters);
        indicatorTripParameters = (CirclePageIndicator) findViewById(R.id.indicatorTripParameters);

        // A SignupBean in the intent takes priority over the list inside registrationBean.
        if(getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null)
            tripParameterList =((SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN)).getTripParameterList();
        else
            tripParameterList =registrationBean.getTripParameterList();
        if (tripParameterList != null) {
            llTripParameters.setVisibility(View.VISIBLE);
            // Rounds up to whole pages of two: 4 options give 2 pages, 5 give (5-1)/2+1 = 3, with
            // the last page holding one.
            if (tripParameterList.size() % 2 == 0)
                tripParameterLength = tripParameterList.size() / 2;
            else
                tripParameterLength = (tripParameterList.size() - 1) / 2 + 1;
            tripParametersAdapter = new TripParametersAdapter(getSupportFragmentManager());
            // The limit equals the page count, so every page is kept alive once built; getItem
            // hands out options by a running cursor, which relies on each page being built once
            // and in order.
            vpTripParameters.setOffscreenPageLimit(tripParameterLength);
            vpTripParameters.setAdapter(tripParametersAdapter);
            indicatorTripParameters.setViewPager(vpTripParameters);
        } else {
            llTripParameters.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back only leaves this screen when the intent carries the SignupBean extra; otherwise the
        // press is ignored.
        if(getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN)!=null)
        super.onBackPressed();
    }
    /**
     * Text field checks all run, so every empty required field shows its own error at once. Model
     * and colour count only when their resource flags make them mandatory.
     */
    public boolean isValidData() {

        boolean isValid = true;

        if (edtCarNumber.getText().toString().trim().equals("")) {
            edtCarNumber.setError(getString(R.string.lbl_mobile_car_is_required));
            isValid = false;
        }
        if (getResources().getBoolean(R.bool.is_car_model_mandatory)) {
            if (edtCarModel.getText().toString().trim().equals("")) {
                edtCarModel.setError(getString(R.string.lbl_car_model_is_required));
                isValid = false;
            }
        }

        if (getResources().getBoolean(R.bool.is_car_color_mandatory)) {
            if (edtCarColor.getText().toString().trim().equals("")) {
                edtCarColor.setError(getString(R.string.lbl_car_color_is_required));
                isValid = false;
            }
        }
        // Photos are checked only when they are both shown and required. Sides are checked in the
        // order right, left, front, back, and only the first missing one is reported before
        // returning false.
        if (getResources().getBoolean(R.bool.key_show_car_images) && getResources().getBoolean(R.bool.key_is_car_images_necessary)) {
            if (!carImageMap.containsKey(constant.KEY_CAR_RIGHT))
                objUtils.showOk(getResources().getString(R.string.lbl_car_right_is_required));
            else if (!carImageMap.containsKey(constant.KEY_CAR_LEFT))
                objUtils.showOk(getResources().getString(R.string.lbl_car_left_is_required));
            else if (!carImageMap.containsKey(constant.KEY_CAR_FRONT))
                objUtils.showOk(getResources().getString(R.string.lbl_car_front_is_required));
            else if (!carImageMap.containsKey(constant.KEY_CAR_BACK))
                objUtils.showOk(getResources().getString(R.string.lbl_car_back_is_required));
            else
                return isValid;
            return false;
        }
        return isValid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edtCarNumber:
                // The error appears when the user leaves an empty car number field; entering an
                // empty field shows nothing.
                if (edtCarNumber.getText().toString().trim().length() <= 0) {
                    if (!hasFocus) {
                        edtCarNumber.setError(getString(R.string.lbl_mobile_car_is_required));
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvContinue:
                // Without a network a dialog appears and neither validation nor upload runs.
                if (objUtils.isNetworkAvailable()) {
                    if (isValidData())
                        uploadImageToAWS(carImageMap);
                } else
                    objUtils.networkNotAvailableDialog(this);
                break;
            case R.id.ivLeftSide:
                // Each photo tap records the target view and side key before the permission
                // request, because the result arrives later in onActivityResult.
                ivClicked = ivLeftSide;
                IMAGE_TYPE = constant.KEY_CAR_LEFT;
                // The picker opens only after permission is granted; a refusal leaves the screen
                // unchanged.
                showStoragePreview();
                break;
            case R.id.ivRightSide:
                ivClicked = ivRightSide;
                IMAGE_TYPE = constant.KEY_CAR_RIGHT;
                showStoragePreview();
                break;
            case R.id.ivFrontSide:
                ivClicked = ivFrontSide;
                IMAGE_TYPE = constant.KEY_CAR_FRONT;
                showStoragePreview();
                break;
            case R.id.ivBackSide:
                ivClicked = ivBackSide;
                IMAGE_TYPE = constant.KEY_CAR_BACK;
                showStoragePreview();
                break;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a number from 0 to 99999 as a decimal string with no padding, so it is 1 to 5 digits
     * long; it is added to photo file names to separate files from the same millisecond.
     */
    private String getRandomNumber() {
        return "" + RANDOM.nextInt(100000);
    }

    /**
     * Pager adapter that hands each page up to two consecutive trip options through the fragment's
     * "intent_data" argument.
     */
    private class TripParametersAdapter extends FragmentStatePagerAdapter {
        public TripParametersAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TripParameterFragment tripParameterFragment = new TripParameterFragment();
            Bundle bundle = new Bundle();
            ArrayList<TripParameterBean> arrTripParameterBeen = new ArrayList<>();
            TripParameterBean tripParameterBeen;
            tripParameterBeen = tripParameterList.get(currentPosition);
            arrTripParameterBeen.add(tripParameterBeen);
            // Only adds a second option when one remains, so an odd count gives a last page with a
            // single option.
            if (currentPosition + 1 < tripParameterList.size()) {
                currentPosition = currentPosition + 1;
                tripParameterBeen = tripParameterList.get(currentPosition);
                arrTripParameterBeen.add(tripParameterBeen);
            }

            bundle.putParcelableArrayList("intent_data", arrTripParameterBeen);
            tripParameterFragment.setArguments(bundle);
            // Skips past the last option used, so the next call starts on a fresh pair.
            currentPosition = currentPosition + 1;
            return tripParameterFragment;
        }

        @Override
        public int getCount() {
            // Page count comes from the rounding done in onCreate, not from the list size.
            return tripParameterLength;
        }

    }


    /**
     * Method Type : call registar api
     */
    private void callRegistarAPI() {

        // Hides the keyboard and shows the progress dialog before push registration. The form is
        // only sent once a push registration id is obtained; a failure there hides the dialog and
        // shows the unreachable-server message.
        objUtils.hideSoftKeyboard(this);
        objUtils.showGifProgressDialog(getString(R.string.loader_registering));
        GCMClientManager pushClientManager = new GCMClientManager(this, getResources().getString(R.string.GCM_ID));

        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCallback() {
            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // Builds the request fields only after push registration succeeds. Photo names put
                // in textMap by the upload step stay, and each key here overwrites any earlier
                // value.
                textMap.put(constant.KEY_USER_TYPE, "2".trim());
                textMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
                textMap.put(constant.KEY_CAR_NUMBER, edtCarNumber.getText().toString().trim() + "");
                textMap.put(constant.KEY_CAR_MODEL, edtCarModel.getText().toString().trim() + "");
                textMap.put(constant.KEY_CAR_COLOR, edtCarColor.getText().toString().trim() + "");
                textMap.put(constant.KEY_CAR_YEAR, spYear.getSelectedItem().toString() + "");
                textMap.put(constant.KEY_CAR_MAKE, edtMake.getText().toString());
                textMap.put(constant.KEY_CAR_DOOR, spDoors.getSelectedItem().toString());
                textMap.put(constant.KEY_CAR_SEATING_CAPACITY, spSeatingCapacity.getSelectedItem().toString());

                if (swRowSeating.isChecked())
                    textMap.put(constant.KEY_THIRD_ROW_SEATING, "1");
                else
                    textMap.put(constant.KEY_THIRD_ROW_SEATING, "2");

                // Each selected trip option becomes its own field with value "1"; an option added
                // twice just writes the same key again.
                if (selectedTripParamsList != null && selectedTripParamsList.size() > 0) {
                    for (int loop = 0; loop < selectedTripParamsList.size(); loop++) {
                        textMap.put(selectedTripParamsList.get(loop), "1");
                    }
                }
                LogUtil.e("<<PARAMS callRegistarAPI>> " + textMap.toString());
                RetroController.getRetroWS(Registration3Activity.this).uploadCarDocument(textMap).enqueue(new Callback<SignupBean>() {
                    @Override
                    public void onFailure(Call<SignupBean> call, Throwable e) {
                        objUtils.hideGifProgressDialog();
                        objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                    }

                    @Override
                    public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                        objUtils.hideGifProgressDialog();
                        // Only codes 200 and 401 are handled; any other code closes the progress
                        // dialog and shows nothing else.
                        if (response.code() == 200) {
                            if (response != null) {
                                try {
                                    LogUtil.e("<<callRegistarAPI>>" + String.valueOf(response.body()));
                                    // A null body or a missing responseStatus throws here and is
                                    // caught below, which shows the unreachable-server message.
                                    if (response.body().responseStatus.equals("1")) {
                                        // Status "1" marks the session logged in and stores the
                                        // driver id returned by the server, before choosing the
                                        // next screen.
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 1);
                                        objSessionManager.setStringDetail(constant.KEY_DRIVER_ID, response.body().ID.trim());
                                        objSessionManager.setStringDetail(constant.KEY_ORGANIZATION,
                                                objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
                                        LogUtil.e("key" + registrationBean.getOrganizationKey());
                                        // State code "1114" sends the user to SsnActivity without
                                        // a dialog; any other state shows the server's message and
                                        // then goes to login.
                                        if (response.body().stateCode != null && response.body().stateCode.equals("1114")) {
                                            Intent io = new Intent(Registration3Activity.this, SsnActivity.class);
                                            startActivity(io);
                                        } else {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(Registration3Activity.this);
                                            builder.setTitle(R.string.lbl_alert_name);
                                            builder.setMessage(response.body().message);
                                            builder.setCancelable(false);
                                            // The dialog cannot be dismissed without OK, which
                                            // opens LoginActivity with CLEAR_TOP and finishes this
                                            // screen.
                                            builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Registration3Activity.this, LoginActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);

                                                    finish();
                                                }
                                            });

                                            AlertDialog alert11 = builder.create();
                                            alert11.show();
                                            // The message view and button exist only after show(),
                                            // which is why the custom font is applied after the
                                            // dialog is displayed.
                                            TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                            Button button = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                                            button.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                        }
                                    } else if (response.body().responseStatus.equals("3")
                                            || response.body().responseStatus.equals("4")) {
                                        // Statuses "3" and "4" mark the session logged out, show
                                        // the server's message and then return to login.
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Registration3Activity.this);
                                        builder.setTitle(R.string.lbl_alert_name);
                                        builder.setMessage(response.body().message);
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Registration3Activity.this, LoginActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                        AlertDialog alert11 = builder.create();
                                        alert11.show();
                                        TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                        Button button = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                                        button.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                    } else if (response.body().responseStatus.equals("2")) {
                                        if (response.body().stateCode != null && response.body().stateCode.equals("1114")) {
                                            Intent io = new Intent(Registration3Activity.this, SsnActivity.class);
                                            startActivity(io);
                                        } else {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(Registration3Activity.this);
                                            builder.setTitle(R.string.lbl_alert_name);
                                            builder.setMessage(response.body().message);
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Registration3Activity.this, LoginActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);

                                                    finish();
                                                }
                                            });

                                            AlertDialog alert11 = builder.create();
                                            alert11.show();
                                            TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                            Button button = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                                            button.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                                }
                            }
                        } else if (response.code() == 401) {
                            // Unauthorised: marks the session logged out and shows the HTTP status
                            // message.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.message(), Registration3Activity.this);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        carId = carListArray.get(position).getCarTypeId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        carId = carListArray.get(0).getCarTypeId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Turns a camera or gallery result into a bitmap, writes it as a JPEG file, and stores
        // that file under the current side. uri only signals that a bitmap source was found; the
        // preview and the upload use the written file.
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        Object uri = null;
        File file = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                Bundle extras;
                // A camera result with no intent, or with extras but no "data" entry, leaves uri
                // null, so nothing is stored for this side.
                if (data == null) {
                    uri = null;
                } else if (data != null && data.hasExtra("data")) {
                    // Without an output location, the camera app returns a small thumbnail bitmap
                    // in the "data" extra; that thumbnail is what gets saved.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = objUtils.bitmapToUriConverter((Bitmap) bitmap);
                    uri = String.valueOf(tempUri);
                } else if ((extras = data.getExtras()) != null) {
                    uri = null;
                } else {
                    // A camera intent with neither extras nor "data" extra is treated as carrying
                    // a file URI whose path is loaded directly.
                    String path = data.getData().getPath();
                    BitmapDrawable d = new BitmapDrawable(getResources(), path);
                    bitmap = d.getBitmap();
                    Uri tempUri = objUtils.bitmapToUriConverter((Bitmap) bitmap);
                    uri = String.valueOf(tempUri);
                }
            } else if (requestCode == SELECT_FILE && data != null) {
                BitmapDrawable d;
                ContentResolver cr = getContentResolver();
                // The cursor is opened before the scheme check so the file-path branch can read
                // the media DATA column; it is closed after all branches.
                Cursor cursor = cr.query(data.getData(), null, null, null, null);
                Uri selectedImage = data.getData();

                if (selectedImage.toString().startsWith("content://")) {
                    try {
                        InputStream is = getContentResolver().openInputStream(selectedImage);
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            if (is != null)
                                is.close();
                        }
                        Uri tempUri = objUtils.bitmapToUriConverter((Bitmap) bitmap);
                        uri = String.valueOf(tempUri);
                        d = new BitmapDrawable(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (cursor != null) {
                    // For other URIs with a cursor, the file path comes from the media DATA column
                    // of the first row and is decoded from disk.
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    bitmap = BitmapFactory.decodeFile(cursor.getString(idx));
                    Uri tempUri = objUtils.bitmapToUriConverter((Bitmap) bitmap);
                    uri = String.valueOf(tempUri);
                    d = new BitmapDrawable(bitmap);
                } else {
                    // With neither a content URI nor a cursor, the URI path is loaded directly as
                    // a file.
                    String path = data.getData().getPath();
                    d = new BitmapDrawable(getResources(), path);
                    bitmap = d.getBitmap();
                    Uri tempUri = objUtils.bitmapToUriConverter((Bitmap) bitmap);
                    uri = String.valueOf(tempUri);
                }
                if (cursor != null)
                    cursor.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                // A null bitmap skips compression, leaving the byte buffer empty.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            }
            // Named by the current millisecond under the external storage root; the file is
            // written even when the buffer is empty.
            file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".JPEG");
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baos.toByteArray());
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A cancelled or failed result leaves uri null, so the preview and the stored photo
            // for this side stay as they were.
            uri = null;
        }

        if (uri != null) {
            // Shows the saved JPEG rather than the source image, so the preview matches what will
            // be uploaded.
            ivClicked.setImageURI(Uri.fromFile(file));
            DocumentsBean.DocumentImage imageObject = new DocumentsBean.DocumentImage();
            // File name is the side key, then 0 to 99999, then the current millis, for example key
            // K with 4821 and millis M gives "K4821M"; the upload adds ".jpeg".
            imageObject.setFileName(IMAGE_TYPE + getRandomNumber() + System
            .currentTimeMillis());
            imageObject.setImageFile(file);
            // Only one photo per side: a new pick replaces the earlier entry for the same key.
            carImageMap.put(IMAGE_TYPE, imageObject);
        }
    }

    /**
     * Offers camera or gallery, then starts the matching activity with the request code
     * onActivityResult expects.
     */
    private void selectImage() {

        CharSequence[] items = {objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_take_photo)),
                objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_choose_from_library))};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The tapped item is matched by comparing its text to the string resources,
                // ignoring case, rather than by its index.
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.lbl_take_photo))) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.lbl_choose_from_library))) {
                    // Picks from external media images; the chooser lets the user choose which app
                    // handles it.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.lbl_select_file)), SELECT_FILE);
                }
            }
        });
        builder.show();
    }

    private void showStoragePreview() {

        // Asks for camera and both storage permissions together; the picker opens only when all
        // are granted.
        runTimePermission.requestPermission(new String[]{
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RunTimePermission.PermissionCallback() {
            @Override
            public void permissionGranted() {
                selectImage();
            }

            @Override
            public void permissionDenied() {

            }
        });

    }

    /**
     * Uploads every photo in the map off the main thread, then hands control back to the UI thread
     * to register. An empty map uploads nothing, returns true and still leads to registration.
     */
    private void uploadImageToAWS(final Map<String, DocumentsBean.DocumentImage> imageObjectMap) {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_uploading));

        BasicAWSCredentials awsCredentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID",
                "YOUR_AWS_SECRET_ACCESS_KEY");
        final AmazonS3Client s3 = new AmazonS3Client(awsCredentials);
        // Region comes from the s3_zone string resource; Regions.fromName throws when that name is
        // not a known region.
        s3.setRegion(Region.getRegion(Regions.fromName(getResources().getString(R.string.s3_zone))));
        // When the system property is set, uploads go to that endpoint with path-style addressing,
        // so the bucket sits in the URL path instead of the host name.
        if (System.getProperty("milador.s3.url") != null) { s3.setEndpoint(System.getProperty("milador.s3.url")); s3.setS3ClientOptions(com.amazonaws.services.s3.S3ClientOptions.builder().setPathStyleAccess(true).build()); }
        final String s3Bucketname = getResources().getString(R.string.s3_bucket_name);
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Each photo goes to "driver/vehicle/<fileName>.jpeg" with public read access.
                    // The first failure stops the loop, so photos before it stay uploaded and the
                    // rest are skipped.
                    for (Map.Entry entry : imageObjectMap.entrySet()) {
                        PutObjectRequest por = new PutObjectRequest
                                (s3Bucketname, "driver/vehicle/" + ((DocumentsBean.DocumentImage)
                                        entry.getValue()).getFileName() + ".jpeg", ((DocumentsBean
                                        .DocumentImage) entry.getValue()).getImageFile());
                        por.setCannedAcl(CannedAccessControlList.PublicRead);
                        s3.putObject(por);
                        ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                        override.setContentType("image/jpeg");
                        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest
                                (s3Bucketname, "driver/vehicle/" + ((DocumentsBean
                                        .DocumentImage) entry.getValue()).getFileName() + ".jpeg");
                        urlRequest.setResponseHeaders(override);
                        s3.getResourceUrl(s3Bucketname, "driver/vehicle/" + ((
                                DocumentsBean.DocumentImage) entry.getValue()).getFileName() +
                                ".jpeg");
                        DocumentsBean.DocumentImage objectImage = new DocumentsBean.DocumentImage();
                        objectImage.setFileName(((DocumentsBean.DocumentImage) entry.getValue())
                                .getFileName() + ".jpeg");
                        objectImage.setImageFile(((DocumentsBean.DocumentImage) entry.getValue()).getImageFile());
                        // Replaces the value for a key that is already in the map, which is not a
                        // structural change, so iterating the same map continues without a
                        // concurrent modification error.
                        carImageMap.put(((String) entry.getKey()), objectImage);
                    }
                    return true;
                } catch (final Exception e) {
                    // The error dialog must be shown on the UI thread; the false result then keeps
                    // onPostExecute from calling the register API.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objUtils.hideGifProgressDialog();
                            e.printStackTrace();
                            objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                        }
                    });
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // onPostExecute already runs on the UI thread, so this runnable runs at once,
                // filling textMap with every photo's S3 file name before callRegistarAPI reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objUtils.hideGifProgressDialog();
                        Log.i("URL MAP", carImageMap.toString());
                        for (Map.Entry entry : carImageMap.entrySet()) {
                            textMap.put(((String) entry.getKey()), ((DocumentsBean
                                    .DocumentImage) entry.getValue()).getFileName());
                        }
                    }
                });

                // Registration starts only after every upload has succeeded.
                if (aBoolean) {
                    callRegistarAPI();
                }
            }
        }.execute();
    }

    @Override
    public void setTripParam(String tripParam) {
        selectedTripParamsList.add(tripParam);
        Log.d(TAG, "setTripParam: " + selectedTripParamsList.toString());
    }

    @Override
    public void resetTripParam(String tripParam) {
        // Removes only the first matching entry, so one deselection undoes one earlier selection.
        selectedTripParamsList.remove(tripParam);
        Log.d(TAG, "setTripParam: " + selectedTripParamsList.toString());
    }
}
