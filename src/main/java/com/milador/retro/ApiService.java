/*
 * Declares the driver app's server calls as a Retrofit interface. Each method returns a Call that
 * does nothing until it is executed or enqueued. The given map is sent as url-encoded form fields
 * to a path resolved against the base URL set in RetroController, and the JSON reply is read by
 * Gson into the declared bean. Retrofit rejects a null map, or a null key or value, when it builds
 * the body. postToUrl takes a full URL at call time, and getDirectionsPath names an absolute Maps
 * address, so neither uses the base URL. Token, device and user headers are not declared here; the
 * shared interceptor adds them by path.
 */
package com.milador.retro;

import com.milador.bean.AppStatusBean;
import com.milador.bean.BankDetailBean;
import com.milador.bean.BankDetailFieldBean;
import com.milador.bean.CancelReasonBean;
import com.milador.bean.CarBean;
import com.milador.bean.CardDetailBean;
import com.milador.bean.CheckUpgradeBean;
import com.milador.bean.ContactBean;
import com.milador.bean.DocumentsBean;
import com.milador.bean.DriverDetailBean;
import com.milador.bean.EditProfileCustomBean;
import com.milador.bean.IncentiveBean;
import com.milador.bean.InvitecodeBean;
import com.milador.bean.LangaugeSet;
import com.milador.bean.MyDestinationBean;
import com.milador.bean.NotificationBean;
import com.milador.bean.OnlineHoursBean;
import com.milador.bean.PathBean;
import com.milador.bean.RejectReasonBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.RevenueBean;
import com.milador.bean.ReviewBean;
import com.milador.bean.ScheduleTripBean;
import com.milador.bean.SignupBean;
import com.milador.bean.StateBean;
import com.milador.bean.StaticPageBean;
import com.milador.bean.TollBean;
import com.milador.bean.TollData;
import com.milador.bean.TripHistoryBean;
import com.milador.bean.ViewProfileBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    // User login
    @FormUrlEncoded
    @POST("login")
    Call<SignupBean> login(@FieldMap Map<String, String> params);

    /**
     * The path contains none of the interceptor's excluded substrings, so it carries the VERSION
     * header, deviceid, and the token and userid headers when they are stored. addEmergencyContact
     * and getEmergencyContacts below share this behaviour.
     */
    @FormUrlEncoded
    @POST("deleteemergencycontact")
    Call<ResponseBean> deleteEmergencyContact(@FieldMap Map<String, String> params);

    /**
     * checkRangeStatus posts to the same rangecheck path but reads the reply as SignupBean. Gson
     * ignores reply fields the target bean lacks, so the choice of method decides which fields the
     * caller can see.
     */
    @FormUrlEncoded
    @POST("rangecheck")
    Call<ResponseBean> checkRange(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("staticPages")
    Call<StaticPageBean> getStaticPages(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SignupBean> postToUrl(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> params);

    /**
     * Reads its reply into BankDetailFieldBean, the same bean that getStaticPagesFields uses.
     */
    @FormUrlEncoded
    @POST("getbankdetailsfield")
    Call<BankDetailFieldBean> getBankDetailsFields(@FieldMap Map<String, String> params);

    /**
     * The reject and cancel reason lists come from separate paths with separate beans, so each
     * list is fetched on its own.
     */
    @FormUrlEncoded
    @POST("getrejectreasonfield")
    Call<RejectReasonBean> getRejectReasonFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getcancelreasonfield")
    Call<CancelReasonBean> getCancelReasonFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getdocumentsfield")
    Call<DocumentsBean> getDocumentsFields(@FieldMap Map<String, String> params);

    /**
     * The reply is read with BankDetailFieldBean rather than StaticPageBean, so only the fields
     * that bean declares are filled.
     */
    @FormUrlEncoded
    @POST("staticpagesfield")
    Call<BankDetailFieldBean> getStaticPagesFields(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("add_ssn_number")
    Call<SignupBean> addSsnNumber(@FieldMap Map<String, String> params);

    /**
     * getReferralDetails and getCallMaskNumber both read into InvitecodeBean, so both replies are
     * limited to that bean's fields.
     */
    @FormUrlEncoded
    @POST("GetReferralDetails")
    Call<InvitecodeBean> getReferralDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("set_carpool_data")
    Call<SignupBean>  setCarpoolData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Languageset")
    Call<LangaugeSet>  setLanguage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Getcallmasknumber")
    Call<InvitecodeBean>  getCallMaskNumber(@FieldMap Map<String, String> params);

    /**
     * Uses MyDestinationBean, the same bean as getMyDestinationsList. saveMyDestinations reads
     * only a ResponseBean.
     */
    @FormUrlEncoded
    @POST("ActivateMydestination")
    Call<MyDestinationBean>  activateMyDestination(@FieldMap Map<String, String> params);


    /**
     * createRequest, setCarpoolData and cancelCarpool all read into SignupBean, like login.
     */
    @FormUrlEncoded
    @POST("createrequest")
    Call<SignupBean>  createRequest(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Cancelcarpool")
    Call<SignupBean>  cancelCarpool(@FieldMap Map<String, String> params);

    /**
     * Sent with the usual token, deviceid and userid headers, because checkupgrade matches no
     * excluded substring.
     */
    @FormUrlEncoded
    @POST("checkupgrade")
    Call<CheckUpgradeBean>  checkUpgrade(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Getscheduledpreferreddata")
    Call<ScheduleTripBean>  getScheduledPreferredData(@FieldMap Map<String, String> params);

    /**
     * The reply is a plain ResponseBean, not the StateBean that acceptRequest and rejectRequest
     * return.
     */
    @FormUrlEncoded
    @POST("bookingrequestdriver")
    Call<ResponseBean> bookingRequestDriver(@FieldMap Map<String, String> getParams);


    @FormUrlEncoded
    @POST("Scheduledstatus")
    Call<ScheduleTripBean> getScheduledStatus(@FieldMap Map<String, String> getParams);


    /**
     * The parameter is typed HashMap rather than Map, so callers must pass a HashMap. This also
     * applies to deleteCardPayULatam, callbackPayPal and addCardPayULatam.
     */
    @FormUrlEncoded
    @POST("Get_card_list_payulatam")
    Call<CardDetailBean> getCardListPayULatam(@FieldMap HashMap<String, String> params);

    /**
     * Reads AppStatusBean, a different bean from the StateBean that the trip-step calls return.
     */
    @FormUrlEncoded
    @POST("getscreenstate")
    Call<AppStatusBean> getScreenState(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("delete_card_payulatam")
    Call<ResponseBean> deleteCardPayULatam(@FieldMap HashMap<String, String> params);

    /**
     * RetroController's interceptor matches the path names login, usersignup, checkemail and
     * checkverifycode by substring. Sendsms keeps the driver's headers: a number change names the
     * driver by them.
     */
    @FormUrlEncoded
    @POST("Sendsms")
    Call<ResponseBean> sendSms(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("callbackpaypalhere")
    Call<ResponseBean> callbackPayPal(@FieldMap HashMap<String, String> map);

    /**
     * The path contains checkemail, so the interceptor adds only the VERSION header: no token,
     * deviceid or userid.
     */
    @FormUrlEncoded
    @POST("checkemail")
    Call<ResponseBean> checkEmail(@FieldMap Map<String, String> params);

    // User signup
    @FormUrlEncoded
    @POST("usersignup")
    Call<SignupBean> signUpUser(@FieldMap Map<String, String> params);

    /**
     * Document images travel as string values in a url-encoded body, not as multipart parts. The
     * map must therefore already hold them in text form.
     */
    @FormUrlEncoded
    @POST("ImageDocument")
    Call<SignupBean> uploadImageDocument(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("CarDocument")
    Call<SignupBean> uploadCarDocument(@FieldMap Map<String, String> params);

    /**
     * checkverifycode is excluded only from the deviceid and userid headers. A stored token is
     * still sent here, unlike for login, usersignup and checkemail.
     */
    @FormUrlEncoded
    @POST("checkverifycode")
    Call<SignupBean> checkVerifyCode(@FieldMap Map<String, String> params);

    // rejectRequest
    @FormUrlEncoded
    @POST("rejectrequest")
    Call<StateBean> rejectRequest(@FieldMap Map<String, String> params);

    // getCarList
    @FormUrlEncoded
    @POST("getcarlist")
    Call<CarBean> getCarList(@FieldMap Map<String, String> params);

    /**
     * Returns CarBean, like getCarList, so the reply can carry the updated car data.
     */
    @FormUrlEncoded
    @POST("setcartodriver")
    Call<CarBean> setCarToDriver(@FieldMap Map<String, String> params);

    // getAcceptRequest
    @FormUrlEncoded
    @POST("acceptrequest")
    Call<StateBean> acceptRequest(@FieldMap Map<String, String> params);

    /**
     * getDriverDetail, goOffline and getDriverLatLong all read into DriverDetailBean.
     */
    @FormUrlEncoded
    @POST("getdriverdetail")
    Call<DriverDetailBean> getDriverDetail(@FieldMap Map<String, String> params);

    // getgooffline
    @FormUrlEncoded
    @POST("gooffline")
    Call<DriverDetailBean> goOffline(@FieldMap Map<String, String> params);

    // getArrivingScreenState
    @FormUrlEncoded
    @POST("arrivingscreen")
    Call<StateBean> arrivingScreen(@FieldMap Map<String, String> params);

    // Same endpoint as arrivingScreen
    @FormUrlEncoded
    @POST("arrivingscreen")
    Call<StateBean> arrivingScreenState(@FieldMap Map<String, String> params);

    /**
     * Trip steps from arrival to finish all read StateBean, so callers can handle every state
     * reply the same way.
     */
    @FormUrlEncoded
    @POST("RideShareData")
    Call<StateBean> rideShareData(@FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("endtrip")
    Call<StateBean> endTrip(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Finishcarpool")
    Call<StateBean> finishCarpool(@FieldMap Map<String, String> params);

    /**
     * getTollData posts to the same Gettolllist path but reads into TollData, so one reply can be
     * read into either bean.
     */
    @FormUrlEncoded
    @POST("Gettolllist")
    Call<TollBean> getTollList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Gettolllist")
    Call<TollData> getTollData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("rangecheck")
    Call<SignupBean> checkRangeStatus(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("starttrip")
    Call<StateBean> startTrip(@FieldMap Map<String, String> getParams);

    /**
     * Posts to apppasscode and reads the shared StateBean like the trip steps.
     */
    @FormUrlEncoded
    @POST("apppasscode")
    Call<StateBean> setAppPasscode(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("arrived")
    Call<StateBean> arrived(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("reasonrequest")
    Call<StateBean> reasonRequest(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("Holdtimenotify")
    Call<StateBean> holdTimeNotify(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("notifyTripIssue")
    Call<StateBean> notifyTripIssue(@FieldMap Map<String, String> getParams);

    /**
     * forgotpassword is not excluded, so deviceid is always sent. A token or userid goes along
     * only if one is still stored from an earlier session.
     */
    @FormUrlEncoded
    @POST("forgotpassword")
    Call<SignupBean> forgotPassword(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("changepassword")
    Call<SignupBean> changePassword(@FieldMap Map<String, String> getParams);

    /**
     * Reads into SignupBean, like forgotPassword and changePassword.
     */
    @FormUrlEncoded
    @POST("contactus")
    Call<SignupBean> contactUs(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("viewprofile")
    Call<ViewProfileBean> viewProfile(@FieldMap Map<String, String> params);

    /**
     * Shares DriverDetailBean with getDriverDetail, so a location reply fills the same fields.
     */
    @FormUrlEncoded
    @POST("driverlatlong")
    Call<DriverDetailBean> getDriverLatLong(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("history")
    Call<TripHistoryBean> getTripHistory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDriverReview")
    Call<ReviewBean> getDriverReview(@FieldMap Map<String, String> params);

    /**
     * Deletion reads into SignupBean, while getNotifications reads the list into NotificationBean.
     */
    @FormUrlEncoded
    @POST("deletenotification")
    Call<SignupBean> deleteNotification(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("notification")
    Call<NotificationBean> getNotifications(@FieldMap Map<String, String> params);

    /**
     * "logout" does not contain "login", so logout still carries the token, deviceid and userid
     * headers.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<ResponseBean> logout(@FieldMap Map<String, String> getParams);

    /**
     * Listing reads into BankDetailBean, while saveBankDetail returns only a ResponseBean.
     */
    @FormUrlEncoded
    @POST("listingbankdetail")
    Call<BankDetailBean> listBankDetail(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("bankdetail")
    Call<ResponseBean> saveBankDetail(@FieldMap Map<String, String> getParams);

    /**
     * Returns ViewProfileBean, the same bean as viewProfile, so an edit reply can refresh the
     * shown profile.
     */
    @FormUrlEncoded
    @POST("editprofile")
    Call<ViewProfileBean> editProfile(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("deleteImages")
    Call<ResponseBean> deleteImages(@FieldMap Map<String, String> getParams);

    /**
     * addImages reads into EditProfileCustomBean, while deleteImages returns only a ResponseBean.
     */
    @FormUrlEncoded
    @POST("addImages")
    Call<EditProfileCustomBean> addImages(@FieldMap Map<String, String> getParams);

    /**
     * Revenue, incentive and online hours each come from their own path and bean.
     */
    @FormUrlEncoded
    @POST("getdriverrevenue")
    Call<RevenueBean> getDriverRevenue(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("getdriverincentive")
    Call<IncentiveBean> getDriverIncentive(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("getdriveronlinehrs")
    Call<OnlineHoursBean> getDriverOnlineHours(@FieldMap Map<String, String> getParams);

    /**
     * Reads into StateBean, so a destination change is handled like the other trip-state replies.
     */
    @FormUrlEncoded
    @POST("changedestination")
    Call<StateBean> changeDestination(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("addemergencycontact")
    Call<ResponseBean> addEmergencyContact(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("getemergencycontact")
    Call<ContactBean> getEmergencyContacts(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("sendemergencysms")
    Call<SignupBean> sendEmergencySms(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("mydestinationslist")
    Call<MyDestinationBean> getMyDestinationsList(@FieldMap Map<String, String> getParams);

    @FormUrlEncoded
    @POST("mydestinations")
    Call<ResponseBean> saveMyDestinations(@FieldMap Map<String, String> getParams);

    // fetchPath
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    Call<PathBean> getDirectionsPath(@Query("origin") String origin, @Query("destination") String destination, @Query("key") String key, @Query("mode") String mode);

    /**
     * Takes a HashMap, like the other card calls.
     */
    @FormUrlEncoded
    @POST("addcardpayulatam")
    Call<ResponseBean> addCardPayULatam(@FieldMap HashMap<String, String> params);

}
