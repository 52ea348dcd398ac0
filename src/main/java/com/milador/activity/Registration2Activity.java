/*
 * Runs the second registration step. It shows one row per required document, lets the user attach
 * photos from the camera or gallery and pick expiry dates, checks that mandatory documents are
 * complete, uploads the images to Amazon S3 and then posts the registration form. Document
 * definitions come either from a SignupBean in the intent or from a server call, and they live in
 * the static documentDataList, which the row adapters, the date picker and the submit code all
 * read and write. A row's upload button records that row's image adapter, checks permissions and
 * opens the picker, and onActivityResult appends the saved JPEG to that adapter. Submit validates
 * the rows, then callRegistarAPI groups the images, uploadImageToAWS puts them to S3 and records
 * their URLs in textMap, and callRegistarAPI1 registers with GCM and sends textMap.
 */
package com.milador.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.google.gson.Gson;
import com.milador.R;
import com.milador.bean.DocumentsBean;
import com.milador.bean.RegistrationBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.gcm.GCMClientManager;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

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
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Registration2Activity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, HttpStatus {

    /**
     * The three permissions requested together when the user taps OK on the rationale snackbar;
     * showStoragePreview checks the same three before it opens the picker.
     */
    private static String[] PERMISSIONS_STORAGE_P = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code go to the
     * superclass.
     */
    private static final int REQUEST_STORAGE = 13;
    /**
     * FileProvider URI passed to the camera app as its output target. It is kept in a field
     * because onActivityResult reads the photo back from this URI, not from the returned intent.
     */
    private Uri cameraCaptureUri;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private Constant constant;
    /**
     * Request codes that let onActivityResult tell a camera result (1) from a gallery result (2).
     */
    private int REQUEST_CAMERA = 1;
    private int SELECT_FILE = 2;
    private RecyclerView rvDocumentMain;
    /**
     * Image adapter and horizontal list of the row whose upload button was tapped last.
     * showStoragePreview sets them and onActivityResult uses them as the destination for the new
     * image, so they must be set before the picker opens.
     */
    private DocumentChildAdapter documentChildAdapter;
    private RecyclerView rvDocuments;
    private RegistrationBean registrationBean = new RegistrationBean();
    /**
     * S3 URLs grouped by document field key and filled on the upload background thread.
     * callRegistarAPI removes its keys from textMap and clears it at the start of each submit.
     */
    private Map<String, List<String>> imageUrlMap = new HashMap<>();
    /**
     * Form fields sent by callRegistarAPI1: device and user type, organization key, expiry dates
     * and, per field key, a JSON array of image URLs. It lives as long as the activity, so values
     * from an earlier submit remain unless they are overwritten or removed.
     */
    private HashMap<String, String> textMap = new HashMap<>();
    /**
     * Static so that the static MyDatePicker can write expiry dates into it. The adapters, the
     * validation and the upload all share this list, and onCreate resets it for each new instance.
     */
    private static List<DocumentsBean.DocumentData> documentDataList;
    /**
     * Default JPEG quality, used until onCreate replaces it with the image_compress_quality
     * resource value.
     */
    private int compressQuality = Constant.COMPRESS_QUALITY;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale chosen by App, so that resources load in that
        // language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration2);
        constant = new Constant();
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);
        compressQuality = getResources().getInteger(R.integer.image_compress_quality);
        initControl();
        setupRecycler();
        // Clears the static list so that a list left by an earlier instance is not reused; the
        // intent or a server call then supplies the current one.
        documentDataList = null;
        Bundle objBundle = getIntent().getExtras();
        // Takes the RegistrationBean from the previous step when one is passed; otherwise the
        // empty bean from the field initializer is kept.
        if (objBundle != null && getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA) != null) {
            registrationBean = (RegistrationBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA);
            LogUtil.e(registrationBean.getDriverName() + registrationBean.getDriverEmail() + registrationBean.getDriverMobileNumber());
        }
        // A SignupBean supplies the trip parameters and the document list. When that list is
        // non-empty, the rows are shown at once and no server call is made.
        if (objBundle != null && getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
            SignupBean signupBean = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
            registrationBean.setTripParameterList(signupBean.getTripParameterList());
            documentDataList = signupBean.getDocumentDataList();
            if (documentDataList != null && documentDataList.size() > 0) {
                rvDocumentMain.setAdapter(new DocumentMainAdapter());
            }
        }
        // Fetches from the server only when no list came with the intent. A SignupBean carrying an
        // empty but non-null list therefore leads to neither a fetch nor an adapter.
        if (documentDataList == null) {
            getDocumentList();
        }
    }

    private void initControl() {
        setToolbar();
        rvDocumentMain = findViewById(R.id.rvDocumentMain);
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The layout manager has to be in place before any adapter is attached in onCreate or in
        // getDocumentList.
        rvDocumentMain.setLayoutManager(layoutManager);
        rvDocumentMain.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onBackPressed() {
        // Goes back only when the intent names this class as the calling activity. Otherwise the
        // hardware back key and the toolbar back icon both do nothing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(constant.KEY_CALLING_ACTIVITY)
                && getIntent().getExtras().getString(constant.KEY_CALLING_ACTIVITY).equals(Registration2Activity.class.getSimpleName())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Walks the documents in order and stops at the first incomplete mandatory one, showing a
        // message that names its label.
        if (id == R.id.tvSubmit) {
            boolean validate = true;
            if (documentDataList != null && documentDataList.size() > 0) {
                for (int i = 0; i < documentDataList.size(); i++) {
                    // "1" marks a mandatory document, which needs at least one attached image.
                    // Optional documents are not checked at all.
                    if (documentDataList.get(i).getIsFieldMandatory().equals("1")) {
                        if (documentDataList.get(i).getDocumentImageList().size() > 0) {
                            // An expiry date is required only when showExpiryDate is "1" and
                            // images are already attached. A mandatory document with no images
                            // fails on the image message first.
                            if (documentDataList.get(i).getShowExpiryDate() != null && documentDataList.get(i).getShowExpiryDate().equals("1")) {
                                if (documentDataList.get(i).getExpiryDate() == null || documentDataList.get(i).getExpiryDate().length() == 0) {
                                    objUtils.showOk(getResources().getString(R.string.lbl_select_expiry_date) + " " + getResources().getString(R.string.lbl_of) + " " + documentDataList.get(i).getFieldLabel());
                                    validate = false;
                                    break;
                                }
                            }
                        } else {
                            objUtils.showOk(getResources().getString(R.string.lbl_select_image) + " " + getResources().getString(R.string.lbl_of) + " " + documentDataList.get(i).getFieldLabel());
                            validate = false;
                            break;
                        }
                    }
                }
            }
            // The form is submitted only after every check passes and a network is available.
            if (validate) {
                if (objUtils.isNetworkAvailable()) {
                    callRegistarAPI();
                } else {
                    objUtils.networkNotAvailableDialog(this);
                }
            }
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    private void setToolbar() {
        TextView tvTitle = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_more_detail));

        ImageView imgLeft = findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
        // Both the submit text and the back icon route to this activity's onClick, which tells
        // them apart by view id.
        TextView tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * Loads the document list through a Retrofit call.
     */
    private void getDocumentList() {
        // The loading dialog is hidden in both callbacks before anything else happens.
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
        Map<String, String> params = new HashMap<>();
        // The organization key stored in the session is the only request parameter.
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        LogUtil.e("<<PARAMS DOCUMENTS>> " + params.toString());
        RetroController.getRetroWS(this).getDocumentsFields(params).enqueue(new Callback<DocumentsBean>() {
            @Override
            public void onFailure(Call<DocumentsBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<DocumentsBean> call, Response<DocumentsBean> response) {
                objUtils.hideGifProgressDialog();
                try {
                    if (response.body() != null) {
                        LogUtil.e("<<DOCUMENTS>> " + response.body().toString());
                        // Only a responseStatus of "1" with a non-empty list shows the rows. Other
                        // statuses or a null body leave the screen empty and show no message.
                        if (response.body().responseStatus.equals("1")) {
                            documentDataList = response.body().getDocumentDataList();
                            if (documentDataList != null && documentDataList.size() > 0) {
                                rvDocumentMain.setAdapter(new DocumentMainAdapter());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void selectImage() {
        // The items are styled spans; onClick compares their plain text with the same string
        // resources to decide which action was chosen.
        final CharSequence[] items = {
                objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_take_photo)),
                objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_choose_from_library))
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(objUtils.getDefaultTypeFaceSS(getResources().getString(R.string.lbl_add_photo)));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.lbl_take_photo))) {
                    Intent intentCamera =
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = null;
                    try {
                        // The temp file is created to reserve a unique path and then deleted, so
                        // the camera app writes a fresh file there. If creation fails, the tap
                        // quietly does nothing.
                        f = createTemporaryFile(getString(R.string.app_name), ".jpg");
                        f.delete();
                    } catch (Exception e) {
                        return;
                    }
                    // The authority is the package name plus ".provider", which FileProvider
                    // requires to match a provider declared for the app.
                    cameraCaptureUri = FileProvider.getUriForFile(Registration2Activity.this,
                            getApplicationContext().getPackageName() + ".provider", f);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureUri);
                    // Lets the camera app access the URI it is given.
                    intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intentCamera, REQUEST_CAMERA);
                } else if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.lbl_choose_from_library))) {    //Choose from Gallery
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Opens a chooser over apps that can pick an image from external media.
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.lbl_select_file)), SELECT_FILE);
                }
            }
        });

        builder.show();
    }

    private File createTemporaryFile(String part, String ext) throws IOException {
        // Files go in a hidden ".temp" directory at the external storage root, created on first
        // use. createTempFile inserts generated characters between the app-name prefix and ".jpg".
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // imagePath stays null when the result is not OK or the request code is unknown, and in
        // that case no image is added to the row.
        String imagePath = null;
        Bitmap bitmap = null;
        File finalFile = null;
        if (resultCode == Activity.RESULT_OK) {
            // Every camera branch reads the full photo from cameraCaptureUri, whatever the
            // returned intent holds, so the three branches produce the same result.
            if (requestCode == REQUEST_CAMERA) {
                if (data != null) {
                    if (data.hasExtra("data")) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraCaptureUri);
                            imagePath = String.valueOf(objUtils.bitmapToUriConverter(bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (data.getExtras() == null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraCaptureUri);
                            imagePath = String.valueOf(objUtils.bitmapToUriConverter(bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraCaptureUri);
                        imagePath = String.valueOf(objUtils.bitmapToUriConverter(bitmap));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == SELECT_FILE) {
                if (data != null) {
                    // The cursor is queried for every pick, used only for non-content URIs, and
                    // closed after both branches.
                    Cursor returnCursor = getContentResolver().query(data.getData(), null, null, null, null);

                    Uri uri = data.getData();
                    String scheme = uri.toString();
                    // Content URIs are decoded through an input stream. Other schemes are resolved
                    // to a file path through the DATA column of the first cursor row.
                    if (scheme.startsWith("content://")) {
                        try {
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            try {
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            } finally {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            }
                            imagePath = String.valueOf(objUtils.bitmapToUriConverter(bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (returnCursor != null) {
                            returnCursor.moveToFirst();
                            String documentPath = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            bitmap = BitmapFactory.decodeFile(documentPath);
                        }
                        imagePath = String.valueOf(objUtils.bitmapToUriConverter(bitmap));
                    }
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
            }
            // The chosen bitmap is recompressed as JPEG at compressQuality and written to a new
            // file at the external storage root named by the current millisecond count, for
            // example 1234567.JPEG. This file, not the preview URI, is what gets uploaded. A null
            // bitmap leaves the file empty.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bytes);
            }
            finalFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".JPEG");
            try {
                finalFile.createNewFile();
                FileOutputStream fo = new FileOutputStream(finalFile);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The record pairs the preview URI, which the child adapter uses for thumbnails, with the
        // file used for upload. It is appended to the adapter's list, which is the same list
        // object the document holds.
        if (imagePath != null) {
            DocumentsBean.DocumentImage documentImage = new DocumentsBean.DocumentImage();
            documentImage.setImageUri(imagePath);
            documentImage.setImageFile(finalFile);
            documentChildAdapter.getDocumentImageList().add(documentImage);
            // A row's image strip is made visible once it holds at least one image.
            if (rvDocuments != null && rvDocuments.getVisibility() == View.GONE) {
                rvDocuments.setVisibility(View.VISIBLE);
            }
            documentChildAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The outcome is only reported in a snackbar. The picker is not opened, so the user taps
        // the upload button again.
        if (requestCode == REQUEST_STORAGE) {
            if (PermissionResults.allGranted(grantResults)) {
                Snackbar.make(getWindow().getDecorView(), getString(R.string.msg_storage_permission_avai), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getWindow().getDecorView(), getString(R.string.msg_permission_not_granted), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Records the target row before the permission check so that a later onActivityResult knows
     * where the image belongs. When all three permissions are already granted, the picker opens
     * immediately.
     */
    private void showStoragePreview(DocumentChildAdapter documentChildAdapter, RecyclerView rvDocuments) {
        this.documentChildAdapter = documentChildAdapter;
        this.rvDocuments = rvDocuments;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // A rationale is shown if any one of the three permissions calls for it.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        // With a rationale, an indefinite snackbar waits for OK before requesting all three
        // permissions. Otherwise a short snackbar is shown and the settings dialog opens, and no
        // system permission prompt appears.
        if (showRationale) {
            Snackbar.make(getWindow().getDecorView(), getString(R.string.msg_storage_access_require), Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(Registration2Activity.this, PERMISSIONS_STORAGE_P, REQUEST_STORAGE);
                        }
                    }).show();
        } else {
            Snackbar.make(getWindow().getDecorView(), getString(R.string.msg_permission_not_requesting_storage), Snackbar.LENGTH_SHORT)
                    .show();
            objUtils.getSettingDialog(this).show();
        }
    }

    /**
     * One row per entry in documentDataList; it is attached only when that list is non-empty, so
     * getItemCount never sees null.
     */
    private class DocumentMainAdapter extends RecyclerView.Adapter<DocumentViewHolder> {

        @Override
        public int getItemViewType(final int position) {
            // Returning the position as the view type gives each row its own type, so RecyclerView
            // never recycles one document's holder for another. It also means onCreateViewHolder
            // receives the row index, which the holder uses to bind that document's image list.
            return position;
        }

        @Override
        public int getItemCount() {
            return documentDataList.size();
        }

        @Override
        public void onBindViewHolder(final DocumentViewHolder holder, final int position) {
            holder.tvUploadLicenseDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // maxImage is parsed from a string. For example, "3" with three images
                        // already attached shows the limit message instead of the picker. A parse
                        // failure is caught and the tap does nothing.
                        int maxImage = Integer.parseInt(documentDataList.get(position).getMaxImage());
                        if (documentDataList.get(position).getDocumentImageList().size() < maxImage) {
                            // The row's child adapter is taken from the tag the holder set on its
                            // horizontal list.
                            showStoragePreview((DocumentChildAdapter) holder.rvDocuments.getTag(), holder.rvDocuments);
                        } else {
                            objUtils.showOk(String.format(getResources().getString(R.string.lbl_max_image), documentDataList.get(position).getFieldLabel(), maxImage));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // "1" shows the expiry field, while "2" or null hides it. Any other value leaves the
            // visibility as the layout set it.
            if (documentDataList.get(position).getShowExpiryDate() != null) {
                if (documentDataList.get(position).getShowExpiryDate().equals("1")) {
                    holder.tvExpiryDate.setVisibility(View.VISIBLE);
                } else if (documentDataList.get(position).getShowExpiryDate().equals("2")) {
                    holder.tvExpiryDate.setVisibility(View.GONE);
                }
            } else {
                holder.tvExpiryDate.setVisibility(View.GONE);
            }

            holder.tvExpiryDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker receives the row index and the text view, so the chosen date is
                    // stored on that document and shown in that row.
                    DialogFragment newFragment = new MyDatePicker(position, holder.tvExpiryDate);
                    newFragment.show(getSupportFragmentManager(), "Date Picker");
                }
            });

            // For a mandatory label such as "Licence" (length 7), the text becomes "Licence\t\t*".
            // The span covers index 9 up to 10, which colors only the asterisk red.
            if (documentDataList.get(position).getIsFieldMandatory().equals("1")) {
                String strLabel = documentDataList.get(position).getFieldLabel() + "\t\t*";
                Spannable spanRange = new SpannableString(strLabel);
                spanRange.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), documentDataList.get(position).getFieldLabel().length() + 2, documentDataList.get(position).getFieldLabel().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvLabel.setText(spanRange);
            } else if (documentDataList.get(position).getIsFieldMandatory().equals("2")) {
                // "2" shows the plain label. Any other value leaves the label text unset.
                holder.tvLabel.setText(documentDataList.get(position).getFieldLabel());
            }
        }

        @Override
        public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = getLayoutInflater().inflate(R.layout.row_document_main, parent, false);
            LogUtil.e("<<POSITION>> " + viewType);
            return new DocumentViewHolder(contentView, viewType);
        }
    }

    private class DocumentViewHolder extends RecyclerView.ViewHolder {

        private MyTextView tvUploadLicenseDetails, tvExpiryDate, tvLabel;
        private RecyclerView rvDocuments;

        /**
         * The position argument is the view type, which getItemViewType makes equal to the row
         * index.
         */
        public DocumentViewHolder(View view, int position) {
            super(view);
            rvDocuments = view.findViewById(R.id.rvDocuments);
            rvDocuments.setLayoutManager(new LinearLayoutManager(Registration2Activity.this, LinearLayoutManager.HORIZONTAL, false));
            rvDocuments.setItemAnimator(new DefaultItemAnimator());
            List<DocumentsBean.DocumentImage> documentImageList = new ArrayList<>();
            // Replaces the document's image list with a new empty list whenever the holder is
            // created. The child adapter wraps this same list object, so images added or removed
            // through it are what validation and upload read.
            documentDataList.get(position).setDocumentImageList(documentImageList);
            DocumentChildAdapter documentChildAdapter = new DocumentChildAdapter(documentDataList.get(position).getDocumentImageList(), rvDocuments);
            rvDocuments.setAdapter(documentChildAdapter);
            // The tag lets the upload click handler retrieve this row's adapter later.
            rvDocuments.setTag(documentChildAdapter);
            tvUploadLicenseDetails = view.findViewById(R.id.tvUploadLicenseDetails);
            tvExpiryDate = view.findViewById(R.id.tvExpiryDate);
            tvLabel = view.findViewById(R.id.tvLabel);
        }
    }

    private class DocumentChildAdapter extends RecyclerView.Adapter<DocumentChildViewHolder> {

        /**
         * The same list object stored on the document, so changes here update documentDataList
         * directly.
         */
        private List<DocumentsBean.DocumentImage> documentImageList;
        /**
         * The row's horizontal list, hidden when its last image is removed.
         */
        private RecyclerView rvMain;

        public DocumentChildAdapter(List<DocumentsBean.DocumentImage> documentImageList, RecyclerView rvMain) {
            this.documentImageList = documentImageList;
            this.rvMain = rvMain;
        }

        /**
         * Replaces the backing list without notifying the adapter; the caller has to refresh the
         * view.
         */
        public void setDocumentImageList(List<DocumentsBean.DocumentImage> documentImageList) {
            this.documentImageList = documentImageList;
        }

        public List<DocumentsBean.DocumentImage> getDocumentImageList() {
            return documentImageList;
        }

        @Override
        public int getItemCount() {
            return documentImageList.size();
        }

        @Override
        public void onBindViewHolder(DocumentChildViewHolder holder, final int position) {
            Bitmap bitmap = null;
            try {
                // Decodes the full-size thumbnail from the stored URI on every bind. Any failure
                // is caught and leaves the image view empty.
                Uri uff = Uri.parse(documentImageList.get(position).getImageUri());
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uff);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.imgDocId.setImageBitmap(bitmap);

            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the bound position. notifyDataSetChanged then rebinds
                    // every row so that each remove listener captures its new position.
                    documentImageList.remove(position);
                    notifyDataSetChanged();
                    // An empty list hides the strip; a null rvMain ends the handler without
                    // changing visibility.
                    if (documentImageList.size() <= 0) {
                        if (rvMain == null) return;
                        rvMain.setVisibility(View.GONE);
                    } else if (documentImageList.size() > 0) {
                        if (rvMain == null) return;
                        rvMain.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public DocumentChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = getLayoutInflater().inflate(R.layout.row_document_child, parent, false);
            return new DocumentChildViewHolder(contentView);
        }
    }

    private class DocumentChildViewHolder extends RecyclerView.ViewHolder {

        MyTextView tvRemove;
        ImageView imgDocId;

        public DocumentChildViewHolder(View view) {
            super(view);
            tvRemove = view.findViewById(R.id.tvRemove);
            imgDocId = view.findViewById(R.id.imgDocId);
        }
    }

    /**
     * Collects the picked document images and uploads them before registering.
     */
    private void callRegistarAPI() {
        // Each key holds the field key and a generated file name, and each value holds the image
        // file and the document's directory name. New objects are created per image, so every
        // image becomes its own entry.
        Map<DocumentsBean.DocumentImage, DocumentsBean.DocumentImage> imageMap = new HashMap<>();
        for (int i = 0; i < documentDataList.size(); i++) {
            List<DocumentsBean.DocumentImage> docImageList = documentDataList.get(i).getDocumentImageList();
            if (docImageList != null) {
                for (int j = 0; j < docImageList.size(); j++) {
                    DocumentsBean.DocumentImage documentImage = new DocumentsBean.DocumentImage();
                    documentImage.setImageFile(documentDataList.get(i).getDocumentImageList().get(j).getImageFile());
                    documentImage.setDirectoryName(documentDataList.get(i).getDirectoryName());
                    DocumentsBean.DocumentImage fieldDocumentImage = new DocumentsBean.DocumentImage();
                    fieldDocumentImage.setFieldKey(documentDataList.get(i).getFieldKey());
                    // The file name is field key, then a random number, then the current
                    // milliseconds. For example, key "license" with 4821 and 1234567 gives
                    // "license48211234567".
                    fieldDocumentImage.setFileName(documentDataList.get(i).getFieldKey() + getRandomNumber() + System.currentTimeMillis());
                    imageMap.put(fieldDocumentImage, documentImage);
                }
            }
        }
        LogUtil.e("<<MAP>> " + imageMap.toString());
        // Removes the URL fields of an earlier submit from textMap and empties imageUrlMap, so a
        // repeated submit sends only the images currently attached.
        for (String key : imageUrlMap.keySet()) {
            textMap.remove(key);
        }
        imageUrlMap.clear();
        // With no images, the form is sent directly; otherwise it is sent only after the upload
        // finishes.
        if (imageMap.isEmpty()) {
            callRegistarAPI1();
        } else {
            try {
                uploadImageToAWS(imageMap);
            } catch (Exception e) {
                objUtils.hideGifProgressDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the registration request once the GCM registration succeeds.
     */
    private void callRegistarAPI1() {

        // Hides any dialog still open, such as the upload dialog, before showing the registering
        // dialog.
        objUtils.hideSoftKeyboard(Registration2Activity.this);
        objUtils.hideGifProgressDialog();
        objUtils.showGifProgressDialog(getString(R.string.loader_registering));
        // Registration with GCM comes first, and the form is sent only from its success callback.
        GCMClientManager pushClientManager = new GCMClientManager(Registration2Activity.this, getResources().getString(R.string.GCM_ID));
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCallback() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {

                // The user type is sent as the fixed value "2".
                textMap.put(constant.KEY_DEVICE_TYPE, constant.KEY_ANDROID);
                textMap.put(constant.KEY_USER_TYPE, "2".trim());
                // Every document with showExpiryDate "1" sends its expiry date under its own
                // expiry key, or an empty string if no date was chosen.
                for (int i = 0; i < documentDataList.size(); i++) {
                    if (documentDataList.get(i).getShowExpiryDate() != null && documentDataList.get(i).getShowExpiryDate().equals("1")) {
                        if (documentDataList.get(i).getExpiryDate() == null) {
                            textMap.put(documentDataList.get(i).getExpiryDateKey(), "");
                        } else {
                            textMap.put(documentDataList.get(i).getExpiryDateKey(), documentDataList.get(i).getExpiryDate());
                        }
                    }
                }

                // A non-empty organization_key resource takes precedence over the organization
                // stored in the session.
                if (getResources().getString(R.string.organization_key).length() > 0) {
                    textMap.put(constant.KEY_USER_ORGANIZATION_KEY, getResources().getString(R.string.organization_key));
                } else {
                    textMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
                }
                LogUtil.e("REQUEST PARAM " + "callRegistarAPI" + " " + textMap.toString());

                RetroController.getRetroWS(Registration2Activity.this).uploadImageDocument(textMap).enqueue(new Callback<SignupBean>() {
                    @Override
                    public void onFailure(Call<SignupBean> call, Throwable t) {
                        objUtils.hideGifProgressDialog();
                        objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                    }

                    @Override
                    public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                        objUtils.hideGifProgressDialog();
                        // Only HTTP 200 and 401 are handled; any other code just closes the
                        // dialog.
                        switch (response.code()) {
                            case 200:
                                try {
                                    if (response != null) {
                                        LogUtil.e("<<" + "callRegistarAPI" + ">>" + response.body());
                                        // On status "1", the returned driver ID is saved and the
                                        // stateCode decides the next screen.
                                        if (response.body().responseStatus.equals("1")) {

                                            objSessionManager.setStringDetail(constant.KEY_DRIVER_ID, response.body().ID.trim());
                                            // For stateCode "1115", the card screen opens with an
                                            // extra naming this class, clears the activities above
                                            // it and finishes this one.
                                            if (response.body().stateCode.equals("1115")) {
                                                Intent intent = new Intent(Registration2Activity.this, AddCard.class);
                                                // When a SignupBean was passed in, its organization
                                                // key and ID are copied into registrationBean before
                                                // it is forwarded.
                                                if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
                                                    SignupBean signupBean1 = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
                                                    registrationBean.setOrganizationKey(signupBean1.organizationKey);
                                                    registrationBean.setDriverID(signupBean1.ID);
                                                }
                                                intent.putExtra(constant.KEY_SIGNUP_DATA, registrationBean);
                                                intent.putExtra(constant.INTENT_EXTRA, Registration2Activity.class.getSimpleName());
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                // For any other stateCode, step three opens and this
                                                // activity stays on the back stack.
                                                Intent intent = new Intent(Registration2Activity.this, Registration3Activity.class);
                                                if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
                                                    SignupBean signupBean1 = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
                                                    registrationBean.setOrganizationKey(signupBean1.organizationKey);
                                                    registrationBean.setDriverID(signupBean1.ID);
                                                }
                                                intent.putExtra(constant.KEY_SIGNUP_DATA, registrationBean);
                                                startActivity(intent);
                                            }
                                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                            objUtils.setAlertMessage(response.body().message, Registration2Activity.this);
                                        } else
                                            objUtils.showOk(response.body().message, Registration2Activity.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // A 401 response also resets the login flag and shows the HTTP status
                            // message.
                            case 401:
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.message(), Registration2Activity.this);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    private void uploadImageToAWS(final Map<DocumentsBean.DocumentImage, DocumentsBean.DocumentImage> imageMap) {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_uploading));
        AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY");
        final AmazonS3Client s3Client = new AmazonS3Client(credentials);
        // A new client is built for each upload, with its region taken from the s3_zone resource.
        s3Client.setRegion(Region.getRegion(Regions.fromName(getResources().getString(R.string.s3_zone))));
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(0);
        s3Client.setConfiguration(configuration);
        // When the system property milador.s3.url is set, requests go to that endpoint with
        // path-style addressing, which puts the bucket in the URL path instead of the host name.
        if (System.getProperty("milador.s3.url") != null) { s3Client.setEndpoint(System.getProperty("milador.s3.url")); s3Client.setS3ClientOptions(com.amazonaws.services.s3.S3ClientOptions.builder().setPathStyleAccess(true).build()); }
        final String bucketName = getResources().getString(R.string.s3_bucket_name);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean uploaded;
                try {
                    // Images are uploaded one at a time on the background thread, and the first
                    // exception stops the remaining uploads.
                    for (Map.Entry<DocumentsBean.DocumentImage, DocumentsBean.DocumentImage> entry : imageMap.entrySet()) {
                        // The object key is directory name, then generated file name, then
                        // ".jpeg", and the body is the JPEG written in onActivityResult.
                        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, entry.getValue().getDirectoryName() + entry.getKey().getFileName() + ".jpeg", entry.getValue().getImageFile());
                        // Uploaded objects get the private canned ACL.
                        putObjectRequest.setCannedAcl(CannedAccessControlList.Private);
                        s3Client.putObject(putObjectRequest);

                        ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                        override.setContentType("image/jpeg");

                        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(bucketName, entry.getValue().getDirectoryName() + entry.getKey().getFileName() + ".jpeg");
                        urlRequest.setResponseHeaders(override);
                        // The URL recorded for the form is the object's resource URL from
                        // getResourceUrl.
                        String url = s3Client.getResourceUrl(bucketName, entry.getValue().getDirectoryName() + entry.getKey().getFileName() + ".jpeg");

                        // URLs are grouped by field key, so a document with several images
                        // collects them all in one list.
                        if (imageUrlMap.containsKey(entry.getKey().getFieldKey())) {
                            try {
                                List<String> urlList = imageUrlMap.get(entry.getKey().getFieldKey());
                                urlList.add(url);
                                imageUrlMap.put(entry.getKey().getFieldKey(), urlList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                List<String> urlList = new ArrayList<>();
                                urlList.add(url);
                                imageUrlMap.put(entry.getKey().getFieldKey(), urlList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    uploaded = true;
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            objUtils.hideGifProgressDialog();
                            e.printStackTrace();
                            objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                        }
                    });
                    uploaded = false;
                }
                // Runs after every attempt, including failed ones, and turns each field's URL list
                // into a JSON array string in textMap; two images for "license" give
                // ["url1","url2"]. It is posted to the main thread before doInBackground returns,
                // so it runs before onPostExecute and textMap is complete when callRegistarAPI1
                // reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objUtils.hideGifProgressDialog();
                        Log.i("URL MAP", imageUrlMap.toString());
                        for (Map.Entry<String, List<String>> entry2 : imageUrlMap.entrySet()) {
                            textMap.put(entry2.getKey(), new Gson().toJson(entry2.getValue()));
                        }
                    }
                });
                return uploaded;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Registration continues only when the loop finished without an exception.
                if (aBoolean) {
                    callRegistarAPI1();
                }
            }
        }.execute();
    }

    private String getRandomNumber() {
        // Returns a number from 0 to 99999 as a string, used to make generated file names
        // distinct.
        Random r = new Random();
        int i1 = r.nextInt(100000);
        return "" + i1;
    }

    /**
     * A static fragment that writes the chosen expiry date into the static documentDataList and
     * into the row's text view.
     */
    @SuppressLint("ValidFragment")
    public static class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int position;
        private MyTextView tvExpiryDate;

        /**
         * The framework uses this constructor when it recreates the fragment. Position and the
         * view then keep their defaults, so onDateSet returns early.
         */
        public MyDatePicker() {
        }

        public MyDatePicker(int position, MyTextView tvExpiryDate) {
            this.position = position;
            this.tvExpiryDate = tvExpiryDate;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum date is the current moment, so earlier days cannot be selected.
            dpd.getDatePicker().setMinDate(c.getTime().getTime());
            return dpd;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (tvExpiryDate == null) {
                return;
            }
            // DatePicker months start at zero, so month index 0 with day 7 becomes "01" and "07".
            // The server string is then year-01-07 and the displayed text is 01/07/year.
            month = month + 1;
            String date_for_server = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
            // Stores the date on the document at the captured row index, where validation and
            // callRegistarAPI1 read it.
            documentDataList.get(position).setExpiryDate(date_for_server);
            String date_for_showing = String.format("%02d", month) + "/" + String.format("%02d", day) + "/" + year;
            tvExpiryDate.setText(date_for_showing);
        }
    }
}
