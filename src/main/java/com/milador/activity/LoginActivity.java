/*
 * Runs the driver login screen: it checks an email or phone number and a password, or signs in
 * through the Facebook SDK, then makes sure an organization key is stored before logging in. Both
 * paths feed the same chain. getAddress reverse-geocodes the latest lat/lng to find a country
 * code, and CallLoginAPI registers for a push token and posts the login form through Retrofit. The
 * reply is saved to SessionManager, which picks the next screen. Location callbacks keep lat/lng
 * current, the Facebook callback fills the fb* fields that CallLoginAPI reads later, and the same
 * Dialog instance is reused for every organization-key prompt. The screen also offers a language
 * picker, a country-code picker and shortcuts to registration, forgot password and a separate
 * rider app.
 */
package com.milador.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.milador.R;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.ApiFailureCallback;
import com.milador.api.CallApiByAsyncWithFailure;
import com.milador.bean.CountryListPojo;
import com.milador.bean.SignupBean;
import com.milador.custom.DrawableClickListener;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.database.Databasehelper;
import com.milador.gcm.GCMClientManager;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LocationEventListener;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click, focus, drawable-click and location listener, so every view and
 * location event in this file ends up in one of its overridden callbacks.
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, DrawableClickListener, HttpStatus, LocationEventListener {
	/**
	 * Persistent key-value store read and written across the whole flow: organization key,
	 * country, default language, login flag, driver id, tokens and the one-time video flag all
	 * live here.
	 */
	private SessionManager objSessionManager;
	private Utils objUtils;

	/************ Organization key ****************/
	private Dialog dialog;
	/**
	 * Built once in initControl around languageDialogView and shown again each time the
	 * default-language text is tapped.
	 */
	private AlertDialog languageDialog;

	/************ Ui Control ****************/
	private ImageView imgspaxilogo;
	private ImageView ivPassword;

	/**
	 * Its callback is registered in initControl; it only fires because onActivityResult forwards
	 * results to callbackManager.
	 */
	private LoginButton btnLoginFb;
	private CallbackManager callbackManager;
	/**
	 * Password field with a clickable right drawable; its drawable taps arrive in
	 * onClick(DrawablePosition).
	 */
	private MyEditText edtPassword;
	private EditText edtEmailAddress, edtMobileNumber, edtCountryCode;
	/**
	 * Only one of these rows is visible at a time, chosen by the is_phone_login_enable resource,
	 * and the same flag decides what isValidData checks and what CallLoginAPI sends.
	 */
	private LinearLayout llEmail, llphone;
	private MyTextView tvForgotPassword;

	/************* Instance Variables ********************/
	private Constant constant;
	/**
	 * Both start at 0 and only change in onLocationChanged, so a login sent before the first fix
	 * geocodes and reports the point 0,0.
	 */
	private double lng = 0, lat = 0;
	/**
	 * Country picker dialog, created anew on every getCountryList call and dismissed by a row tap
	 * inside CountryListAdapter.
	 */
	private Dialog mDialog;
	/**
	 * Owned by the activity but filled by the CountryListAdapter constructor: mLists keeps the
	 * full list, and filteredListArray holds the rows currently shown and is replaced by
	 * ModelFilter.
	 */
	private List<CountryListPojo> mLists, filteredListArray;

	/**
	 * Filled by the Graph profile callback, then read by CallLoginAPI for the social login form
	 * and passed as extras to Registration1Activity when the server does not know the account.
	 */
	private String fbemail, fbname, fbfirstName, fblastName, fbgender,
			facebookId, fbcountry, dob;

	/************* Language variable ************/
	private String defaultLanguage;
	/**
	 * Plays the raw "info" resource once after a first successful login, inside rlVideo which is
	 * otherwise hidden.
	 */
	private VideoView vvInfo;
	private RelativeLayout rlVideo;
	private ListView lvLanguage;
	/**
	 * Parallel arrays from resources: the name at a position pairs with the code at the same
	 * position, so the code array must be at least as long as the name array that LanguageAdapter
	 * counts.
	 */
	private String[] languageArray, languageCodeArray;
	private LanguageAdapter languageAdapter;
	private View languageDialogView;

	/**
	 * Layout Initialization
	 */
	private void initControl() {
		// Must exist before registerCallback below, and before any activity result is forwarded to
		// it.
		callbackManager = CallbackManager.Factory.create();
		objSessionManager = new SessionManager(this);
		constant = new Constant();
		objUtils = new Utils(this);

		/********* Language strings ********/
		defaultLanguage = objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE);

		// The first block of lookups binds views and shows or hides optional features from boolean
		// resources, so the same layout serves several build configurations.
		rlVideo = (RelativeLayout) findViewById(R.id.rlVideo);
		vvInfo = (VideoView) findViewById(R.id.vvInfo);
		LinearLayout llRegister = (LinearLayout) findViewById(R.id.llRegister);

		// The register link only appears when the build allows in-app registration.
		if (getResources().getBoolean(R.bool.is_register_available_from_app)) {
			llRegister.setVisibility(View.VISIBLE);
		} else {
			llRegister.setVisibility(View.GONE);
		}

		/************ getId ***********/
		MyTextView tvRegister = (MyTextView) findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(this);

		MyTextView tvRiderApp = (MyTextView) findViewById(R.id.tvRiderApp);
		tvRiderApp.setOnClickListener(this);

		MyTextView tvLogin = (MyTextView) findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(this);

		imgspaxilogo = (ImageView) findViewById(R.id.imgspaxilogo);

		btnLoginFb = (LoginButton) findViewById(R.id.btnloginFb);
		edtEmailAddress = (EditText) findViewById(R.id.edtEmailAddress);
		edtEmailAddress.setOnFocusChangeListener(this);
		edtCountryCode = (EditText) findViewById(R.id.edtCountryCode);
		edtCountryCode.setOnClickListener(this);

		edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		edtMobileNumber.setOnFocusChangeListener(this);

		llEmail = (LinearLayout) findViewById(R.id.llEmail);
		llphone = (LinearLayout) findViewById(R.id.llphone);

		tvForgotPassword = (MyTextView) findViewById(R.id.tvForgotPassword);
		tvForgotPassword.setOnClickListener(this);

		edtPassword = (MyEditText) findViewById(R.id.edtPassword);

		ivPassword = (ImageView) findViewById(R.id.ivPassword);
		ivPassword.setOnClickListener(this);

		if (getResources().getBoolean(R.bool.is_spaxi_logo_show)) {
			imgspaxilogo.setVisibility(View.VISIBLE);
		} else {
			imgspaxilogo.setVisibility(View.GONE);
		}

		// Phone login hides the email row and shows the phone row; otherwise the reverse.
		if (getResources().getBoolean(R.bool.is_phone_login_enable)) {
			llphone.setVisibility(View.VISIBLE);
			llEmail.setVisibility(View.GONE);
		} else {
			llphone.setVisibility(View.GONE);
			llEmail.setVisibility(View.VISIBLE);
		}

		// Password taps on the right drawable are routed to onClick(DrawablePosition); focus loss
		// is routed to onFocusChange.
		edtPassword.setDrawableClickListener(this);
		edtPassword.setOnFocusChangeListener(this);

		if (getResources().getBoolean(R.bool.is_facebook_enabled)) {
			btnLoginFb.setVisibility(View.VISIBLE);
		} else {
			btnLoginFb.setVisibility(View.GONE);
		}

		// Requests profile, email, friends and birthday read permissions; WEB_ONLY makes the SDK
		// log in through its web dialog instead of an installed app.
		btnLoginFb.setReadPermissions(Arrays.asList("user_friends", "public_profile", "email", "user_birthday"));
		btnLoginFb.setLoginBehavior(LoginBehavior.WEB_ONLY);

		// After a Facebook login succeeds, a Graph "me" request fetches profile fields, and its
		// callback then follows the same organization-key path as a password login but with
		// isSociallogin true.
		btnLoginFb.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						AccessToken accessToken = loginResult.getAccessToken();
						// The request runs asynchronously, and onCompleted receives the profile as
						// JSON.
						GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								// getString throws when name, first_name, last_name, locale, id or
								// picture is missing, and the catch below then ends the flow
								// quietly. Email and gender use optString, so a missing one
								// becomes "".
								try {
									Log.e("Jsonobject", "" + object);
									Log.e("Response", "" + response);
									fbemail = object.optString("email");
									Log.e("email", fbemail);
									fbname = object.getString("name");
									Log.e("name", fbname);
									fbfirstName = object.getString("first_name");
									Log.e("firstName", fbfirstName);
									fblastName = object.getString("last_name");
									Log.e("lastName", fblastName);
									fbgender = object.optString("gender");
									Log.e("gender", fbgender);
									fbcountry = object.getString("locale");
									Log.e("country", fbcountry);
									facebookId = object.getString("id");
									Log.e("facebookid", facebookId);
									JSONObject jsonPicture = object.getJSONObject("picture");
									JSONObject jsonPictureData = jsonPicture.getJSONObject("data");
									Log.e("picPath", jsonPicture.toString());
									Log.e("picPathData", jsonPictureData.toString());

									// A non-empty organization_key resource is stored and used
									// straight away; an empty one makes the user type a key in the
									// shared dialog before getAddress runs.
									if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
										objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, getResources().getString(R.string.organization_key));
										getAddress(true, new LatLng(lat, lng), true);
									} else {
										/************** Show dialog for organization key **********/
										dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
										// The content view is set again on each use, because the
										// same Dialog also serves the password login path in
										// onClick.
										dialog.setContentView(R.layout.dialog_organization_key);
										final EditText edtOrganizationKey = (EditText) dialog.findViewById(R.id.edtOrganizationKey);
										edtOrganizationKey.setFocusable(true);

										MyTextView tvOkay = (MyTextView) dialog.findViewById(R.id.tvOkay);

										tvOkay.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The typed key is trimmed and upper-cased before
												// storing, e.g. " ab12 " is saved as "AB12", and the
												// dialog stays open with an error while the field is
												// blank.
												if (edtOrganizationKey.getText().toString().trim() != null && edtOrganizationKey.getText().toString().trim().length() > 0) {
													objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, edtOrganizationKey.getText().toString().trim().toUpperCase());
													dialog.dismiss();
													getAddress(true, new LatLng(lat, lng), true);
												} else {
													edtOrganizationKey.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_organization_key_is_required)));
												}
											}
										});
										dialog.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});

						// The fields parameter selects what the Graph API returns, including a
						// large picture whose JSON the callback reads.
						Bundle parameters = new Bundle();
						parameters.putString("fields", "name,email,first_name,last_name,gender,birthday, picture.type(large), locale");
						request.setParameters(parameters);
						request.executeAsync();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
						Log.d("login_error", "" + exception);
					}
				});

		// Created here and reused for every organization-key prompt; CallLoginAPI also dismisses
		// it when a reply arrives.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Supported language names and their codes, used by LanguageAdapter and the item click
		// below.
		languageArray = getResources().getStringArray(R.array.supported_language_array);
		languageCodeArray = getResources().getStringArray(R.array.supported_language_code_array);

		// Inflated once; the list is attached to languageDialog below, so the same view tree is
		// shown each time.
		languageDialogView = getLayoutInflater().inflate(R.layout.dialog_language_options, null);
		lvLanguage = (ListView) languageDialogView.findViewById(R.id.lvLanguage);
		languageAdapter = new LanguageAdapter();

		lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Saves the chosen code and applies it to this activity. After the user confirms,
				// the activity restarts so every string loads in the new language.
				objSessionManager.setStringDetail(constant.KEY_DEFAULT_LANGUAGE, languageCodeArray[position]);

				App.getApp().setLocale(LoginActivity.this);

				languageDialog.cancel();
				String languageSet = String.format(getString(R.string.lbl_default_language_set), languageArray[position]);

				objUtils.getAlerDialog().setMessage(languageSet).setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						Intent i = new Intent(LoginActivity.this, LoginActivity.class);
						// Clears the task so only a fresh LoginActivity remains, built through
						// attachBaseContext with the new locale.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
					}
				}).setCancelable(false).create().show();
			}
		});

		// The positive button only cancels; a choice is made by tapping a list row.
		languageDialog = objUtils.getAlerDialog().setMessage(getString(R.string.lbl_set_your_default_language)).setView(languageDialogView).setPositiveButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();

		TextView tvDefaultLanguageSet = (TextView) findViewById(R.id.tvDefaultLanguage);

		if (getResources().getBoolean(R.bool.is_default_language)) {
			tvDefaultLanguageSet.setVisibility(View.GONE);
		} else {
			tvDefaultLanguageSet.setVisibility(View.GONE);
		}

		// Resetting the adapter to null and back makes the list rebuild its rows, so the checkbox
		// follows the language stored at that moment.
		tvDefaultLanguageSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lvLanguage.setAdapter(null);
				lvLanguage.setAdapter(languageAdapter);
				languageDialog.show();
			}
		});

		// With phone login on, the country code is prefilled from the SIM country: the bundled
		// JSON is searched for that ISO code, with a default code as fallback.
		if (getResources().getBoolean(R.bool.is_phone_login_enable)) {
			TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String countryCode = tel.getSimCountryIso();

			// An empty SIM country skips the lookup and uses the default code directly.
			if (countryCode.trim().length() > 0) {
				// Parses the asset on a background thread while a progress dialog shows; the
				// result is written back on the main thread.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
					}

					@Override
					protected Void doInBackground(Void... params) {
						String json = loadJSONFromAsset();

						try {
							JSONArray countryList = new JSONArray(json);

							// Linear scan comparing ISO codes case-insensitively, so a SIM value
							// "us" matches an entry coded "US"; the break stops at the first
							// match.
							for (int i = 0; i < countryList.length(); i++) {
								final JSONObject obj = countryList.getJSONObject(i);
								String code = obj.getString("code");
								if (countryCode.equalsIgnoreCase(code)) {
									// The EditText may only be touched on the main thread, so the
									// dial code is posted there from the background thread.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												if (getResources().getBoolean(R.bool.is_country_enable) && obj.getString("dial_code").equals("+55")) {
													edtCountryCode.setText("+55");
												} else {
													edtCountryCode.setText(obj.getString("dial_code"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the main thread after doInBackground; the default code is filled
						// in only if the field is still empty.
						super.onPostExecute(result);
						objUtils.hideGifProgressDialog();
						if (edtCountryCode.getText().toString().trim().length() == 0) {
							edtCountryCode.setText(objUtils.getDefaultCountryCode());
						}
					}

				}.execute();

			} else {
				// Leaves the field clickable so the user can open the country picker.
				edtCountryCode.setText(objUtils.getDefaultCountryCode());
				edtCountryCode.setClickable(true);
			}

		}
	}

	/**
	 * Reads the bundled country list JSON
	 */
	public String loadJSONFromAsset() {
		// Reads the whole countryList.json asset with one read into a buffer sized by available(),
		// then decodes it as UTF-8. It returns null when opening or reading throws IOException.
		String json = null;

		try {
			InputStream is = getAssets().open("countryList.json");
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();
			json = new String(buffer, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return json;
	}

	/**
	 * Check All the Login validations
	 */
	@SuppressLint("UseValueOf")
	private boolean isValidData(Boolean isFocused) {
		// cancel becomes true only when the email or phone entry passes, and it is returned only
		// if the password also passes. For example, phone "12345678" with password "secret1"
		// returns true, while phone "123" sets an error and returns false. The password is checked
		// either way, so both fields can show errors at once, and isFocused gives focus to the
		// first bad field only.
		Boolean cancel = false;
		if (getResources().getBoolean(R.bool.is_phone_login_enable)) {

			if (edtMobileNumber.getText().toString().trim().length() > 0) {

				// A phone number needs at least 7 characters after trimming; no digit check is
				// made here.
				if (edtMobileNumber.getText().toString().trim().length() >= 7) {
					// mobile is valid
					cancel = true;

				} else {
					// mobile is invalid
					edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
					if (!isFocused) {
						edtMobileNumber.setSelection(edtMobileNumber.getText().length());
						edtMobileNumber.requestFocus();
						isFocused = true;
					}
					cancel = false;
				}
			} else {
				edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_mobile_number_is_required)));
				if (!isFocused) {
					edtMobileNumber.requestFocus();
					isFocused = true;
				}
				cancel = false;
			}
		} else {
			if (edtEmailAddress.getText().toString().trim().length() > 0) {

				if (objUtils.isValidEmail(edtEmailAddress)) {

					// email is valid
					cancel = true;

				} else {
					// email is invalid
					edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));
					if (!isFocused) {
						edtEmailAddress.requestFocus();
						isFocused = true;
					}
					cancel = false;
				}

			} else {
				edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_enter_email)));
				if (!isFocused) {
					edtEmailAddress.requestFocus();
					isFocused = true;
				}
				cancel = false;
			}
		}

		if (edtPassword.getText().toString().trim().length() > 0) {

			// A password needs at least 6 characters after trimming, e.g. "abc12" (5) fails and
			// "abc123" passes.
			if (edtPassword.getText().toString().trim().length() >= 6) {

				return cancel;
			} else {
				edtPassword.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
			}

		} else {
			edtPassword.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_enter_password)));
		}

		// Reached only when the password check failed; focus moves to the password only if the
		// identifier field did not already take it.
		if (!isFocused) {
			edtPassword.requestFocus();
			isFocused = new Boolean(true);
		}

		return false;

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the stored locale before any resource is loaded, so the
		// layout inflates in the chosen language.
		super.attachBaseContext(App.getApp().setLocale(newBase));
	}

	/**
	 * Resolves the country of the given position, then calls the login api
	 */
	private void getAddress(boolean isToShowProgress, LatLng latLng, boolean isSociallogin) {
		// Shows a progress dialog that cannot be cancelled and that the geocode callbacks hide,
		// then asks the Google reverse-geocoding service for the country of latLng before logging
		// in.
		if (isToShowProgress) {
			objUtils.showUnCancellableGifProgressDialog(this, "", getResources()
					.getString(R.string.lbl_loading));
		}

		// After a Facebook login the SDK session is closed at once; the fb* fields already hold
		// what the login needs.
		if (isSociallogin) {
			LoginManager.getInstance().logOut();
		}

		if (latLng != null) {

			// The base URL can be overridden by the milador.google.url system property; the query
			// asks for English results for the lat,lng pair, signed with the API_KEY resource.
			final String url = System.getProperty("milador.google.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?latlng="
					+ latLng.latitude
					+ ","
					+ latLng.longitude
					+ "&sensor=true"
					+ "&key=" + getString(R.string.API_KEY) + "&language=en";

			// Runs on the shared thread pool, so several lookups can run side by side; success and
			// failure both end in CallLoginAPI.
			new CallApiByAsyncWithFailure(url, null, null, new ApiCompleteCallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void onComplete(String response) {
					// Hidden here because CallLoginAPI shows its own progress dialog.
					objUtils.hideGifProgressDialog();
					LogUtil.d("<<getAddress>>" + response);

					if (response != null) {
						try {
							JSONObject jsonObj = new JSONObject(response);

							JSONArray jsonArray = jsonObj.getJSONArray(constant.KEY_RESULTS);
							boolean isCountryFound = false;

							// Only the first geocode result is read; its address components are
							// scanned for one whose types include the country type, and that
							// component's short name is stored and sent as the country code.
							if (jsonArray.length() > 0) {
								JSONObject jsonAddress = jsonArray.getJSONObject(0);
								String formattedAddress = jsonAddress.getString(constant.KEY_FORMATTED_ADDRESS);

								JSONArray addressComponentArray = jsonAddress.getJSONArray(constant.KEY_ADDRESS_COMPONENTS);

								for (int i = 0; i < addressComponentArray.length(); i++) {
									JSONObject addressComponent = addressComponentArray.getJSONObject(i);

									JSONArray type = addressComponent.getJSONArray(constant.KEY_TYPES);

									for (int j = 0; j < type.length(); j++) {
										if (type.getString(j).equals(constant.KEY_COUNTRY)) {
											objSessionManager.setStringDetail(constant.KEY_COUNTRY, addressComponent.getString(constant.KEY_SHORT_NAME));

											isCountryFound = true;
											CallLoginAPI(true, addressComponent.getString(constant.KEY_SHORT_NAME), isSociallogin);
										}
									}
								}
							}
							// When no country component exists, the country stored by an earlier
							// login is sent instead, which may be empty on first use.
							if (!isCountryFound) {
								CallLoginAPI(true, objSessionManager.getStringDetail(constant.KEY_COUNTRY), isSociallogin);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, new ApiFailureCallback() {

				@Override
				public void onFailure(String result) {
					// A failed lookup still logs in, using the stored country.
					objUtils.hideGifProgressDialog();
					CallLoginAPI(true, objSessionManager.getStringDetail(constant.KEY_COUNTRY), isSociallogin);
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Gets a push token from GCMClientManager and then sends the login form. isTocallLogin only
	 * controls the progress dialog. Without a network connection nothing is sent and a dialog
	 * explains why.
	 */
	private void CallLoginAPI(boolean isTocallLogin, final String countryId, final boolean isSociallogin) {
		objUtils.hideSoftKeyboard(LoginActivity.this);
		if (objUtils.isNetworkAvailable()) {
			if (isTocallLogin) {
				objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
			}

			GCMClientManager pushClientManager = new GCMClientManager(this, getResources().getString(R.string.GCM_ID));

			pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCallback() {

				@Override
				public void onFailure(String ex) {
					super.onFailure(ex);
					objUtils.hideGifProgressDialog();
				}

				@Override
				public void onSuccess(String deviceToken, boolean isNewRegistration) {
					Map<String, String> mapParam = new HashMap<>();

					// A non-empty organization_key resource takes priority over the key stored
					// from the dialog.
					if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
						mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, getResources().getString(R.string.organization_key));
					} else {
						mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
					}

					mapParam.put(constant.KEY_DEVICE_TYPE, constant.KEY_ANDROID);
					// The device is identified by its ANDROID_ID; the push token, position, model,
					// OS version, country and storage size go along with it.
					mapParam.put(constant.KEY_DEVICE_ID, android.provider.Settings.Secure.getString(getContentResolver(), "android_id").trim());
					mapParam.put(constant.KEY_USER_TYPE, "2".trim());
					mapParam.put(constant.KEY_TOKEN, deviceToken.trim());
					mapParam.put(constant.KEY_LAT, String.valueOf(lat));
					mapParam.put(constant.KEY_LONG, String.valueOf(lng));
					mapParam.put(constant.KEY_DEVICE_MODEL, Build.MODEL);
					mapParam.put(constant.KEY_DEVICE_MANUFACTURER, Build.MANUFACTURER);
					mapParam.put(constant.KEY_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
					mapParam.put(constant.KEY_COUNTRY_CODE, countryId);
					mapParam.put(constant.KEY_DEVICE_SIZE, getDeviceSize());

					// Social logins send the Facebook id and email with both social flags set to
					// "1" and no password; password logins send the password plus either the phone
					// number or the email.
					if (isSociallogin) {
						mapParam.put(constant.KEY_FB_ID, facebookId);
						mapParam.put(constant.KEY_SOCIAL_LOGIN, "1");
						mapParam.put(constant.KEY_SOCIAL_LOGIN_TYPE, "1");
						mapParam.put(constant.KEY_EMAIL, fbemail);
					} else {
						mapParam.put(constant.KEY_PASSWORD, edtPassword.getText().toString().trim());

						if (getResources().getBoolean(R.bool.is_phone_login_enable)) {
							// Country code and number are joined without trimming or a separator,
							// e.g. "+1" and "5551234" give "+15551234".
							mapParam.put(constant.KEY_MOBILE, edtCountryCode.getText().toString() + edtMobileNumber.getText().toString());
						} else {
							mapParam.put(constant.KEY_EMAIL, edtEmailAddress.getText().toString().trim());
						}
					}

					// only the keys are logged, the values hold the password and push token
					LogUtil.e("Reouest Param CallLoginAPI " + mapParam.keySet().toString());

					// Retrofit enqueues the call off the main thread and, on Android, delivers
					// onResponse and onFailure on the main thread, so the views below can be
					// touched directly.
					Call<SignupBean> mCall = RetroController.getRetroWS(LoginActivity.this).login((Map<String, String>) mapParam);
					mCall.enqueue(new Callback<SignupBean>() {
						@Override
						public void onResponse(Call<SignupBean> call, Response<SignupBean> response)
						{
							objUtils.hideGifProgressDialog();
							try {
								// Only HTTP 200 and 401 are handled; any other code only hides the
								// progress dialog. A null body or field throws inside the try and
								// is only printed.
								if (response.code() == 200) {
									if (response != null) {
										final SignupBean objSignupBean = response.body();

										LogUtil.e("<<callLoginAPI>>" + response.body().toString());

										// Status "1" is a successful login: session values are
										// saved, location updates stop, and stateCode picks the
										// next screen.
										if (objSignupBean.responseStatus.equals("1")) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}

											if (isSociallogin) {
												objSessionManager.setStringDetail(constant.DRIVER_EMAIL, fbemail);
												objSessionManager.setStringDetail(constant.KEY_EMAIL, fbemail);
											} else {
												// On a phone login the email field is empty, so the
												// email comes from the reply's user data when
												// present.
												if (edtEmailAddress.getText().toString().length() > 0) {
													objSessionManager.setStringDetail(constant.KEY_EMAIL, edtEmailAddress.getText().toString().trim());
												} else {
													String checked = "1";
													if (response.body().getUserData() != null) {
														objSessionManager.setStringDetail(constant.KEY_EMAIL, response.body().getUserData().getEmail());
														checked = "0";
													}
													Log.e("checked -> ", checked);
												}
											}

											objSessionManager.setStringDetail(constant.KEY_DRIVER_ID, objSignupBean.ID);
											objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
											objSessionManager.setStringDetail(constant.KEY_SUB_DRIVER_STATUS, response.body().getSubDriverStatus());
											objSessionManager.setStringDetail(constant.KEY_DRIVER_PARENT_ID,response.body().getDriverParentId());
											objSessionManager.setStringDetail(constant.KEY_PASSWORD, edtPassword.getText().toString().trim());
											objSessionManager.setStringDetail(constant.KEY_SECURETOKEN, response.body().getSecuretoken());

											stopLocationUpdates();

											Intent intent;

											// Each stateCode opens its own activity, most with the
											// SignupBean as an extra, and calls finish() so Back
											// does not return here; a code not listed leaves the
											// user on this screen with the session already saved.
											if (objSignupBean.stateCode.equals("1111")) {
												objSessionManager.setStringDetail(constant.KEY_MOBILE, response.body().mobile);
												objSessionManager.setStringDetail(constant.KEY_PHONE_CODE, response.body().getPhoneCode());
												Log.e("mobile", response.body().mobile);

												intent = new Intent(LoginActivity.this, NumberVerificationActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra(constant.KEY_SIGNUP_BEAN, objSignupBean);
												startActivity(intent);
												overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
												finish();

											} else if (objSignupBean.stateCode.equals("1113")) {
												intent = new Intent(LoginActivity.this, Registration3Activity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra(constant.KEY_SIGNUP_BEAN, objSignupBean);
												startActivity(intent);
												overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
												finish();

											} else if (objSignupBean.stateCode.equals("1114")) {
												intent = new Intent(LoginActivity.this, SsnActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
												finish();

											} else if (objSignupBean.stateCode.equals("1115")) {
												intent = new Intent(LoginActivity.this, AddCard.class);
												intent.putExtra(constant.INTENT_EXTRA, LoginActivity.class.getSimpleName());
												intent.putExtra(constant.KEY_SIGNUP_BEAN, objSignupBean);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();

											} else if (objSignupBean.stateCode.equals("1009")) {
												intent = new Intent(LoginActivity.this, Registration2Activity.class);
												intent.putExtra(constant.KEY_CALLING_ACTIVITY, LoginActivity.class.getSimpleName());
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra(constant.KEY_SIGNUP_BEAN, objSignupBean);
												startActivity(intent);
												overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
												finish();

											} else if (objSignupBean.stateCode.equals("0")) {
												// The one-time video plays only if the build enables
												// it and the session flag is unset; the flag and
												// login state are written on completion, so an
												// interrupted video plays again at the next login.
												if (getResources().getBoolean(R.bool.is_to_show_video_after_first_login) && !objSessionManager.getBooleanDetail("is_video_shown_after_first_login")) {
													rlVideo.setVisibility(View.VISIBLE);

													vvInfo.setVideoURI(Uri.parse(String.format(Locale.ENGLISH, "%s%s/%s",
															"android.resource://", getPackageName(),
															getResources().getIdentifier("info", "raw", getPackageName()))));

													vvInfo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(MediaPlayer mp) {
															objSessionManager.setBooleanDetail("is_video_shown_after_first_login", true);
															objSessionManager.setIntDetail(constant.KEY_LOGIN, 1);
															Intent intent = new Intent(LoginActivity.this, CheckAppStatusActivity.class);
															startActivity(intent);
															overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
														}
													});

													vvInfo.start();
												} else {
													objSessionManager.setIntDetail(constant.KEY_LOGIN, 1);
													intent = new Intent(LoginActivity.this, CheckAppStatusActivity.class);
													startActivity(intent);
													overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
												}
											}
										} else if (objSignupBean.responseStatus.equals("1111")) {
											objSessionManager.setStringDetail(constant.KEY_MOBILE, response.body().mobile);
											objSessionManager.setStringDetail(constant.KEY_PHONE_CODE, response.body().getPhoneCode());
											Log.e("mobile", response.body().mobile);

											Intent intent = new Intent(LoginActivity.this, NumberVerificationActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra(constant.KEY_SIGNUP_BEAN, objSignupBean);
											startActivity(intent);
											overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
											finish();

										} else if (objSignupBean.responseStatus.equals("3") || objSignupBean.responseStatus.equals("4")) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
											objUtils.setAlertMessage(objSignupBean.message, LoginActivity.this);

										} else if(objSignupBean.responseStatus.equals("12")){
											objUtils.showOk(objSignupBean.message);
											objSessionManager.setStringDetail(constant.KEY_ORGANIZATION,"");
										}else if (!objSignupBean.responseStatus.equals("0")) {
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
											}
											objUtils.showOk(objSignupBean.message,
													LoginActivity.this);
										} else {
											// Status "0" shows the server message for a password
											// login, but for a Facebook login opens registration
											// prefilled with the Facebook profile.
											if (!isSociallogin) {
												objUtils.showOk(response.body().getMessage());
											} else {
												Intent mIntent = new Intent(LoginActivity.this, Registration1Activity.class);
												mIntent.putExtra(constant.KEY_FB_ID, facebookId);
												mIntent.putExtra(constant.KEY_FB_FIRSTNAME, fbfirstName);
												mIntent.putExtra(constant.KEY_FB_LASTTNAME, fblastName);
												mIntent.putExtra(constant.KEY_FB_FBEMAIL, fbemail);
												mIntent.putExtra(constant.KEY_FB_FBANAME, fbname);
												mIntent.putExtra(constant.KEY_IS_FB, true);
												startActivity(mIntent);

												objUtils.hideSoftKeyboard(LoginActivity.this);
												overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
											}
										}
									}
								} else if(response.code()==401)
								{
									// HTTP 401 clears the logged-in flag and shows the HTTP status
									// message.
									objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
									objUtils.setAlertMessage(response.message(), LoginActivity.this);
								}

							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Call<SignupBean> call, Throwable t)
						{
							// When objUtils.checkCause accepts the error, the whole method runs
							// again with the same arguments, push registration included.
							if(objUtils.checkCause(t))
							{
								CallLoginAPI(isTocallLogin, countryId, isSociallogin);
							}
						}
					});
				}
			});
		} else {
			objUtils.networkNotAvailableDialog(this);
		}
	}

	/**
	 * Total size of the system and external storage in Gb
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private String getDeviceSize() {
		// Adds the total size of the system partition and external storage in MiB, then divides by
		// 1024. For example, 4096 MiB plus 28000 MiB gives 32096, and 32096 / 1024 gives "31 Gb "
		// with a trailing space.
		String deviceSize = "";

		StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		StatFs external = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long sizeRoot, sizeSec, size;
		// API 18 and up has long getters. Older releases cast the int block count and size to long
		// before multiplying, so large partitions do not overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			sizeRoot = stat.getBlockCountLong() * stat.getBlockSizeLong();
			sizeRoot = sizeRoot / (1024 * 1024);
			sizeSec = external.getBlockCountLong() * external.getBlockSizeLong();
			sizeSec = sizeSec / (1024 * 1024);

			deviceSize = (sizeRoot + sizeSec) / 1024 + " Gb ";
		} else {
			sizeRoot = (long) stat.getBlockCount() * (long) stat.getBlockSize();
			sizeRoot = sizeRoot / (1024 * 1024);
			sizeSec = (long) external.getBlockCount() * (long) external.getBlockSize();
			sizeSec = sizeSec / (1024 * 1024);

			deviceSize = (sizeRoot + sizeSec) / 1024 + " Gb ";

		}

		return deviceSize;
	}

	/**
	 * Method to get key hash
	 */
	private void getKeyHash() {
		// Logs the package name and, for each signing certificate, the Base64 of its SHA-1 digest;
		// flag 0 is Base64.DEFAULT, which ends the output with a newline. onCreate calls this on
		// every launch.
		try {
			String pkgName = getApplicationContext().getPackageName();
			PackageInfo info = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

			Log.e("Package Name=", getApplicationContext().getPackageName());

			for (Signature signature : info.signatures) {
				MessageDigest sha = MessageDigest.getInstance("SHA");
				sha.update(signature.toByteArray());
				Log.e("Key Hash=", ">>>" + new String(Base64.encode(sha.digest(), 0)));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}

	/**
	 * Returns false when getPackageInfo throws for the package name, and true otherwise.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager applicationInstatllTester;
		applicationInstatllTester = getPackageManager();
		boolean installed = true;
		try {

			applicationInstatllTester.getPackageInfo(packageName, 1);

		} catch (Exception e) {
			installed = false;
		}

		return installed;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId())
		{
		case R.id.tvLogin:
			// The login button validates first, then follows the same organization-key choice as
			// the Facebook path, calling getAddress with isSociallogin false.
			if (isValidData(false))
			{
				if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
					objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, getResources().getString(R.string.organization_key));
					getAddress(true, new LatLng(lat, lng), false);
				} else
				{
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					dialog.setContentView(R.layout.dialog_organization_key);
					final EditText edtOrganizationKey = (EditText) dialog.findViewById(R.id.edtOrganizationKey);
					edtOrganizationKey.setFocusable(true);

					MyTextView tvOkay = (MyTextView) dialog.findViewById(R.id.tvOkay);

					tvOkay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (edtOrganizationKey.getText().toString().trim() != null && edtOrganizationKey.getText().toString().trim().length() > 0) {
								objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, edtOrganizationKey.getText().toString().trim().toUpperCase());
								dialog.dismiss();
								getAddress(true, new LatLng(lat, lng), false);
							} else {
								edtOrganizationKey.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_organization_key_is_required)));
							}
						}
					});
					dialog.show();
				}
			}
			break;

		case R.id.tvRegister:
			// Opens registration with empty Facebook extras and KEY_IS_FB false, unlike the
			// prefilled social case in CallLoginAPI.
			intent = new Intent(this, Registration1Activity.class);
			intent.putExtra(constant.KEY_FB_ID, "");
			intent.putExtra(constant.KEY_FB_FIRSTNAME, "");
			intent.putExtra(constant.KEY_FB_LASTTNAME, "");
			intent.putExtra(constant.KEY_FB_FBEMAIL, "");
			intent.putExtra(constant.KEY_FB_FBANAME, "");
			intent.putExtra(constant.KEY_IS_FB, false);
			startActivity(intent);

			objUtils.hideSoftKeyboard(LoginActivity.this);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			break;

		case R.id.tvForgotPassword:
			intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);

			objUtils.hideSoftKeyboard(LoginActivity.this);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
			break;

		case R.id.tvRiderApp:
			// With a rider package name configured, the app is launched if installed. Otherwise
			// its store page opens through a market URI, falling back to the web store URL when
			// nothing handles market links.
			if (getResources().getString(R.string.rider_package_name) != null && getResources().getString(R.string.rider_package_name).length() > 0) {
				String appPackageName = getResources().getString(R.string.rider_package_name);

				if (isAppInstalled(appPackageName)) {
					PackageManager pm = getPackageManager();
					Intent xiaomiMap = pm.getLaunchIntentForPackage(appPackageName);
					startActivity(xiaomiMap);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			}

			break;

		case R.id.edtCountryCode:
			getCountryList();
			break;

		case R.id.ivPassword:
			// The image tag records the current state. With the "show" tag the text becomes plain
			// and the icon switches to "hide"; with the "hide" tag masking returns. The cursor is
			// moved back to the end after each change, and an unknown tag leaves everything as it
			// is.
			if (ivPassword.getTag().equals(getString(R.string.tag_show_password)))
			{
				edtPassword.setTransformationMethod(null);
				edtPassword.setSelection(edtPassword.getText().length());

				ivPassword.setImageDrawable(getResources().getDrawable(R.drawable.hide_password));
				ivPassword.setTag(getString(R.string.tag_hide_password));
			} else if (ivPassword.getTag().equals(getString(R.string.tag_hide_password)))
			{
				ivPassword.setImageDrawable(getResources().getDrawable(R.drawable.show_password));
				edtPassword.setTransformationMethod(new PasswordTransformationMethod());
				edtPassword.setSelection(edtPassword.getText().length());
				ivPassword.setTag(getString(R.string.tag_show_password));

			} else
			{
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a searchable dialog to pick the country calling code
	 */
	private void getCountryList() {
		// Builds a new searchable dialog each time, reading the country rows from the local
		// database and closing it once the cursor has been turned into a list.
		mDialog=new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_country);

		Databasehelper dbh = new Databasehelper(this);
		dbh.openDataBase();
		Cursor c = dbh.getCountryList();
		ArrayList<CountryListPojo> mArrPojo = objUtils.getCountryList(c);

		dbh.close();

		ListView listView = (ListView) mDialog.findViewById(R.id.listview);
		final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) mDialog.findViewById(R.id.editSearchContact);
		// The keyboard is forced visible only if the search box actually took focus.
		if (mAutoCompleteTextView.requestFocus()) {
			mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		final CountryListAdapter mAdapter=new CountryListAdapter(this, R.layout.row_country, mArrPojo);

		ImageView imgSearch=(ImageView) mDialog.findViewById(R.id.imgSearch);

		listView.setAdapter(mAdapter);

		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the adapter filter with the whole current text.
				mAdapter.getFilter().filter(s.toString());
			}
		});

		mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int paramInt, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (paramInt) {
					// Enter only hides the keyboard and is consumed, so it does not reach the text
					// field.
					case KeyEvent.KEYCODE_ENTER:
						objUtils.hideSoftKeyboard(LoginActivity.this);
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged with "", which makes the filter restore
				// the full list.
				mAutoCompleteTextView.setText("");
			}
		});

		mDialog.show();
	}

	/**
	 * Custom Adapter for CountryList
	 */
	public class CountryListAdapter extends ArrayAdapter<CountryListPojo>implements Filterable {
		private int layoutResourceId;
		private ModelFilter filter;
		private ViewHolder holder = null;
		Activity mActivity;

		/**
		 * Copies the rows into the activity's mLists and filteredListArray. getCount and getView
		 * read filteredListArray, not the list inside ArrayAdapter.
		 */
		public CountryListAdapter(Activity mActivity, int resource,
				ArrayList<CountryListPojo> objects) {
			super(mActivity, resource, objects);
			this.mActivity = mActivity;
			layoutResourceId = resource;
			mLists = new ArrayList<>();
			mLists.addAll(objects);
			filteredListArray = new ArrayList<>();
			filteredListArray.addAll(mLists);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return filteredListArray.size();
		}

		@Override
		public android.widget.Filter getFilter() {
			// One ModelFilter is created lazily and reused for every query.
			if (filter == null)
				filter = new ModelFilter();
			return filter;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in their tag; the holder field is
			// reassigned on every call, so it only means the row currently being bound.
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(mActivity).inflate(layoutResourceId, null);
				holder = new ViewHolder();
				holder.textCountryName = (MyTextView) row.findViewById(R.id.textName);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Rows read like "Name (calling)", using the filtered position, so a tap always
			// matches the row shown.
			String strName = filteredListArray.get(position).getCountry_name()
					+ " ("
					+ filteredListArray.get(position).getCountry_calling()
					+ ")";

			holder.textCountryName.setText(strName);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A tap clears any earlier error on the code field, writes "+" plus the
					// entry's country code and closes the dialog.
					edtCountryCode.setError(null);
					String strNumber = "+"
							+ filteredListArray.get(position).getCountry_code();
					edtCountryCode.setText(strNumber);
					mDialog.dismiss();
				}
			});

			return row;
		}

		/**
		 * Filters the country list by name or code according to the search text
		 */
		private class ModelFilter extends android.widget.Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The query is lower-cased in the default locale and trimmed, then matched as a
				// substring of each country name or code, so "ind" keeps every name containing
				// "ind".
				String filterString = constraint.toString().toLowerCase(Locale.getDefault()).toString().trim();

				FilterResults results = new FilterResults();

				if (filterString != null && filterString.toString().length() > 0) {
					ArrayList<CountryListPojo> filterList = new ArrayList<>();

					for (int i = 0; i < mLists.size(); i++) {
						CountryListPojo contact = mLists.get(i);

						if (contact.getCountry_name().toLowerCase(Locale.getDefault())
								.contains(filterString)
								|| contact.getCountry_code()
								.toLowerCase(Locale.getDefault())
								.contains(filterString)) {
							filterList.add(contact);
						}
					}

					results.count = filterList.size();
					results.values = filterList;
				} else {
					// An empty query returns the full mLists, so publishResults then shows every
					// country again.
					synchronized (this) {
						results.values = mLists;
						results.count = mLists.size();
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the main thread: it replaces filteredListArray and refills
				// ArrayAdapter's own list with the matches. With zero matches the adapter is
				// invalidated and getCount returns 0.
				filteredListArray = (List<CountryListPojo>) results.values;
				clear();
				if (results.count > 0) {
					LogUtil.e("Size : " + filteredListArray.size());
					for (int i = 0; i < filteredListArray.size(); i++) {
						CountryListPojo contact = filteredListArray.get(i);
						add(contact);
					}
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		public class ViewHolder
		{
			MyTextView textCountryName;
		}
	}

	/**
	 * ViewHolder for a language row
	 */
	private class ViewHolder {
		private TextView tvLanguage;
		private CheckBox cbDefaultLanguage;

		public ViewHolder(View convertView) {
			tvLanguage = (TextView) convertView.findViewById(R.id.tvLanguage);
			cbDefaultLanguage = (CheckBox) convertView.findViewById(R.id.cbDefaultLanguage);
		}
	}

	/**
	 * Adapter class for listing available language
	 */
	private class LanguageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per language name; getItem and getItemId return placeholders, and clicks are
			// handled by the list's item listener by position.
			return languageArray.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.row_language, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tvLanguage.setText(languageArray[position]);

			// The checkbox is visible only on the row whose code equals the stored default
			// language, read again for each row.
			if (languageCodeArray[position].equals(objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE))) {
				holder.cbDefaultLanguage.setVisibility(View.VISIBLE);
			} else {
				holder.cbDefaultLanguage.setVisibility(View.GONE);
			}
			return view;
		}
	}

	@Override
	public void onClick(DrawableClickListener.DrawablePosition target) {
		switch (target) {

		case RIGHT:
		{
			// A tap on the password's right drawable opens forgot password only while the field
			// shows no error; with an error it refocuses the field and opens the keyboard.
			if(edtPassword.getError()==null)
			{
				Intent intent = new Intent(this, ForgotPasswordActivity.class);
				startActivity(intent);

				objUtils.hideSoftKeyboard(LoginActivity.this);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
				break;
			} else
			{
				edtPassword.requestFocus();
				objUtils.showKeyBord(edtPassword);
			}
		}
		break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edtEmailAddress:
			// Checks only run when a non-empty field loses focus, so leaving a blank field shows
			// nothing until isValidData runs.
			if (edtEmailAddress.getText().toString().trim().length() > 0 && !hasFocus) {
				if (!objUtils.isValidEmail(edtEmailAddress)) {
					edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));
				}
			}
			break;

		case R.id.edtMobileNumber:
			// Uses the same 7-character minimum as isValidData.
			if (edtMobileNumber.getText().toString().trim().length() > 0 && !hasFocus) {
				if (edtMobileNumber.getText().toString().trim().length() < 7) {
					edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
				}
			}
			break;

		case R.id.edtPassword:
			if (edtPassword.getText().toString().trim().length() > 0 && !hasFocus) {
				if (!(edtPassword.getText().toString().trim().length() > 0)) {
					edtPassword.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_password)));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the Facebook CallbackManager; without this the login button's
		// callback never fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the layout contains the Facebook
		// LoginButton. Controls are set up before location updates start, since onLocationChanged
		// only writes lat/lng.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_login);

		getKeyHash();
		initControl();
		setLocationEventListner(this);
		startLocationProcess();
	}

	/**
	 * These connection callbacks are left empty; only onLocationChanged is used here.
	 */
	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Keeps the latest position; getAddress and CallLoginAPI read it only when a login starts.
		lat = location.getLatitude();
		lng = location.getLongitude();
		LogUtil.e("lat lngLat :- " + lat + "Lng :-" + lng);
	}

	@Override
	public void onResume() {
		// defaultLanguage was captured in initControl; if the stored language has changed since,
		// the activity is recreated so attachBaseContext applies the new locale.
		if (defaultLanguage != null && !defaultLanguage.equals(objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE))) {
			recreate();
		}

		super.onResume();
	}
}
