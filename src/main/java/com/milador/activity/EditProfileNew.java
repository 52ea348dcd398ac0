/*
 * Loads the driver's profile and shows name and email for editing, the mobile number and car as
 * text, the profile photo, and the document images grouped by type. A picked photo is decoded,
 * written as a JPEG in the cache directory, and put to S3 in a background task. A profile photo's
 * file name waits in newProfilePic until the next save sends it, while a document image's URL goes
 * straight to addImages. Adding or deleting an image reloads the profile, and a successful save
 * stores the header values in the session and broadcasts KEY_PROFILE_UPDATE. lastCall,
 * documentType and documentImage hold the pending request for retry().
 */
package com.milador.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.milador.R;
import com.milador.bean.EditProfileCustomBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.ViewProfileBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's profile (viewprofile). Name, email and photo are edited here (editprofile), and
 * document images are added (addImages) or deleted (deleteImages). Photos go to S3 first; the
 * profile photo is sent as its file name, a document image as its URL.
 */
public class EditProfileNew extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    /**
     * Request codes for the image chooser; onActivityResult ignores any other code.
     */
    private static final int REQUEST_PROFILE_IMAGE = 1;
    private static final int REQUEST_DOCUMENT_IMAGE = 2;
    private static final int CALL_VIEW = 0, CALL_EDIT = 1, CALL_ADD_IMAGE = 2, CALL_DELETE_IMAGE = 3;

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private ImageView imgProfilePic;
    private MyEditText edtProfileName, edtProfileEmail;
    private MyTextView tvProfileMobile, tvProfileCar;
    private LinearLayout llProfileDocuments;
    /**
     * File name of a newly uploaded profile photo, sent with the next edit; null while unchanged.
     */
    private String newProfilePic;
    /**
     * Document type and image of the pending add or delete, kept for retry().
     */
    private String documentType, documentImage;
    /**
     * Which request retry() repeats. Each API method sets it first, before its network check.
     */
    private int lastCall;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_new);
        setToolbar();
        initControl();
        // The profile is requested at once, and showProfile fills the screen when the answer
        // arrives.
        callViewProfileAPI(true);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_edit_profile_title));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        // Tapping the photo opens the picker. The new photo is uploaded at once but reaches the
        // profile only with the next save.
        imgProfilePic.setOnClickListener(this);
        edtProfileName = (MyEditText) findViewById(R.id.edtProfileName);
        edtProfileEmail = (MyEditText) findViewById(R.id.edtProfileEmail);
        tvProfileMobile = (MyTextView) findViewById(R.id.tvProfileMobile);
        tvProfileCar = (MyTextView) findViewById(R.id.tvProfileCar);
        llProfileDocuments = (LinearLayout) findViewById(R.id.llProfileDocuments);
        findViewById(R.id.tvSaveProfile).setOnClickListener(this);
    }

    /**
     * Every request starts from a fresh map holding the organization key, and callers add their
     * own keys to it.
     */
    private Map<String, String> getBaseParams() {
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        return map;
    }

    /**
     * Statuses "3"/"4" and HTTP 401 log the driver out the way the other screens do. Returns true
     * when the response was one of those.
     */
    private boolean isLoggedOut(Response<?> response, String responseStatus, String message) {
        // With Retrofit a 401 answer has no parsed body, so its alert uses the HTTP reason phrase.
        // Callers pass a null status and message whenever the body is null.
        if (response.code() == 401) {
            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
            objUtils.setAlertMessage(response.message(), this);
            return true;
        }
        // The literal comes first, so a null status from a missing body just returns false.
        if ("3".equals(responseStatus) || "4".equals(responseStatus)) {
            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
            objUtils.setAlertMessage(message, this);
            return true;
        }
        return false;
    }

    private void callViewProfileAPI(boolean isShowDialog) {
        lastCall = CALL_VIEW;
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            LogUtil.e("Request Param callViewProfileAPI " + map.toString());
            RetroController.getRetroWS(this).viewProfile(map).enqueue(new Callback<ViewProfileBean>() {
                @Override
                public void onResponse(Call<ViewProfileBean> call, Response<ViewProfileBean> response) {
                    objUtils.hideGifProgressDialog();
                    try {
                        ViewProfileBean body = response.body();
                        // Logout is checked first for every response code. A null body with any
                        // other code falls through, and nothing is shown.
                        if (isLoggedOut(response, body == null ? null : body.responseStatus, body == null ? null : body.message))
                            return;
                        if (response.code() == 200 && body != null) {
                            LogUtil.e("<<callViewProfileAPI>>" + body.toString());
                            // Status "1" without driver data leaves the screen unchanged and shows
                            // no message; any other status shows the server's message.
                            if (body.responseStatus.equals("1") && body.getDriverData() != null) {
                                showProfile(body.getDriverData());
                            } else if (!body.responseStatus.equals("1")) {
                                objUtils.showOk(body.message, EditProfileNew.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ViewProfileBean> call, Throwable t) {
                    if (objUtils.checkCause(t))
                        callViewProfileAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    private void showProfile(ViewProfileBean.DriverData driverData) {
        edtProfileName.setText(driverData.getDriverName());
        edtProfileEmail.setText(driverData.getDriverEmail());
        tvProfileMobile.setText(driverData.getDriverMobile() != null ? driverData.getDriverMobile() : ""); // it carries its code

        // Joins the non-blank car parts with ", " in a fixed order. For example, make "Make", a
        // blank model and year "2015" give "Make, 2015". A null or empty part adds neither text
        // nor separator.
        StringBuilder car = new StringBuilder();
        for (String value : new String[]{driverData.getCarMake(), driverData.getCarModel(), driverData.getCarYear(),
                driverData.getCarColor(), driverData.getCarNumber()}) {
            if (value != null && value.trim().length() > 0)
                car.append(car.length() > 0 ? ", " : "").append(value.trim());
        }
        tvProfileCar.setText(car.toString());

        // A photo picked here and not yet saved stays on screen.
        if (newProfilePic == null) {
            if (driverData.getDriverProfilePic() != null && driverData.getDriverProfilePic().length() > 0) {
                // The stored value is a file name; getProfileImageUrl turns it into a full address
                // before Picasso loads it.
                Picasso.with(this).load(getProfileImageUrl(driverData.getDriverProfilePic()))
                        .placeholder(getResources().getDrawable(R.drawable.place_holder)).into(imgProfilePic);
            } else {
                imgProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.place_holder));
            }
        }
        // Called on every profile load, so the document blocks are rebuilt from each answer.
        showDocuments(driverData.getDocumentImagesList());
    }

    /**
     * The same address MenuActivity loads the header photo from.
     */
    private String getProfileImageUrl(String fileName) {
        // The base URL followed by the same key the upload uses, so a new photo's file name points
        // to where uploadImageToAWS put it.
        return getString(R.string.amazon_base_url) + getProfileImageKey(fileName);
    }

    private String getProfileImageKey(String fileName) {
        // Builds the key from string resources, for example "<driver>/<profile>/<millis>.jpeg".
        return getResources().getString(R.string.amazon_driver) + "/" + getResources().getString(R.string.amazon_profile) + "/" + fileName;
    }

    /**
     * One block per document type: its name with an add button, then its images, each with a
     * delete button.
     */
    private void showDocuments(List<ViewProfileBean.DocumentImages> documentImagesList) {
        // Old rows are removed first, because this runs again after every reload that follows an
        // add or delete.
        llProfileDocuments.removeAllViews();
        if (documentImagesList == null)
            return;
        // LinkedHashMap keeps the types in the order they first appear, so the blocks follow the
        // server's order and each block's images keep theirs.
        Map<String, List<ViewProfileBean.DocumentImages>> imagesByType = new LinkedHashMap<>();
        for (ViewProfileBean.DocumentImages documentImages : documentImagesList) {
            if (!imagesByType.containsKey(documentImages.getType()))
                imagesByType.put(documentImages.getType(), new ArrayList<ViewProfileBean.DocumentImages>());
            imagesByType.get(documentImages.getType()).add(documentImages);
        }
        for (final Map.Entry<String, List<ViewProfileBean.DocumentImages>> entry : imagesByType.entrySet()) {
            View typeRow = getLayoutInflater().inflate(R.layout.row_profile_document_type, llProfileDocuments, false);
            // Every list in the map has at least one entry, because a list is created only when an
            // image of that type is added. The first image's name labels the block, with the type
            // key as fallback.
            String name = entry.getValue().get(0).getName();
            ((MyTextView) typeRow.findViewById(R.id.tvProfileDocumentType)).setText(name != null ? name : entry.getKey());
            typeRow.findViewById(R.id.tvAddProfileDocument).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type goes into a field because the picked image arrives later in
                    // onActivityResult, which reads it to build the S3 key.
                    documentType = entry.getKey();
                    pickImage(REQUEST_DOCUMENT_IMAGE);
                }
            });
            llProfileDocuments.addView(typeRow);

            for (final ViewProfileBean.DocumentImages documentImages : entry.getValue()) {
                View imageRow = getLayoutInflater().inflate(R.layout.row_profile_document_image, llProfileDocuments, false);
                ImageView imgProfileDocument = (ImageView) imageRow.findViewById(R.id.imgProfileDocument);
                // A null or empty image address loads nothing into the view.
                if (documentImages.getImage() != null && documentImages.getImage().length() > 0)
                    Picasso.with(this).load(documentImages.getImage())
                            .placeholder(getResources().getDrawable(R.drawable.place_holder)).into(imgProfileDocument);
                ((MyTextView) imageRow.findViewById(R.id.tvProfileDocumentExpiry)).setText(
                        documentImages.getExpiryDate() != null ? documentImages.getExpiryDate() : "");
                imageRow.findViewById(R.id.imgDeleteProfileDocument).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type and image are stored before the call so retry() can send the same
                        // delete again.
                        documentType = entry.getKey();
                        documentImage = documentImages.getImage();
                        callDeleteImageAPI(true);
                    }
                });
                llProfileDocuments.addView(imageRow);
            }
        }
    }

    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser lets the user pick an app, and requestCode later tells onActivityResult
        // whether the image is the profile photo or a document.
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.lbl_add_photo)), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data, and request codes other than the two above stop here
        // without any upload.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || (requestCode != REQUEST_PROFILE_IMAGE && requestCode != REQUEST_DOCUMENT_IMAGE))
            return;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed in finally, even when decoding throws.
                if (in != null)
                    in.close();
            }
            // Content that BitmapFactory cannot decode gives null and is dropped without a
            // message.
            if (bitmap == null)
                return;
            // The current time in milliseconds names the file, so picks in different milliseconds
            // get different keys. The same name is used in the cache and in S3.
            String fileName = System.currentTimeMillis() + ".jpeg";
            File imageFile = new File(getCacheDir(), fileName);
            FileOutputStream fo = new FileOutputStream(imageFile);
            try {
                // The image is encoded again as JPEG at Constant.COMPRESS_QUALITY whatever its
                // source format, which matches the .jpeg name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, Constant.COMPRESS_QUALITY, fo);
            } finally {
                fo.close();
            }
            if (requestCode == REQUEST_PROFILE_IMAGE) {
                // The picked photo shows at once, before the upload ends. If the upload fails, the
                // photo stays on screen while newProfilePic stays unchanged.
                imgProfilePic.setImageBitmap(bitmap);
                uploadImageToAWS(imageFile, getProfileImageKey(fileName), fileName);
            } else {
                // Document images go under the driver folder and the document type, for example
                // "<driver>/<type>/<millis>.jpeg". Passing null as the file name marks this as a
                // document upload.
                uploadImageToAWS(imageFile, getResources().getString(R.string.amazon_driver) + "/" + documentType + "/" + fileName, null);
            }
        } catch (Exception e) {
            // Any failure while reading or writing the image is only printed, and nothing is
            // uploaded.
            e.printStackTrace();
        }
    }

    /**
     * Puts the photo in the S3 bucket under objectKey. A profile photo (profileFileName set) is
     * readable by all and remembered for the next save; a document image is kept private and then
     * added with its URL.
     */
    private void uploadImageToAWS(final File imageFile, final String objectKey, final String profileFileName) {
        // The dialog stays up until onPostExecute, which runs on the main thread after the put.
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_uploading));
        AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY");
        final AmazonS3Client s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.fromName(getResources().getString(R.string.s3_zone))));
        // When the milador.s3.url system property is set, uploads go to that endpoint with
        // path-style bucket addressing instead of the regional one.
        if (System.getProperty("milador.s3.url") != null) { s3Client.setEndpoint(System.getProperty("milador.s3.url")); s3Client.setS3ClientOptions(com.amazonaws.services.s3.S3ClientOptions.builder().setPathStyleAccess(true).build()); }
        final String bucketName = getResources().getString(R.string.s3_bucket_name);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, imageFile);
                    putObjectRequest.setCannedAcl(profileFileName != null ? CannedAccessControlList.PublicRead : CannedAccessControlList.Private);
                    s3Client.putObject(putObjectRequest);
                    return s3Client.getResourceUrl(bucketName, objectKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                objUtils.hideGifProgressDialog();
                if (url == null) {
                    objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                } else if (profileFileName != null) {
                    // Only the file name is kept, not the URL. The next save sends it, and
                    // showProfile builds the address again from the file name.
                    newProfilePic = profileFileName;
                } else {
                    documentImage = url;
                    // documentType still holds the type tapped before the picker opened, so the
                    // new image joins the same block.
                    callAddImageAPI(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isValidData() {
        // Both fields are checked, so both errors can show together.
        boolean isValid = true;
        if (edtProfileName.getText().toString().trim().length() == 0) {
            edtProfileName.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_name_is_required)));
            isValid = false;
        }
        if (!objUtils.isValidEmail(edtProfileEmail)) {
            edtProfileEmail.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));
            isValid = false;
        }
        return isValid;
    }

    private void callEditProfileAPI(boolean isShowDialog) {
        lastCall = CALL_EDIT;
        objUtils.hideSoftKeyboard(this);
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            map.put(constant.KEY_NAME, edtProfileName.getText().toString().trim());
            map.put(constant.KEY_EMAIL, edtProfileEmail.getText().toString().trim());
            // A profilepic key is sent only after a new photo has been uploaded; otherwise the map
            // carries no profilepic.
            if (newProfilePic != null)
                map.put("profilepic", newProfilePic);
            LogUtil.e("Request Param callEditProfileAPI " + map.toString());
            RetroController.getRetroWS(this).editProfile(map).enqueue(new Callback<ViewProfileBean>() {
                @Override
                public void onResponse(Call<ViewProfileBean> call, Response<ViewProfileBean> response) {
                    objUtils.hideGifProgressDialog();
                    try {
                        ViewProfileBean body = response.body();
                        if (isLoggedOut(response, body == null ? null : body.responseStatus, body == null ? null : body.message))
                            return;
                        if (response.code() == 200 && body != null) {
                            LogUtil.e("<<callEditProfileAPI>>" + body.toString());
                            // Only status "1" updates the session and the screen; the server's
                            // message is shown for success and failure alike.
                            if (body.responseStatus.equals("1")) {
                                onProfileUpdated(body.getDriverData());
                            }
                            objUtils.showOk(body.message, EditProfileNew.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ViewProfileBean> call, Throwable t) {
                    if (objUtils.checkCause(t))
                        callEditProfileAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Stores what the menu header shows and tells it to refresh (KEY_PROFILE_UPDATE). Values the
     * answer leaves out come from what was sent.
     */
    private void onProfileUpdated(ViewProfileBean.DriverData driverData) {
        // The values sent are the defaults, and each non-null value in the answer replaces its
        // default.
        String name = edtProfileName.getText().toString().trim();
        String email = edtProfileEmail.getText().toString().trim();
        String profilePic = newProfilePic;
        if (driverData != null) {
            if (driverData.getDriverName() != null)
                name = driverData.getDriverName();
            if (driverData.getDriverEmail() != null)
                email = driverData.getDriverEmail();
            if (driverData.getDriverProfilePic() != null)
                profilePic = driverData.getDriverProfilePic();
            // Rating and trip count change only when the answer carries them, since the form sends
            // neither.
            if (driverData.getDriverRating() != null)
                objSessionManager.setStringDetail(constant.DRIVER_RATTING, driverData.getDriverRating());
            if (driverData.getDriverTotalTrip() != null)
                objSessionManager.setStringDetail(constant.DRIVER_NUMBER_OF_TRIP, driverData.getDriverTotalTrip());
        }
        objSessionManager.setStringDetail(constant.DRIVER_NAME, name);
        objSessionManager.setStringDetail(constant.DRIVER_EMAIL, email);
        if (profilePic != null)
            objSessionManager.setStringDetail(constant.DRIVER_PROFILE_IMAGE, profilePic);
        // Cleared after being stored, so the next save does not send the same photo again and
        // showProfile loads the photo named in the answer.
        newProfilePic = null;
        if (driverData != null)
            showProfile(driverData);
        // Sent after the session is written, so a receiver that reads the session sees the new
        // values.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(constant.KEY_PROFILE_UPDATE));
    }

    private void callAddImageAPI(boolean isShowDialog) {
        lastCall = CALL_ADD_IMAGE;
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_adding));
            Map<String, String> map = getBaseParams();
            // documentType and documentImage were set before the upload and stay set, so retry()
            // sends the same add.
            map.put(constant.KEY_TYPE, documentType);
            map.put("image", documentImage);
            LogUtil.e("Request Param callAddImageAPI " + map.toString());
            RetroController.getRetroWS(this).addImages(map).enqueue(new Callback<EditProfileCustomBean>() {
                @Override
                public void onResponse(Call<EditProfileCustomBean> call, Response<EditProfileCustomBean> response) {
                    // Add and delete answers share onImageResponse, since both body types extend
                    // ResponseBean.
                    onImageResponse(response, response.body());
                }

                @Override
                public void onFailure(Call<EditProfileCustomBean> call, Throwable t) {
                    if (objUtils.checkCause(t))
                        callAddImageAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    private void callDeleteImageAPI(boolean isShowDialog) {
        lastCall = CALL_DELETE_IMAGE;
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            map.put(constant.KEY_TYPE, documentType);
            map.put("image", documentImage);
            LogUtil.e("Request Param callDeleteImageAPI " + map.toString());
            RetroController.getRetroWS(this).deleteImages(map).enqueue(new Callback<ResponseBean>() {
                @Override
                public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                    onImageResponse(response, response.body());
                }

                @Override
                public void onFailure(Call<ResponseBean> call, Throwable t) {
                    if (objUtils.checkCause(t))
                        callDeleteImageAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * After an image is added or deleted the profile is loaded again to show the new list.
     */
    private void onImageResponse(Response<? extends ResponseBean> response, ResponseBean body) {
        // Hidden here; on success callViewProfileAPI(true) opens its own dialog.
        objUtils.hideGifProgressDialog();
        try {
            if (isLoggedOut(response, body == null ? null : body.responseStatus, body == null ? null : body.message))
                return;
            if (response.code() == 200 && body != null) {
                LogUtil.e("<<image>>" + body.toString());
                // A status "1" answer reloads the whole profile instead of editing the list
                // locally, and that reload sets lastCall to CALL_VIEW.
                if (body.responseStatus.equals("1"))
                    callViewProfileAPI(true);
                else
                    objUtils.showOk(body.message, EditProfileNew.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() finishes the activity, so this slide replaces the
        // default exit transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSaveProfile) {
            if (isValidData())
                callEditProfileAPI(true);
        } else if (id == R.id.imgProfilePic) {
            pickImage(REQUEST_PROFILE_IMAGE);
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void retry() {
        // Repeats the last request with the dialog shown; CALL_VIEW, and any other value, reloads
        // the profile.
        if (lastCall == CALL_EDIT)
            callEditProfileAPI(true);
        else if (lastCall == CALL_ADD_IMAGE)
            callAddImageAPI(true);
        else if (lastCall == CALL_DELETE_IMAGE)
            callDeleteImageAPI(true);
        else
            callViewProfileAPI(true);
    }
}
