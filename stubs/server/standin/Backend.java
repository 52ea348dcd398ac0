package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Stand-in for the driver app's backend API: the form-POST endpoints of retro/ApiService, answered
 * from in-memory accounts and trips. Every answer is computed from what the app (or a control call
 * standing for a rider or an admin) sent before; the JSON names are those of the com.milador.bean
 * class each endpoint is parsed into. Drivers are found by the "securetoken" header the app sends.
 */
public final class Backend {

    static final Gson GSON = new Gson();

    /** Request states: the app's Constant.STATUS_* values, plus SENT for a request not yet answered. */
    public static final String SENT = "400", ACCEPTED = "402", TIMED_OUT = "404", REJECTED = "405",
            ARRIVED = "500", STARTED = "501", ENDED = "502", DRIVER_CANCELLED = "503", RIDER_CANCELLED = "505";

    /** Registration steps, as the login and verification answers' statecode. */
    public static final int STEP_VERIFY = 1111, STEP_DOCUMENTS = 1009, STEP_CARD = 1115, STEP_CAR = 1113,
            STEP_SSN = 1114, STEP_DONE = 0;

    // Settings a run or a test may change.
    public String currency = "$", countryCode = "US", countryName = "United States", distanceUnit = "km";
    /** Image the status check shows as a banner before routing; empty for none. */
    public String bannerUrl = "";
    /** The organisation's clock: "0" 12-hour, "1" 24-hour (the answers' time_format). */
    public String timeFormat = "0";
    public int requestTimeoutSeconds = 60, destinationActivationsPerDay = 2;
    public double serviceRangeKm = 150, commission = 0.2, incentivePerTrip = 1.5;
    public boolean cardRequired = false, passcodeRequired = true, nearbyValidation = false, feedbackReasonRequired = false;
    /** "1" when the organisation offers carpools (the app then shows the carpool entry). */
    public String carShareType = "0";

    // Server configuration: documents, car types with their rates, tolls, reasons, pages.
    static final String[][] DOCUMENTS = { // key, label, show expiry, mandatory (1 yes, 2 no), max images
            {"driving_licence", "Driving licence", "1", "1", "2"},
            {"vehicle_insurance", "Vehicle insurance", "1", "1", "1"},
            {"identity_proof", "Identity proof", "2", "2", "2"}};
    /**
     * Fares come only from these two fixed rows. CarDocument gives a new car the first row's id,
     * so fares use the Sedan rates unless car_type_id is changed later (editprofile copies any
     * field the car already has). carType also falls back to the first row for an unknown car or
     * type.
     */
    static final String[][] CAR_TYPES = { // id, name, base, per distance unit, per minute, per hold minute, minimum
            {"1", "Sedan", "2.50", "1.10", "0.25", "0.20", "6.00"},
            {"2", "SUV", "3.50", "1.60", "0.35", "0.30", "9.00"}};
    static final String[][] TOLLS = {{"1", "Harbour bridge", "3.50"}, {"2", "City tunnel", "2.75"}, {"3", "Ring road", "1.80"}};
    static final String[][] TRIP_PARAMS = {{"pets_allowed", "Pets allowed"}, {"wheelchair_access", "Wheelchair access"}};
    static final String[] REJECT_REASONS = {"Pickup too far away", "Vehicle issue", "Ending my shift"};
    static final String[] CANCEL_REASONS = {"Rider did not show up", "Rider asked to cancel", "Vehicle issue"};
    static final String[] FEEDBACK_REASONS = {"Late at pickup", "Rude behaviour", "Left a mess"};
    static final String[][] BANK_FIELDS = {{"account_holder_name", "Account holder name", "1"},
            {"account_number", "Account number", "1"}, {"bank_name", "Bank name", "1"},
            {"bank_address", "Bank address", "0"}, {"routing_number", "Routing number", "1"},
            {"swift_bic_code", "SWIFT/BIC code", "0"}};
    static final String[][] PAGES = {{"terms_condition", "Terms and conditions"}, {"privacy_policy", "Privacy policy"},
            {"about_us", "About us"}};
    static final String SUPPORT_NUMBER = "+15550100", SUPPORT_SITE = "https://support.rideservice.example";

    public static final class Driver {
        public String id, name = "", email = "", mobile = "", phoneCode = "", password, organization = "", token,
                deviceId, pushToken, verificationCode, gender = "", workingDays = "", referralCode, referredBy,
                ssn, language = "en", profilePic = "", address = "", city = "", countryCode = "", facebookId,
                carId, status = "2", activeDestination = "", carpoolId, carpoolRequestId, lastRoute;
        public int step = STEP_VERIFY;
        public double lat, lon, credit;
        public final Map<String, String> documents = new LinkedHashMap<>(), bank = new LinkedHashMap<>(),
                tripParams = new LinkedHashMap<>();
        public final List<Map<String, String>> cars = new ArrayList<>(), cards = new ArrayList<>(),
                contacts = new ArrayList<>(), destinations = new ArrayList<>(), images = new ArrayList<>(),
                notifications = new ArrayList<>(), reviews = new ArrayList<>(), issues = new ArrayList<>();
        public final List<long[]> onlinePeriods = new ArrayList<>();
        public final List<Long> activations = new ArrayList<>();
    }

    public static final class Trip {
        public String id, driverId, riderId, riderName, riderMobile, carId, passcode, requestType = "0",
                paymentType = "1", status = SENT, pickAddress, dropAddress, reason, comment, transactionId,
                feedbackReason, feedbackText, carpoolRequestId;
        public double pickLat, pickLon, dropLat, dropLon, riderScore = 4.8, km, minutes, holdSeconds, fare, cutOff,
                tollCharge, baseFare, distanceCharge, timeCharge, holdCharge, driverRating;
        public long created = System.currentTimeMillis(), pickupAt, accepted, arrived, started, ended;
        public int reminded;
        public boolean fromAdmin, passcodeChecked, minimumApplied, closed, paid, held, picked, dropped;
        public final List<double[]> path = new ArrayList<>();
        /** Stops the rider booked on the way, in order: {lat, lon, address}. */
        public final List<Map<String, String>> stops = new ArrayList<>();
    }

    /** One API call the app made: endpoint, form fields, headers (names in lower case). */
    public record Call(String endpoint, Map<String, String> fields, Map<String, String> headers) {
    }

    interface Api {
        JsonObject answer(Map<String, String> f, Driver d) throws Exception;
    }

    private final PushServer push;
    private final String baseUrl;
    private final Random random = new Random();
    private final Map<String, Api> api = new HashMap<>();
    /** Requests pushed to a driver, read by the push thread. */
    private final Map<String, Trip> offered = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> open = List.of("login", "usersignup", "checkemail", "forgotpassword", "Sendsms",
            "checkverifycode", "checkupgrade", "getdocumentsfield", "staticPages", "staticpagesfield",
            "getrejectreasonfield", "getcancelreasonfield", "getbankdetailsfield", "rangecheck");
    private int nextId = 100;
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Trip> trips = new LinkedHashMap<>();
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Text messages and mails the server sent: {to, text}. */
    public final List<String[]> outbox = new CopyOnWriteArrayList<>();
    /** Masked calls placed through the call-mask URL: {from, to}. */
    public final List<String[]> maskedCalls = new CopyOnWriteArrayList<>();

    Backend(PushServer push, String baseUrl) {
        this.push = push;
        this.baseUrl = baseUrl;
        push.expired = m -> "SENTREQUEST".equals(str(m, "push_type")) && offered.containsKey(str(m, "request_id"))
                && !SENT.equals(offered.get(str(m, "request_id")).status);
        accountEndpoints();
        tripEndpoints();
        menuEndpoints();
    }

    // ---- state accessors for runs and tests ----

    public synchronized Driver driver(String id) {
        return drivers.get(id);
    }

    public synchronized Driver driverByMobile(String mobile) {
        return first(drivers.values(), d -> digits(d.mobile).equals(digits(mobile)));
    }

    public synchronized String lastVerificationCode(String mobile) {
        Driver d = driverByMobile(mobile);
        return d == null ? null : d.verificationCode;
    }

    public synchronized Trip trip(String id) {
        return trips.get(id);
    }

    public Call lastCall(String endpoint) {
        Call last = null;
        for (Call c : calls) if (c.endpoint().equals(endpoint)) last = c;
        return last;
    }

    // ---- control calls: what a rider or an admin does ----

    /** A rider books the driver; pushed to the driver's socket as SENTREQUEST. pickupAt 0 = now. */
    public synchronized String requestRide(String driverId, double pickLat, double pickLon, double dropLat,
                                           double dropLon, String riderName, long pickupAt) {
        Driver d = drivers.get(driverId);
        if (d == null || !"1".equals(d.status) || (pickupAt == 0 && active(d) != null))
            throw new IllegalStateException("driver " + driverId + " is not online and free");
        Trip t = newTrip(d, pickLat, pickLon, dropLat, dropLon, riderName);
        if (pickupAt > 0) {
            t.requestType = "1";
            t.pickupAt = pickupAt;
        }
        return offer(t);
    }

    private String offer(Trip t) {
        offered.put(t.id, t);
        push.send(t.driverId, pushJson(t, "SENTREQUEST", "New ride request from " + t.riderName));
        return t.id;
    }

    public synchronized void riderCancels(String tripId) {
        Trip t = trips.get(tripId);
        t.status = RIDER_CANCELLED;
        t.ended = System.currentTimeMillis();
        if ("1".equals(t.requestType))
            push.send(t.driverId, o("push_type", "RIDER_CANCELLED_SCHEDULE_REQUEST", "schedule_request_id", t.id,
                    "message", t.riderName + " cancelled the scheduled trip"));
        else if (t.carpoolRequestId != null)
            push.send(t.driverId, o("push_type", "USER_RIDEPOOLING_CANCEL", "request_id", t.id,
                    "message", t.riderName + " left your carpool"));
        else
            push.send(t.driverId, o("push_type", "USER_CANCEL_REQUEST", "request_id", t.id,
                    "message", t.riderName + " cancelled the trip"));
    }

    public synchronized void riderChangesDestination(String tripId, double lat, double lon) {
        Trip t = trips.get(tripId);
        setDrop(t, lat, lon, GoogleStandIn.address(lat, lon, countryName));
        push.send(t.driverId, o("push_type", "CHANGE_DESTINATION", "request_id", t.id, "destination_address",
                t.dropAddress, "destination_lat", "" + lat, "destination_lon", "" + lon,
                "message", t.riderName + " changed the destination"));
    }

    /** An admin gives the driver a trip that is already accepted. */
    public synchronized String adminAssigns(String driverId, double pickLat, double pickLon, double dropLat,
                                            double dropLon, String riderName) {
        Driver d = drivers.get(driverId);
        Trip t = newTrip(d, pickLat, pickLon, dropLat, dropLon, riderName);
        t.fromAdmin = true;
        t.status = ACCEPTED;
        t.accepted = t.created;
        push.send(d.id, o("push_type", "ADMIN_ASSIGNED", "request_id", t.id, "message", "A trip was assigned to you"));
        return t.id;
    }

    public synchronized void adminCancels(String tripId) {
        Trip t = trips.get(tripId);
        t.status = DRIVER_CANCELLED;
        t.reason = "Cancelled by admin";
        push.send(t.driverId, o("push_type", "ADMIN_CANCEL_TRIP", "request_id", t.id, "message", "The trip was cancelled by admin"));
    }

    /** An admin ends a started trip at the driver's last position (at its drop-off while none is known). */
    public synchronized void adminEnds(String tripId) {
        Trip t = trips.get(tripId);
        Driver d = drivers.get(t.driverId);
        Map<String, String> f = new HashMap<>();
        if (d.lat != 0 || d.lon != 0) {
            f.put("dropoff_latitude", "" + d.lat);
            f.put("dropoff_longitude", "" + d.lon);
        }
        end(t, f);
        push.send(t.driverId, merge(pushJson(t, "ADMIN_END_TRIP", "The trip was ended by admin"), o("destination_address", t.dropAddress, "user_image", "", "is_promotion", "0",
                "promocode_benefit", "", "country_currency", currency, "before_tax", money(t.fare),
                "cut_off", money(t.cutOff), "actual_payment", money(t.fare))));
    }

    /** A rider joins the driver's carpool; pushed as RIDEPOOLING with the carpool's request id. */
    public synchronized String joinCarpool(String driverId, double pickLat, double pickLon, double dropLat,
                                           double dropLon, String riderName) {
        Driver d = drivers.get(driverId);
        if (d.carpoolRequestId == null) throw new IllegalStateException("driver " + driverId + " has no carpool");
        Trip t = newTrip(d, pickLat, pickLon, dropLat, dropLon, riderName);
        t.carpoolRequestId = d.carpoolRequestId;
        t.status = ACCEPTED;
        t.accepted = t.created;
        push.send(d.id, merge(pushJson(t, "RIDEPOOLING", riderName + " joined your carpool"),
                o("request_id", t.carpoolRequestId, "rider_id", t.riderId, "name", riderName)));
        return t.id;
    }

    public synchronized void addReview(String driverId, String riderName, int rating, String comment) {
        Driver d = drivers.get(driverId);
        d.reviews.add(map("rider_name", riderName, "rider_image", "", "ratting", "" + rating,
                "rqst_accpt_driver_userid", comment, "reason_text", comment, "feedback_reason_message", "",
                "review_date", new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date())));
        notify(d, riderName + " rated you " + rating);
    }

    /** A referred user completed their trips: the driver's credit grows. */
    public synchronized void creditReferral(String driverId, double amount) {
        Driver d = drivers.get(driverId);
        d.credit += amount;
        notify(d, "You earned " + currency + money(amount) + " referral credit");
        push.send(d.id, o("push_type", "REFERRING_COMPENSATION", "total_credit", money(d.credit),
                "message", "You earned " + currency + money(amount) + " referral credit"));
    }

    // ---- dispatch ----

    /** Answers one API call, or null for an endpoint that does not exist. */
    synchronized JsonObject handle(String endpoint, Map<String, String> f, Map<String, String> headers) throws Exception {
        calls.add(new Call(endpoint, f, headers));
        Api a = api.get(endpoint);
        if (a == null) return null;
        String token = blank(headers.get("securetoken"));
        Driver d = token == null ? null : first(drivers.values(), x -> token.equals(x.token));
        if (d == null && token == null) d = drivers.get(or(f.get("driver_id"), f.get("driver_user_id")));
        if (d == null && !open.contains(endpoint))
            return status("4", "Your session has expired. Please log in again.");
        // No timer runs here. Requests time out and scheduled-trip pushes go out only inside tick,
        // when some API call arrives. A run that waits for a timeout or reminder must make a call
        // afterwards to see it.
        tick();
        return a.answer(f, d);
    }

    /** Time passing: unanswered requests time out; accepted scheduled trips are announced an hour and a quarter before. */
    synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Trip t : trips.values()) {
            expire(t);
            if (!"1".equals(t.requestType) || !ACCEPTED.equals(t.status)) continue;
            // Each push fires once: the first when pickup is under an hour away, the second under
            // fifteen minutes, with reminded stopping repeats. Because tick runs only on calls, a
            // trip booked ten minutes ahead gets both pushes in the same pass.
            if (t.reminded == 0 && t.pickupAt - now < 3600_000) {
                t.reminded = 1;
                push.send(t.driverId, o("push_type", "PREFERRED_NOTIFY", "message", "Your trip with " + t.riderName
                        + " starts at " + format("hh:mm a", new Date(t.pickupAt))));
            }
            if (t.reminded == 1 && t.pickupAt - now < 900_000) {
                t.reminded = 2;
                push.send(t.driverId, o("push_type", "PREFERRED_SCHEDULE_REQUEST", "request_id", t.id, "user_id", t.riderId,
                        "message", "Time to pick up " + t.riderName));
            }
        }
    }

    /** The call-masking URL: places the call when the Basic credentials are those the server handed out. */
    synchronized JsonObject maskedCall(String authorization, Map<String, String> f) {
        String[] c = StandInServer.basic(authorization);
        // The credentials are "sid" plus the driver id, and the driver's current session token, as
        // Getcallmasknumber hands them out. Logout clears the token and login replaces it, so
        // older credentials stop matching. No call is placed: the pair is only recorded in
        // maskedCalls.
        Driver d = c == null || c.length < 2 ? null : first(drivers.values(), x -> ("sid" + x.id).equals(c[0]) && c[1].equals(x.token));
        if (d == null) return null;
        maskedCalls.add(new String[]{f.get("From"), f.get("To")});
        return status("1", "Calling " + f.get("To"));
    }

    /** A location from the app's location socket: {lat, long, angle, iDriverId, iRideId}. */
    synchronized void location(JsonObject m) {
        Driver d = drivers.get(str(m, "iDriverId"));
        if (d == null) return;
        move(d, num(str(m, "lat")), num(str(m, "long")), trips.get(str(m, "iRideId")));
    }

    private void on(String endpoint, Api a) {
        api.put(endpoint, a);
    }

    // ---- account ----

    private void accountEndpoints() {
        on("login", (f, ignored) -> {
            Driver d = f.containsKey("fb_id") ? first(drivers.values(), x -> f.get("fb_id").equals(x.facebookId))
                    : f.get("mobile") != null ? driverByMobile(f.get("mobile"))
                    : first(drivers.values(), x -> x.email.equalsIgnoreCase(or(f.get("email"), "")));
            if (or(f.get("user_organization_key"), "").trim().isEmpty())
                return status("12", "Please enter your organisation key");
            if (d == null) return status("0", "No driver account matches these details");
            if (!f.containsKey("fb_id") && !d.password.equals(f.get("password")))
                return status("2", "The password is incorrect");
            if (d.token != null && d.deviceId != null && !d.deviceId.equals(f.get("device_id")))
                push.sendToConnected(d.id, o("push_type", "LOGOUT", "message", "You logged in on another device"));
            d.token = newToken();
            d.deviceId = f.get("device_id");
            d.pushToken = f.get("token");
            move(d, num(f.get("lat")), num(f.get("long")), null);
            return signup(d, "Logged in");
        });
        on("usersignup", (f, ignored) -> {
            if (driverByMobile(f.get("mobile")) != null)
                return status("0", "An account with this mobile number already exists");
            String email = or(f.get("email"), "");
            if (!email.startsWith("#") && first(drivers.values(), x -> x.email.equalsIgnoreCase(email)) != null)
                return status("0", "An account with this email address already exists");
            Driver d = new Driver();
            d.id = "" + nextId++;
            d.name = or(f.get("name"), "");
            d.email = email;
            d.password = f.get("password");
            d.mobile = f.get("mobile");
            d.phoneCode = or(f.get("phone_code"), "");
            d.organization = or(f.get("user_organization_key"), "");
            d.address = or(f.get("driver_address"), "");
            d.city = or(f.get("driver_city"), "");
            d.countryCode = or(f.get("country_code"), countryCode);
            d.gender = or(f.get("gender"), "");
            d.workingDays = or(f.get("working_days"), "");
            d.facebookId = f.get("fb_id");
            d.deviceId = f.get("device_id");
            d.pushToken = f.get("token");
            d.referralCode = "DRV" + d.id + (1000 + random.nextInt(9000));
            Driver referrer = first(drivers.values(), x -> x.referralCode.equalsIgnoreCase(or(f.get("referralcode"), "-")));
            if (referrer != null) d.referredBy = referrer.id;
            d.token = newToken();
            move(d, num(f.get("lat")), num(f.get("long")), null);
            drivers.put(d.id, d);
            sendCode(d);
            return signup(d, "A verification code was sent to " + d.mobile);
        });
        on("Sendsms", (f, d) -> {
            if (d == null) d = driverByMobile(f.get("mobile"));
            if (d == null) return status("0", "No driver account has this mobile number");
            if ("1".equals(f.get("change_number"))) {
                Driver other = driverByMobile(f.get("mobile"));
                if (other != null && other != d) return status("0", "This mobile number is already in use");
                d.mobile = f.get("mobile");
                d.verificationCode = null;
            }
            sendCode(d);
            return status("1", "A verification code was sent to " + d.mobile);
        });
        on("checkverifycode", (f, d) -> {
            Driver x = or(driverByMobile(f.get("mobile")), d);
            if (x == null || x.verificationCode == null || !x.verificationCode.equals(f.get("verification_code")))
                return status("0", "The verification code is not valid");
            x.verificationCode = null;
            if (x.step == STEP_VERIFY) x.step = STEP_DOCUMENTS;
            return signup(x, "Your mobile number is verified");
        });
        on("checkemail", (f, d) -> first(drivers.values(), x -> x.email.equalsIgnoreCase(or(f.get("email"), ""))) == null
                ? status("1", "The email address is free") : status("0", "An account with this email address already exists"));
        on("forgotpassword", (f, ignored) -> {
            Driver d = f.get("email") != null ? first(drivers.values(), x -> x.email.equalsIgnoreCase(f.get("email")))
                    : driverByMobile(or(f.get("mobile"), "-"));
            if (d == null) return status("0", "No driver account matches these details");
            // The new six-digit password takes effect at once but is only appended to outbox. No
            // mail or text message is sent.
            d.password = Integer.toString(100000 + random.nextInt(900000));
            String to = f.get("email") != null ? d.email : d.mobile;
            outbox.add(new String[]{to, "Your new password is " + d.password});
            return status("1", "A new password was sent to " + to);
        });
        on("getdocumentsfield", (f, d) -> merge(status("1", ""), o("DocumentFields", documentFields())));
        on("ImageDocument", (f, d) -> {
            for (String[] doc : DOCUMENTS) {
                String urls = f.get(doc[0]);
                if (urls == null && "1".equals(doc[3]) && !d.documents.containsKey(doc[0]))
                    return status("0", "Please add " + doc[1]);
                if (urls != null) d.documents.put(doc[0], urls.trim().startsWith("[") ? urls : GSON.toJson(List.of(urls)));
                if (f.get(doc[0] + "_expiry") != null) d.documents.put(doc[0] + "_expiry", f.get(doc[0] + "_expiry"));
            }
            if (d.step == STEP_DOCUMENTS) d.step = cardRequired && d.cards.isEmpty() ? STEP_CARD : STEP_CAR;
            return signup(d, "Your documents were saved");
        });
        on("CarDocument", (f, d) -> {
            if (or(f.get("car_number"), "").isEmpty()) return status("0", "Please enter the car number");
            Map<String, String> car = d.cars.isEmpty() ? new LinkedHashMap<>() : d.cars.get(0);
            if (d.cars.isEmpty()) {
                car.put("sub_car_id", "" + nextId++);
                car.put("car_type_id", CAR_TYPES[0][0]);
                d.cars.add(car);
            }
            for (String k : List.of("car_number", "car_model", "car_color", "car_year", "car_make", "car_door",
                    "car_seating_capacity", "third_row_seating", "car_front", "car_back", "car_left", "car_right"))
                if (f.get(k) != null) car.put(k, f.get(k));
            for (String[] p : TRIP_PARAMS) d.tripParams.put(p[0], "1".equals(f.get(p[0])) ? "1" : "0");
            if (d.step == STEP_CAR) d.step = STEP_SSN;
            return signup(d, "Your car details were saved");
        });
        on("add_ssn_number", (f, d) -> {
            if (!digits(f.get("ssn")).matches("\\d{9}")) return status("0", "Please enter a 9-digit social security number");
            d.ssn = digits(f.get("ssn"));
            if (d.step == STEP_SSN) d.step = STEP_DONE;
            return signup(d, "Thank you, your registration is complete");
        });
        on("getscreenstate", (f, d) -> screenState(d));
        on("checkupgrade", (f, d) -> merge(status("1", ""), o("RejectFields", reasons(REJECT_REASONS),
                "CancelFields", reasons(CANCEL_REASONS), "reject_field_count", "" + REJECT_REASONS.length,
                "cancel_field_count", "" + CANCEL_REASONS.length)));
        on("logout", (f, d) -> {
            setStatus(d, "2");
            d.token = null;
            return status("1", "Logged out");
        });
        on("changepassword", (f, d) -> {
            if (!d.password.equals(f.get("current_password"))) return status("0", "The current password is incorrect");
            if (or(f.get("new_password"), "").length() < 6) return status("0", "The new password is too short");
            d.password = f.get("new_password");
            return status("1", "Your password was changed");
        });
        on("Languageset", (f, d) -> {
            d.language = or(f.get("language"), d.language);
            return status("1", "Language saved");
        });
        on("viewprofile", (f, d) -> merge(status("1", ""), o("data", profile(d))));
        on("editprofile", (f, d) -> {
            d.name = or(f.get("name"), d.name);
            d.email = or(f.get("email"), d.email);
            d.profilePic = or(f.get("profilepic"), d.profilePic);
            d.gender = or(f.get("gender"), d.gender);
            if (!d.cars.isEmpty()) for (String k : d.cars.get(0).keySet()) if (f.get(k) != null) d.cars.get(0).put(k, f.get(k));
            return merge(status("1", "Your profile was saved"), o("data", profile(d)));
        });
        on("addImages", (f, d) -> {
            d.images.add(map("type", or(f.get("type"), "1"), "image", or(f.get("image"), f.get("images")),
                    "name", or(f.get("name"), "image" + nextId++), "expiry_date", or(f.get("expiry_date"), "")));
            return status("1", "The image was added");
        });
        on("deleteImages", (f, d) -> {
            boolean gone = d.images.removeIf(m -> m.get("name").equals(f.get("name")) || m.get("image").equals(f.get("image")));
            String urls = d.documents.get(or(f.get("type"), "-"));
            if (urls != null && urls.contains(GSON.toJson(or(f.get("image"), "-")))) {
                JsonArray a = JsonParser.parseString(urls).getAsJsonArray();
                a.remove(JsonParser.parseString(GSON.toJson(f.get("image"))));
                d.documents.put(f.get("type"), a.toString());
                gone = true;
            }
            return gone ? status("1", "The image was deleted") : status("0", "No such image");
        });
        on("getdriverdetail", (f, d) -> driverDetail(d, ""));
    }

    private void sendCode(Driver d) {
        // No text message goes out. The four-digit code is only appended to outbox, where a run or
        // a test reads it; lastVerificationCode returns it too.
        d.verificationCode = Integer.toString(1000 + random.nextInt(9000));
        outbox.add(new String[]{d.mobile, "Your verification code is " + d.verificationCode});
    }

    /** The SignupBean answer of login and each registration step: statecode = the next step. */
    private JsonObject signup(Driver d, String message) {
        JsonObject j = merge(status("1", message), o("statecode", "" + d.step, "userid", d.id, "securetoken", d.token,
                "mobile", d.mobile, "phone_code", d.phoneCode, "email", d.email, "user_organization_key", d.organization,
                "country_currency", currency, "sub_driver_status", "0", "driver_parent_id", d.id,
                "user_data", userData(d), "TripParams", tripParams()));
        if (d.step == STEP_DOCUMENTS) j.add("display_register_documents", documentFields());
        return j;
    }

    private JsonObject screenState(Driver d) {
        JsonObject j = merge(status("1", ""), o("user_data", userData(d), "TripParams", tripParams(),
                "banner_url", bannerUrl, "is_tax_enable", "0", "mydestinations", destinations(d),
                "my_dest_status", d.activeDestination.isEmpty() ? 2 : 1, "mydestinations_status", true,
                "activate_dest_count", activationsLeft(d), "show_driver_incentive", "1", "country_currency", currency,
                "is_preferred_scheduled", "1", "car_share_type", carShareType, "credits", money(d.credit),
                "is_display_credit", "1", "distance_measurement", distanceUnit));
        Trip t = active(d);
        Trip summary = first(trips.values(), x -> d.id.equals(x.driverId) && ENDED.equals(x.status) && !x.closed);
        if (d.lastRoute != null) j.add("carpool_data", GSON.toJsonTree(List.of(carpool(d))));
        if (d.carpoolRequestId != null) {
            j.addProperty("request_id", d.carpoolRequestId);
            boolean riding = first(trips.values(), x -> d.carpoolRequestId.equals(x.carpoolRequestId) && !x.dropped) != null;
            j.addProperty("statecode", riding ? "1008" : "1007");
        } else if (t != null || summary != null) {
            Trip x = t != null ? t : summary;
            merge(j, tripJson(x));
            j.addProperty("statecode", x.status.equals(SENT) ? "1006" : x.status.equals(ACCEPTED) ? "1002"
                    : x.status.equals(ARRIVED) ? "1003" : x.status.equals(STARTED) ? "1004" : "1005");
        } else {
            j.addProperty("statecode", cardRequired && d.cards.isEmpty() ? "1116" : "1001");
        }
        return j;
    }

    // ---- trips ----

    private void tripEndpoints() {
        on("getcarlist", (f, d) -> {
            Driver owner = or(drivers.get(f.get("driver_parent_id")), d);
            List<Map<String, String>> free = new ArrayList<>();
            for (Map<String, String> car : owner.cars)
                if (first(drivers.values(), x -> x != d && "1".equals(x.status) && car.get("sub_car_id").equals(x.carId)) == null)
                    free.add(car);
            return merge(status("1", ""), o("car_list", free));
        });
        on("setcartodriver", (f, d) -> {
            if (first(d.cars, c -> c.get("sub_car_id").equals(f.get("sub_car_id"))) == null)
                return status("0", "This car is not yours");
            d.carId = f.get("sub_car_id");
            return merge(status("1", "Car selected"), o("car_list", d.cars));
        });
        on("gooffline", (f, d) -> {
            Trip t = mine(d, f);
            if (t != null && ENDED.equals(t.status)) {
                t.closed = true;
                t.driverRating = num(f.get("ratting"));
                t.feedbackReason = f.get("feedback_reason_id");
                t.feedbackText = f.get("reason_text");
                if (t.carpoolRequestId != null) return driverDetail(d, "The rider was dropped");
            }
            if (f.get("sub_car_id") != null) {
                if (first(d.cars, c -> c.get("sub_car_id").equals(f.get("sub_car_id"))) == null)
                    return status("2", "This car is not yours");
                d.carId = f.get("sub_car_id");
            }
            String s = or(f.get("status"), d.status);
            if ("1".equals(s) && d.carId == null) return status("2", "Please choose a car first");
            if ("2".equals(s) && active(d) != null && !SENT.equals(active(d).status))
                return status("2", "You cannot go offline during a trip");
            setStatus(d, s);
            return driverDetail(d, "1".equals(s) ? "You are online" : "You are offline");
        });
        on("driverlatlong", (f, d) -> {
            move(d, num(f.get("driver_lat")), num(f.get("driver_long")), trips.get(or(f.get("request_id"), "-")));
            return driverDetail(d, "");
        });
        on("arrivingscreen", (f, d) -> answer(mine(d, f), "", t -> null, SENT, ACCEPTED, ARRIVED, STARTED));
        on("acceptrequest", (f, d) -> answer(mine(d, f), "The request was accepted", t -> {
            t.status = ACCEPTED;
            t.accepted = System.currentTimeMillis();
            return null;
        }, SENT));
        on("rejectrequest", (f, d) -> {
            Trip t = mine(d, f);
            if (t == null) return status("0", "No such request");
            if (f.get("reason") != null || f.get("comment") != null) {
                t.reason = f.get("reason");
                t.comment = f.get("comment");
            }
            if (t.status.equals(REJECTED) || t.status.equals(DRIVER_CANCELLED)) return status("1", "Reason saved");
            boolean decline = "405".equals(f.get("status")) || SENT.equals(t.status);
            return answer(t, decline ? "The request was declined" : "The trip was cancelled", x -> {
                x.status = decline ? REJECTED : DRIVER_CANCELLED;
                x.ended = System.currentTimeMillis();
                return null;
            }, decline ? new String[]{SENT} : new String[]{ACCEPTED, ARRIVED, STARTED});
        });
        on("reasonrequest", (f, d) -> {
            Trip t = mine(d, f);
            if (t == null) return status("0", "No such request");
            t.reason = f.get("reason");
            t.comment = f.get("comment");
            return status("1", "Reason saved");
        });
        on("arrived", (f, d) -> answer(mine(d, f), "The rider was told you arrived", t -> {
            t.status = ARRIVED;
            t.arrived = System.currentTimeMillis();
            return null;
        }, ACCEPTED));
        on("apppasscode", (f, d) -> {
            Trip t = mine(d, f);
            if (t == null || !t.passcode.equals(f.get("pass_code"))) return status("0", "The passcode is not correct");
            t.passcodeChecked = true;
            return status("1", "Passcode accepted");
        });
        on("starttrip", (f, d) -> answer(mine(d, f), "The trip started", t -> {
            if (t.carpoolRequestId == null && !ARRIVED.equals(t.status)) return stateOf(t);
            if (passcodeRequired && !t.passcodeChecked && t.carpoolRequestId == null) return status("0", "Please enter the rider's passcode first");
            t.status = STARTED;
            t.started = System.currentTimeMillis();
            if (f.get("pickup_latitude") != null) {
                t.pickLat = num(f.get("pickup_latitude"));
                t.pickLon = num(f.get("pickup_longitude"));
                t.pickAddress = or(f.get("pickup_address"), t.pickAddress);
            }
            t.picked = true;
            return null;
        }, ARRIVED, ACCEPTED)); // a carpool rider is picked up with no arrival step
        on("Holdtimenotify", (f, d) -> answer(mine(d, f), "The rider was told the trip is on hold", t -> {
            t.held = true;
            return null;
        }, STARTED));
        on("Gettolllist", (f, d) -> {
            JsonArray a = new JsonArray();
            for (String[] t : TOLLS) a.add(o("toll_id", t[0], "toll_name", t[1], "toll_price", t[2]));
            return merge(status("1", ""), o("TollList", a));
        });
        on("endtrip", (f, d) -> answer(mine(d, f), "The trip ended", t -> {
            end(t, f);
            return null;
        }, STARTED));
        on("changedestination", (f, d) -> answer(mine(d, f), "The destination was changed", t -> {
            if (GoogleStandIn.km(t.pickLat, t.pickLon, num(f.get("destination_lat")), num(f.get("destination_lon"))) > serviceRangeKm)
                return status("0", "The destination is outside the service area");
            setDrop(t, num(f.get("destination_lat")), num(f.get("destination_lon")), f.get("destination_address"));
            return null;
        }, ACCEPTED, ARRIVED, STARTED));
        on("rangecheck", (f, d) -> {
            double a = num(or(f.get("pick_lat"), f.get("pickup_latitude"))), b = num(or(f.get("pick_lon"), f.get("pickup_longitude")));
            double c = num(or(f.get("dest_lat"), f.get("dropoff_latitude"))), e = num(or(f.get("dest_lon"), f.get("dropoff_longitude")));
            return GoogleStandIn.km(a, b, c, e) <= serviceRangeKm ? status("1", "Within the service area")
                    : status("0", "The destination is outside the service area");
        });
        on("notifyTripIssue", (f, d) -> {
            d.issues.add(map("request_id", f.get("request_id"), "data", f.get("data")));
            return status("1", "The issue was reported");
        });
        on("sendemergencysms", (f, d) -> {
            if (d.contacts.isEmpty()) return status("0", "Please add emergency contacts first");
            Trip t = trips.get(or(f.get("request_id"), "-"));
            String where = GoogleStandIn.address(d.lat, d.lon, countryName);
            for (Map<String, String> c : d.contacts)
                outbox.add(new String[]{c.get("mobile"), d.name + " needs help" + (t == null ? "" : " on a trip with "
                        + t.riderName) + " near " + where});
            return status("1", "Your emergency contacts were alerted");
        });
        on("Getcallmasknumber", (f, d) -> {
            Trip t = mine(d, f);
            if (t == null) return status("0", "No such request");
            // The masking details point back at this server's own /callmask path. The Basic
            // credentials are the sid and token that maskedCall checks, so no telephony service
            // takes part.
            return merge(status("1", ""), o("call_mask_type", "2", "call_mask_sid", "sid" + d.id, "call_mask_token",
                    d.token, "call_mask_caller_id", SUPPORT_NUMBER, "call_mask_url", baseUrl + "/callmask",
                    "twilio_mask_number", SUPPORT_NUMBER));
        });
        on("callbackpaypalhere", (f, d) -> {
            Trip t = mine(d, f);
            if (t == null || !ENDED.equals(t.status)) return status("0", "No ended trip to pay for");
            // The payment is only marked as paid. The transaction id is stored without being
            // checked against any payment service.
            t.paid = true;
            t.transactionId = f.get("transaction_id");
            return status("1", "The payment was recorded");
        });
        on("bookingrequestdriver", (f, d) -> {
            if (!"1".equals(d.status) || active(d) != null) return status("0", "Go online and finish your trip first");
            // The test trip's drop-off is 0.02 degrees from the driver, in a random direction, so
            // each such trip is only a short hop. Its rider is the driver's own name and mobile
            // unless the form gives others.
            double bearing = random.nextDouble() * 2 * Math.PI;
            Trip t = newTrip(d, d.lat, d.lon, d.lat + 0.02 * Math.cos(bearing), d.lon + 0.02 * Math.sin(bearing),
                    or(f.get("username"), d.name));
            t.riderMobile = or(f.get("mobile"), d.mobile);
            t.pickAddress = or(blank(f.get("pickup_address")), t.pickAddress);
            offer(t);
            return status("1", "A test trip was sent to you");
        });
        on("Getscheduledpreferreddata", (f, d) -> schedules(d, ""));
        on("Scheduledstatus", (f, d) -> {
            Trip t = trips.get(or(f.get("schedule_request_id"), "-"));
            if (t == null || !d.id.equals(t.driverId)) return status("0", "No such scheduled trip");
            String s = or(f.get("status"), "");
            t.status = s.equals("1") ? ACCEPTED : s.equals("2") ? REJECTED : DRIVER_CANCELLED;
            if (s.equals("1")) t.accepted = System.currentTimeMillis();
            return schedules(d, s.equals("1") ? "The trip was accepted" : "The trip was removed");
        });
        on("createrequest", (f, d) -> {
            if (d.carpoolId == null) return status("0", "Please set your carpool route first");
            d.carpoolRequestId = "" + nextId++;
            return merge(status("1", "Your carpool started"), o("request_id", d.carpoolRequestId, "carpool_id", d.carpoolId));
        });
        on("set_carpool_data", (f, d) -> {
            if (d.carpoolId == null) d.carpoolId = "" + nextId++;
            d.lastRoute = GSON.toJson(map("carpool_id", d.carpoolId, "route_id", or(f.get("route_id"), d.carpoolId),
                    "pick_lat", or(f.get("pick_lat"), f.get("carpool_pickup_lat")), "pick_lon", or(f.get("pick_lon"), f.get("carpool_pickup_lng")),
                    "dest_lat", or(f.get("dest_lat"), f.get("carpool_dropoff_lat")), "dest_lon", or(f.get("dest_lon"), f.get("carpool_dropoff_lng")),
                    "pickup_address", or(f.get("pickup_address"), f.get("carpool_pickup_address")),
                    "destination_address", or(f.get("destination_address"), f.get("carpool_destination_address"))));
            return merge(status("1", "Your carpool route was saved"), o("carpool_id", d.carpoolId));
        });
        on("Cancelcarpool", (f, d) -> {
            if (d.carpoolRequestId == null) return status("0", "No carpool is running");
            for (Trip t : trips.values()) if (d.carpoolRequestId.equals(t.carpoolRequestId) && !t.dropped) t.status = DRIVER_CANCELLED;
            d.carpoolRequestId = null;
            return status("1", "Your carpool was cancelled");
        });
        on("RideShareData", (f, d) -> {
            String rq = or(d.carpoolRequestId, "-");
            JsonArray a = new JsonArray();
            int index = 0, picked = 0, dropped = 0;
            for (Trip t : trips.values())
                if (rq.equals(t.carpoolRequestId) && !DRIVER_CANCELLED.equals(t.status) && !RIDER_CANCELLED.equals(t.status)) {
                    a.add(merge(tripJson(t), o("ride_share_id", t.id, "rider_name", t.riderName, "passengers", "1",
                            "bid_amount", 0, "pickup_index", "" + index++, "destination_index", "" + index++,
                            "trip_status", t.dropped ? "rideshare_pick_drop_true" : t.picked ? "rideshare_pick_true_drop_false" : "rideshare_pick_drop_false")));
                    picked += t.picked ? 1 : 0;
                    dropped += t.dropped ? 1 : 0;
                }
            // 1: nobody picked up yet (no finish); 2: riders still to pick up or drop (finish dimmed); 3: all dropped.
            JsonObject route = carpool(d);
            String flag = a.size() > 0 && dropped == a.size() ? "3" : picked > 0 ? "2" : "1";
            return merge(merge(status("1", ""), route), o("rideshare", a, "action_flag", flag, "polyline", GoogleStandIn.polyline(
                    new double[]{num(str(route, "pick_lat")), num(str(route, "pick_lon"))}, new double[]{num(str(route, "dest_lat")), num(str(route, "dest_lon"))})));
        });
        on("Finishcarpool", (f, d) -> {
            if (d.carpoolRequestId == null) return status("0", "No carpool is running");
            for (Trip t : trips.values())
                if (d.carpoolRequestId.equals(t.carpoolRequestId) && !t.dropped) {
                    if (!t.picked) t.started = System.currentTimeMillis();
                    end(t, f);
                    t.closed = t.dropped = true;
                }
            double total = 0;
            for (Trip t : trips.values()) if (d.carpoolRequestId.equals(t.carpoolRequestId) && ENDED.equals(t.status)) total += t.fare;
            d.carpoolRequestId = null;
            JsonObject route = carpool(d);
            return merge(status("1", "Your carpool finished"), o("pickup_address", str(route, "pickup_address"),
                    "destination_address", str(route, "destination_address"), "actual_payment", money(total), "country_currency", currency));
        });
        on("history", (f, d) -> {
            JsonArray a = new JsonArray();
            for (Trip t : trips.values())
                if (d.id.equals(t.driverId) && List.of(ENDED, DRIVER_CANCELLED, RIDER_CANCELLED).contains(t.status))
                    a.add(history(t, d));
            return merge(status("1", ""), o("detail", a, "time_format", timeFormat));
        });
    }

    private Trip newTrip(Driver d, double pickLat, double pickLon, double dropLat, double dropLon, String riderName) {
        Trip t = new Trip();
        t.id = "" + nextId++;
        t.driverId = d.id;
        t.riderId = "" + nextId++;
        t.riderName = riderName;
        // The rider's number is made up: +1555 followed by seven random digits.
        t.riderMobile = "+1555" + (1000000 + random.nextInt(9000000));
        t.carId = d.carId;
        t.passcode = Integer.toString(1000 + random.nextInt(9000));
        t.pickLat = pickLat;
        t.pickLon = pickLon;
        t.pickAddress = GoogleStandIn.address(pickLat, pickLon, countryName);
        setDrop(t, dropLat, dropLon, null);
        trips.put(t.id, t);
        return t;
    }

    private void setDrop(Trip t, double lat, double lon, String address) {
        t.dropLat = lat;
        t.dropLon = lon;
        t.dropAddress = address != null ? address : GoogleStandIn.address(lat, lon, countryName);
    }

    /** Ends a trip: distance from what the app measured, else its path, else straight line; fare from the car type's rates. */
    private void end(Trip t, Map<String, String> f) {
        // Fares here come only from the fixed CAR_TYPES rates and the toll table; no promotion,
        // tax or tip enters them. Example at Sedan rates, 10 km, 20 minutes, no hold or tolls:
        // 2.50 + 10 × 1.10 + 20 × 0.25 = 18.50. That is above the 6.00 minimum, so the fare is
        // 18.50 and the cut-off at 0.2 commission is 3.70.
        if (f.get("dropoff_latitude") != null)
            setDrop(t, num(f.get("dropoff_latitude")), num(f.get("dropoff_longitude")), blank(f.get("destination_address")));
        t.ended = System.currentTimeMillis();
        t.status = ENDED;
        t.dropped = true;
        t.km = num(f.get("distance_km"));
        if (t.km <= 0) {
            List<double[]> sent = new ArrayList<>();
            try {
                for (JsonElement p : JsonParser.parseString(or(f.get("trip_path"), "[]")).getAsJsonArray())
                    sent.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            } catch (RuntimeException notAPath) {
                sent.clear();
            }
            t.km = pathKm(sent.size() > 1 ? sent : t.path);
        }
        if (t.km <= 0) t.km = GoogleStandIn.km(t.pickLat, t.pickLon, t.dropLat, t.dropLon);
        // With distanceUnit "mi", a distance the server worked out itself is turned into miles. A
        // distance_km the app sent is used as sent, with no conversion.
        if ("mi".equals(distanceUnit) && num(f.get("distance_km")) <= 0) t.km /= 1.609344;
        t.minutes = Math.max(0, t.ended - (t.started > 0 ? t.started : t.created)) / 60000.0;
        t.holdSeconds = num(f.get("hold_time"));
        String[] type = carType(drivers.get(t.driverId), t.carId);
        t.baseFare = num(type[2]);
        t.distanceCharge = t.km * num(type[3]);
        t.timeCharge = t.minutes * num(type[4]);
        t.holdCharge = t.holdSeconds / 60 * num(type[5]);
        double sub = t.baseFare + t.distanceCharge + t.timeCharge + t.holdCharge;
        t.minimumApplied = sub < num(type[6]);
        t.tollCharge = 0;
        try {
            // tollpointsids maps toll id to count. {"1":2,"3":1} gives 3.50 × 2 + 1.80 = 8.80.
            // Unknown ids are skipped, and any parse failure means no toll at all.
            JsonObject tolls = JsonParser.parseString(or(f.get("tollpointsids"), "{}")).getAsJsonObject();
            for (String[] toll : TOLLS) if (tolls.has(toll[0])) t.tollCharge += num(toll[2]) * tolls.get(toll[0]).getAsInt();
        } catch (RuntimeException noTolls) {
            t.tollCharge = 0;
        }
        t.fare = Math.max(sub, num(type[6])) + t.tollCharge;
        t.cutOff = t.fare * commission;
        notify(drivers.get(t.driverId), "Trip with " + t.riderName + " ended: " + currency + money(t.fare));
    }

    /** Length of a path of {lat, lon} points; the app's path, else the one the server recorded. */
    private static double pathKm(List<double[]> path) {
        double km = 0;
        for (int i = 1; i < path.size(); i++) km += GoogleStandIn.km(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
        return km;
    }

    /**
     * Answers a trip action: "1" and the trip when it is in the state the action needs (then the
     * action runs; it may answer otherwise), else the trip's own state code as response_status.
     */
    private JsonObject answer(Trip t, String message, Function<Trip, JsonObject> action, String... states) {
        if (t == null) return status("0", "No such request");
        if (!List.of(states).contains(t.status)) return stateOf(t);
        JsonObject other = action.apply(t);
        return other != null ? other : merge(status("1", message), tripJson(t));
    }

    private JsonObject stateOf(Trip t) {
        String m = t.status.equals(TIMED_OUT) ? "The request timed out" : t.status.equals(RIDER_CANCELLED) ? "The rider cancelled the trip"
                : t.status.equals(REJECTED) ? "The request was declined" : t.status.equals(DRIVER_CANCELLED) ? "The trip was cancelled"
                : t.status.equals(ENDED) ? "The trip has ended" : t.status.equals(STARTED) ? "The trip has started"
                : t.status.equals(ARRIVED) ? "You have arrived" : t.status.equals(ACCEPTED) ? "The request is accepted" : "The request is waiting";
        return merge(status(t.status, m), tripJson(t));
    }

    private void expire(Trip t) {
        // Only immediate requests (requestType "0") expire. A scheduled request that is still
        // waiting never times out here.
        if (SENT.equals(t.status) && "0".equals(t.requestType)
                && System.currentTimeMillis() - t.created > requestTimeoutSeconds * 1000L) t.status = TIMED_OUT;
    }

    private Trip mine(Driver d, Map<String, String> f) {
        Trip t = trips.get(or(f.get("request_id"), "-"));
        String rider = or(f.get("user_id"), f.get("userid")); // the summary's status call names the rider "userid"
        if (t == null && rider != null) // a carpool rider: the carpool's request and the rider
            t = first(trips.values(), x -> rider.equals(x.riderId) && or(f.get("request_id"), "-").equals(x.carpoolRequestId));
        return t != null && d.id.equals(t.driverId) ? t : null;
    }

    /** The driver's trip that is not finished: waiting, accepted, arrived or started (scheduled ones once accepted). */
    private Trip active(Driver d) {
        Trip found = null;
        for (Trip t : trips.values())
            if (d.id.equals(t.driverId) && t.carpoolRequestId == null && (List.of(ACCEPTED, ARRIVED, STARTED).contains(t.status)
                    && (t.pickupAt == 0 || t.pickupAt < System.currentTimeMillis() + 3600_000)
                    || SENT.equals(t.status) && "0".equals(t.requestType))) found = t;
        return found;
    }

    private void move(Driver d, double lat, double lon, Trip t) {
        if (lat == 0 && lon == 0) return;
        d.lat = lat;
        d.lon = lon;
        if (t != null && STARTED.equals(t.status)) t.path.add(new double[]{lat, lon});
    }

    private void setStatus(Driver d, String s) {
        long now = System.currentTimeMillis();
        boolean online = !d.onlinePeriods.isEmpty() && d.onlinePeriods.get(d.onlinePeriods.size() - 1)[1] == 0;
        if ("1".equals(s) && !online) d.onlinePeriods.add(new long[]{now, 0});
        if (!"1".equals(s) && online) d.onlinePeriods.get(d.onlinePeriods.size() - 1)[1] = now;
        if (!"1".equals(s)) trips.values().stream().filter(t -> d.id.equals(t.driverId) && SENT.equals(t.status)
                && "0".equals(t.requestType)).forEach(t -> t.status = TIMED_OUT);
        d.status = s;
    }

    private JsonObject tripJson(Trip t) {
        Driver d = drivers.get(t.driverId);
        String[] type = carType(d, t.carId);
        Map<String, String> car = or(first(d.cars, c -> c.get("sub_car_id").equals(t.carId)), new HashMap<>());
        Date pickup = new Date(t.pickupAt > 0 ? t.pickupAt : t.created);
        JsonObject j = o("request_id", t.id, "user_id", t.riderId, "username", t.riderName, "rider_name", t.riderName,
                "user_image", "", "rider_image", "", "mobile", t.riderMobile, "rating", t.riderScore, "car_id", t.carId,
                "car_type", type[1], "car_number", car.get("car_number"), "car_model", car.get("car_model"),
                "car_color", car.get("car_color"), "payment_type", t.paymentType, "paymenttype_unique_id", t.paymentType,
                "request_type", t.requestType, "trip_way", "1", "pickup_address", t.pickAddress,
                "destination_address", t.dropAddress, "pickup_latlong", o("lat", "" + t.pickLat, "lon", "" + t.pickLon),
                "destination_latlong", o("lat", "" + t.dropLat, "lon", "" + t.dropLon), "pick_lat", "" + t.pickLat,
                "pick_lon", "" + t.pickLon, "dest_lat", "" + t.dropLat, "dest_lon", "" + t.dropLon,
                "pick_placeid", GoogleStandIn.placeId(t.pickLat, t.pickLon, t.pickAddress),
                "dest_placeid", GoogleStandIn.placeId(t.dropLat, t.dropLon, t.dropAddress),
                "pickup_date", format("MM/dd/yyyy", pickup), "pickup_time", format("hh:mm a", pickup),
                "start_trip_verification", passcodeRequired ? "1" : "0", "country_currency", currency,
                "country_id", countryCode, "distance_measurement", distanceUnit, "is_from_admin", t.fromAdmin ? "1" : "0",
                "driver_time_duration", (int) Math.max(0, requestTimeoutSeconds - (System.currentTimeMillis() - t.created) / 1000),
                "call_masking", "1", "nearby_validation", nearbyValidation ? "1" : "0", "organization_name", d.organization, "driver_name", d.name, "ratting", rating(d),
                "total_trip", completed(d), "ofline_online_status", d.status);
        if (t.started > 0) j.addProperty("trip_start_time", format("hh:mm a", new Date(t.started)));
        if (!t.stops.isEmpty()) j.add("multiple_destination", GSON.toJsonTree(t.stops));
        if (t.ended > 0 && ENDED.equals(t.status)) merge(j, o("trip_end_time", format("hh:mm a", new Date(t.ended)),
                "actual_payment", money(t.fare), "before_tax", money(t.fare), "sub_total", money(t.fare - t.tollCharge),
                "cut_off", money(t.cutOff), "toll_price", money(t.tollCharge), "Kilometer", money(t.km),
                "Duration", "" + Math.round(t.minutes), "hold_time", "" + Math.round(t.holdSeconds),
                "is_applied_minimum_fare", t.minimumApplied ? "1" : "0", "is_promotion", "0", "promotion", "0.00",
                "promocode_benefit", "", "allow_feedbacks", t.carpoolRequestId == null ? "1" : "0", "feedback_field_required", feedbackReasonRequired ? "1" : "0",
                "feedback_reasons", feedbackReasons(), "pending_due_amount", 0.0, "is_tax_enable", "0",
                "is_last_trip", "1", "total_riders_fare", money(t.fare), "mydestinations", destinations(d),
                "mydestinations_status", true, "my_dest_status", d.activeDestination.isEmpty() ? 2 : 1,
                "activate_dest_count", activationsLeft(d)));
        return j;
    }

    private JsonObject pushJson(Trip t, String type, String message) {
        return o("push_type", type, "request_id", t.id, "car_id", or(t.carId, ""), "user_id", t.riderId,
                "request_type", t.requestType, "message", message, "pickup_address", t.pickAddress,
                "payment_type", t.paymentType, "username", t.riderName);
    }

    private JsonObject history(Trip t, Driver d) {
        Map<String, String> car = or(first(d.cars, c -> c.get("sub_car_id").equals(t.carId)), new HashMap<>());
        Date when = new Date(t.started > 0 ? t.started : t.created);
        return o("user_appaxi_request_id", t.id, "trip_status", t.status, "userid", t.riderId, "rider_name", t.riderName,
                "rider_image", "", "profilepic", d.profilePic, "ratting", "" + t.driverRating,
                "car_name", carType(d, t.carId)[1], "car_number", or(car.get("car_number"), ""), "pickup_address", t.pickAddress,
                "destination_address", t.dropAddress, "pick_lat", "" + t.pickLat, "pick_lon", "" + t.pickLon,
                "dest_lat", "" + t.dropLat, "dest_lon", "" + t.dropLon, "pickup_time", format("MM/dd/yyyy", when),
                "time", format("hh:mm a", when), "country_currency", currency, "distance_measurement", distanceUnit,
                "distance_km", money(t.km), "duration", "" + Math.round(t.minutes), "hold_time", "" + Math.round(t.holdSeconds),
                "base_fare", money(t.baseFare), "km_price", money(t.distanceCharge), "mnt_price", money(t.timeCharge),
                "hold_charge", money(t.holdCharge), "toll_price", money(t.tollCharge), "tip_price", "0.00",
                "sub_total", money(t.fare - t.tollCharge), "actual_payment", money(t.fare), "before_tax", money(t.fare),
                "cut_off", money(t.cutOff), "cancellation_charge", "0.00", "pending_due_amount", "0.00",
                "payment_type", t.paymentType, "is_promotion", "0", "promotion", "0.00", "promocode", "", "promocode_benefit", "",
                "is_applied_minimum_fare", t.minimumApplied ? "1" : "0", "is_tax_enable", "0", "path_image", "");
    }

    private JsonObject schedules(Driver d, String message) {
        JsonArray a = new JsonArray();
        for (Trip t : trips.values())
            if (d.id.equals(t.driverId) && "1".equals(t.requestType) && List.of(SENT, ACCEPTED).contains(t.status)) {
                Date at = new Date(t.pickupAt), threshold = new Date(t.pickupAt - 3600_000);
                a.add(merge(tripJson(t), o("schedule_request_id", t.id, "schedule_request_status", ACCEPTED.equals(t.status) ? "2" : "1",
                        "rider_number", t.riderMobile, "estimate_fare", money(num(carType(d, t.carId)[2])
                                + GoogleStandIn.km(t.pickLat, t.pickLon, t.dropLat, t.dropLon) * num(carType(d, t.carId)[3])),
                        "threshold_date", format("MM/dd/yyyy", threshold), "threshold_time", format("hh:mm a", threshold),
                        "after_threshold_access", threshold.getTime() > System.currentTimeMillis() ? "1" : "0",
                        "trip_city", d.city, "trip_start_date_gmt", format("yyyy-MM-dd HH:mm:ss", at))));
            }
        return merge(status("1", message), o("schedule", a, "time_format", timeFormat));
    }

    private JsonObject carpool(Driver d) {
        return d.lastRoute == null ? new JsonObject() : JsonParser.parseString(d.lastRoute).getAsJsonObject();
    }

    // ---- menu screens ----

    private void menuEndpoints() {
        on("getdriverrevenue", (f, d) -> earnings(d, false));
        on("getdriverincentive", (f, d) -> earnings(d, true));
        on("getdriveronlinehrs", (f, d) -> onlineHours(d));
        on("getDriverReview", (f, d) -> merge(status("1", ""), o("detail", d.reviews)));
        on("notification", (f, d) -> {
            int unread = 0;
            JsonArray a = new JsonArray();
            for (Map<String, String> n : d.notifications) {
                if (n.remove("unread") != null) unread++;
                a.add(GSON.toJsonTree(n));
            }
            return merge(status("1", ""), o("unread_cnt", unread, "detail", a));
        });
        on("deletenotification", (f, d) -> d.notifications.removeIf(n -> n.get("noty_id").equals(f.get("noti_id")))
                ? status("1", "The notification was deleted") : status("0", "No such notification"));
        on("GetReferralDetails", (f, d) -> {
            List<Map<String, String>> used = new ArrayList<>();
            for (Driver x : drivers.values())
                if (d.id.equals(x.referredBy)) used.add(map("name", x.name, "user_type", "2", "triplimit", "5",
                        "bonusamt", "10", "bonustype", "Fixed", "credit_apply", completed(x) >= 5 ? "1" : "0", "expiry_date", ""));
            return merge(status("1", ""), o("referral_code", d.referralCode, "referral_used_data", used,
                    "message_txt", "Share your code " + d.referralCode + " with new drivers",
                    "message_share", "Drive with us: sign up with my code " + d.referralCode));
        });
        on("staticpagesfield", (f, d) -> {
            JsonArray a = new JsonArray();
            for (String[] p : PAGES) a.add(o("field_key", p[0], "field_label", p[1]));
            a.add(o("field_key", "call_customer_care", "field_label", "Call customer care", "customer_care_number", SUPPORT_NUMBER));
            a.add(o("field_key", "contact_us", "field_label", "Contact us"));
            a.add(o("field_key", "website", "field_label", "Website", "website", SUPPORT_SITE));
            return merge(status("1", ""), o("BankFields", a));
        });
        on("staticPages", (f, d) -> {
            String[] p = first(List.of(PAGES), x -> x[0].equals(f.get("page_id")));
            // Page content is generated from the page label and the organisation key. No stored
            // page text is served.
            return p == null ? status("0", "No such page") : merge(status("1", ""), o("page", o("content",
                    "<html><body><h2>" + p[1] + "</h2><p>" + p[1] + " of the service for organisation "
                            + or(f.get("user_organization_key"), "") + ".</p></body></html>")));
        });
        on("contactus", (f, d) -> {
            if (or(f.get("comment"), "").trim().isEmpty()) return status("0", "Please write your message");
            // The message is only added to outbox, addressed to the support site. Nothing is
            // mailed.
            outbox.add(new String[]{SUPPORT_SITE, d.name + " (" + d.mobile + "): " + f.get("comment")});
            return status("1", "Thank you, we will get back to you");
        });
        on("getemergencycontact", (f, d) -> merge(status("1", ""), o("contacts", d.contacts)));
        on("addemergencycontact", (f, d) -> {
            JsonArray a = JsonParser.parseString(or(f.get("contact"), "[]")).getAsJsonArray();
            if (d.contacts.size() + a.size() > 3) return status("0", "You can add up to 3 emergency contacts");
            for (JsonElement e : a) d.contacts.add(map("name", str(e.getAsJsonObject(), "name"), "mobile", str(e.getAsJsonObject(), "mobile")));
            return status("1", "Emergency contacts saved");
        });
        on("deleteemergencycontact", (f, d) -> d.contacts.removeIf(c -> c.get("mobile").equals(f.get("contact")))
                ? status("1", "The contact was deleted") : status("0", "No such contact"));
        on("getbankdetailsfield", (f, d) -> {
            JsonArray a = new JsonArray();
            for (String[] b : BANK_FIELDS)
                a.add(o("field_key", b[0], "field_label", b[1], "is_mandatory", b[2], "field_value", d == null ? "" : d.bank.get(b[0])));
            return merge(status("1", ""), o("BankFields", a));
        });
        on("listingbankdetail", (f, d) -> d.bank.isEmpty() ? status("0", "No bank details yet")
                : merge(status("1", ""), o("bankdata", merge(GSON.toJsonTree(d.bank).getAsJsonObject(), o("driver_id", d.id)))));
        on("bankdetail", (f, d) -> {
            for (String[] b : BANK_FIELDS)
                if ("1".equals(b[2]) && or(f.get(b[0]), "").trim().isEmpty()) return status("0", b[1] + " is required");
            for (String[] b : BANK_FIELDS) if (f.get(b[0]) != null) d.bank.put(b[0], f.get(b[0]).trim());
            return status("1", "Your bank details were saved");
        });
        on("Get_card_list_payulatam", (f, d) -> merge(status("1", d.cards.isEmpty() ? "No cards yet" : ""), o("data", d.cards)));
        on("addcardpayulatam", (f, d) -> {
            String number = digits(or(f.get("card_number"), f.get("number")));
            int month = (int) num(f.get("exp_month")), year = (int) num(f.get("exp_year"));
            Calendar now = Calendar.getInstance();
            // The card is checked only here: at least 12 digits, the Luhn sum, CVV format and
            // expiry. No payment service sees it. Only the last four digits, a brand guessed from
            // the first digit alone, the country, the customer id and the expiry are kept; the CVV
            // is not stored.
            if (number.length() < 12 || !luhn(number)) return status("0", "The card number is not valid");
            if (!digits(f.get("cvv")).matches("\\d{3,4}")) return status("0", "The security code is not valid");
            // A two-digit year is read as 2000 plus it. Comparing year × 12 + month with the
            // current month count keeps a card valid through its whole expiry month.
            if (month < 1 || month > 12 || (year < 100 ? year + 2000 : year) * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
                return status("0", "The card has expired");
            Map<String, String> card = map("card_id", "card" + nextId++, "last4", number.substring(number.length() - 4),
                    "masked_number", "**** **** **** " + number.substring(number.length() - 4), "brand",
                    number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD" : number.startsWith("3") ? "AMEX" : "CARD",
                    "country", countryCode, "customer", d.id);
            d.cards.add(card);
            if (d.step == STEP_CARD) d.step = STEP_CAR;
            card.put("exp_month", "" + month);
            card.put("exp_year", "" + year);
            return merge(status("1", "Your card was added"), o("statecode", "" + d.step, "data", card.get("card_id")));
        });
        on("delete_card_payulatam", (f, d) -> d.cards.removeIf(c -> c.get("card_id").equals(f.get("card_id")))
                ? status("1", "The card was deleted") : status("0", "No such card"));
        on("getrejectreasonfield", (f, d) -> merge(status("1", ""), o("RejectFields", reasons(REJECT_REASONS))));
        on("getcancelreasonfield", (f, d) -> merge(status("1", ""), o("CancelFields", reasons(CANCEL_REASONS))));
        on("mydestinationslist", (f, d) -> merge(status("1", ""), o("mydestinations", destinations(d),
                "activate_dest_count", activationsLeft(d))));
        on("mydestinations", (f, d) -> {
            String address = or(f.get("destination_address"), "");
            double lat = num(or(f.get("destination_lat"), f.get("dest_lat"))), lon = num(or(f.get("destination_lon"), f.get("dest_lon")));
            if (address.isEmpty() || lat == 0 && lon == 0) return status("0", "Please choose a destination");
            d.destinations.add(map("id", "" + nextId++, "destination_id", or(f.get("destination_id"), ""), "destination_address", address,
                    "dest_lat", "" + lat, "dest_lon", "" + lon));
            return status("1", "The destination was saved");
        });
        on("ActivateMydestination", (f, d) -> {
            boolean activate = "1".equals(f.get("my_destination_status"));
            if (activate && first(d.destinations, x -> x.get("id").equals(f.get("id"))) == null) return status("0", "No such destination");
            if (activate && activationsLeft(d) <= 0) return status("0", "You used all destination activations for today");
            if (activate) d.activations.add(System.currentTimeMillis());
            d.activeDestination = activate ? f.get("id") : "";
            return merge(status("1", activate ? "The destination is active" : "The destination is no longer active"),
                    o("mydestinations", destinations(d), "activate_dest_count", activationsLeft(d)));
        });
    }

    /** Revenue (driver's share of each fare) or incentives, by week and day of the ended trips. */
    private JsonObject earnings(Driver d, boolean incentive) {
        TreeMap<String, JsonObject> weeks = new TreeMap<>();
        Map<String, JsonObject> days = new HashMap<>();
        for (Trip t : trips.values()) {
            if (!d.id.equals(t.driverId) || !ENDED.equals(t.status)) continue;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t.ended);
            double earn = incentive ? incentivePerTrip : t.fare - t.cutOff;
            String day = format("yyyy-MM-dd", c.getTime());
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            String start = format("yyyy-MM-dd", c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 6);
            JsonObject w = weeks.computeIfAbsent(start, k -> o("week_number_of_year", c.get(Calendar.WEEK_OF_YEAR),
                    "week_start_date", k, "week_end_date", format("yyyy-MM-dd", c.getTime()), "week_earn", 0.0, "days", new JsonArray()));
            JsonObject dj = days.computeIfAbsent(day, k -> {
                JsonObject x = o("date", format("EEE", new Date(t.ended)), "date_day", k, "total_earning_day", 0.0,
                        incentive ? "incentive_per_day" : "trip_per_day", 0, incentive ? "day_incentive" : "day_trip", new JsonArray());
                w.getAsJsonArray("days").add(x);
                return x;
            });
            String full = "yyyy-MM-dd hh:mm:ss a";
            dj.getAsJsonArray(incentive ? "day_incentive" : "day_trip").add(o(incentive ? "start_date" : "start_time",
                    format(full, new Date(t.started > 0 ? t.started : t.created)), "end_time", format(full, new Date(t.ended)),
                    "distance", money(t.km), incentive ? "earn_incentive" : "earn_trip", round(earn)));
            String count = incentive ? "incentive_per_day" : "trip_per_day";
            dj.addProperty(count, dj.get(count).getAsInt() + 1);
            dj.addProperty("total_earning_day", round(dj.get("total_earning_day").getAsDouble() + earn));
            w.addProperty("week_earn", round(w.get("week_earn").getAsDouble() + earn));
        }
        JsonArray list = new JsonArray();
        weeks.descendingMap().values().forEach(list::add);
        return merge(status("1", ""), o(incentive ? "incentive" : "revenue", o("week", list), "country_currency", currency,
                "distance_measurement", distanceUnit, "time_format", timeFormat));
    }

    /** Online hours (from the online periods) and trip hours (start to end of ended trips) by month, week and day. */
    private JsonObject onlineHours(Driver d) {
        TreeMap<String, double[]> perDay = new TreeMap<>(); // day -> {online hours, trip hours}
        long now = System.currentTimeMillis();
        for (long[] p : d.onlinePeriods) split(perDay, p[0], p[1] == 0 ? now : p[1], 0);
        int trips = 0;
        for (Trip t : this.trips.values())
            if (d.id.equals(t.driverId) && ENDED.equals(t.status)) {
                trips++;
                split(perDay, t.started > 0 ? t.started : t.created, t.ended, 1);
            }
        TreeMap<String, JsonObject> months = new TreeMap<>(), weeks = new TreeMap<>();
        double online = 0, trip = 0;
        for (Map.Entry<String, double[]> e : perDay.entrySet()) {
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(e.getKey()));
            } catch (java.text.ParseException impossible) {
                throw new IllegalStateException(impossible);
            }
            double[] h = e.getValue();
            online += h[0];
            trip += h[1];
            JsonObject m = months.computeIfAbsent(format("yyyy-MM", c.getTime()), k -> o("month_year",
                    format("MMMM yyyy", c.getTime()), "online_hrs", "0.00", "trip_hrs", "0.00", "week", new JsonArray()));
            String weekNumber = "" + c.get(Calendar.WEEK_OF_YEAR);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            String start = format("yyyy-MM-dd", c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 6);
            JsonObject w = weeks.computeIfAbsent(m.get("month_year").getAsString() + start, k -> {
                JsonObject x = o("week_number", weekNumber, "week_start_date", start, "week_end_date", format("yyyy-MM-dd", c.getTime()),
                        "week_online_hrs", "0.00", "week_trip_hrs", "0.00", "days", new JsonArray());
                m.getAsJsonArray("week").add(x);
                return x;
            });
            w.getAsJsonArray("days").add(o("date", e.getKey(), "day_online_hrs", money(h[0]), "day_trip_hrs", money(h[1])));
            for (JsonObject x : List.of(m, w)) {
                String on = x == m ? "online_hrs" : "week_online_hrs", tr = x == m ? "trip_hrs" : "week_trip_hrs";
                x.addProperty(on, money(num(x.get(on).getAsString()) + h[0]));
                x.addProperty(tr, money(num(x.get(tr).getAsString()) + h[1]));
            }
        }
        JsonArray list = new JsonArray();
        months.descendingMap().values().forEach(list::add);
        return merge(status("1", ""), o("total_online_hrs", money(online), "total_trip_hrs", money(trip),
                "total_trips", trips, "onlineData", o("month", list)));
    }

    private static void split(Map<String, double[]> perDay, long from, long to, int slot) {
        while (from < to) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(from);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, 1);
            long stop = Math.min(to, c.getTimeInMillis());
            perDay.computeIfAbsent(format("yyyy-MM-dd", new Date(from)), k -> new double[2])[slot] += (stop - from) / 3600000.0;
            from = stop;
        }
    }

    // ---- pieces of answers ----

    private JsonObject userData(Driver d) {
        Map<String, String> car = d.cars.isEmpty() ? new HashMap<>() : d.cars.get(0);
        return o("name", d.name, "email", d.email, "mobile", d.mobile, "phone_code", d.phoneCode, "gender", d.gender,
                "profilepic", d.profilePic, "ratting", rating(d), "total_trip", completed(d),
                "ofline_online_status", d.status, "is_carry_box", "0", "working_days", d.workingDays,
                "car_number", or(car.get("car_number"), ""));
    }

    private JsonObject profile(Driver d) {
        Map<String, String> car = d.cars.isEmpty() ? new HashMap<>() : d.cars.get(0);
        JsonArray images = new JsonArray();
        for (Map.Entry<String, String> doc : d.documents.entrySet())
            if (!doc.getKey().endsWith("_expiry"))
                for (JsonElement url : JsonParser.parseString(doc.getValue()).getAsJsonArray())
                    images.add(o("type", doc.getKey(), "image", url.getAsString(), "name", doc.getKey(),
                            "expiry_date", or(d.documents.get(doc.getKey() + "_expiry"), "")));
        d.images.forEach(m -> images.add(GSON.toJsonTree(m)));
        return o("name", d.name, "email", d.email, "rating", rating(d), "mobile", d.mobile, "phone_code", d.phoneCode,
                "total_trip", "" + completed(d), "profilepic", d.profilePic, "licence_expiry_date",
                or(d.documents.get("driving_licence_expiry"), ""), "images", images, "car_model", car.get("car_model"),
                "car_color", car.get("car_color"), "car_number", car.get("car_number"), "car_year", car.get("car_year"),
                "car_make", car.get("car_make"), "car_doors", car.get("car_door"), "car_seating_capacity",
                car.get("car_seating_capacity"), "car_third_row_seating", car.get("third_row_seating"),
                "car_front_image", car.get("car_front"), "car_back_image", car.get("car_back"),
                "car_left_image", car.get("car_left"), "car_right_image", car.get("car_right"));
    }

    private JsonObject driverDetail(Driver d, String message) {
        return merge(status("1", message), o("driver_name", d.name, "profilepic", d.profilePic, "ratting", rating(d),
                "total_trip", completed(d), "organization_name", d.organization, "ofline_online_status", d.status));
    }

    private JsonArray documentFields() {
        JsonArray a = new JsonArray();
        for (String[] doc : DOCUMENTS)
            a.add(o("field_key", doc[0], "field_label", doc[1], "type", "1", "directory_name", "driver/documents/",
                    "to_show_expiry_date", doc[2], "is_mandatory", doc[3], "max_image_count", doc[4],
                    "expiry_date_key", doc[0] + "_expiry"));
        return a;
    }

    private JsonArray tripParams() {
        JsonArray a = new JsonArray();
        for (String[] p : TRIP_PARAMS) a.add(o("field_key", p[0], "field_label", p[1], "is_enabled", "1"));
        return a;
    }

    private static JsonArray reasons(String[] labels) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < labels.length; i++) a.add(o("field_key", "" + (i + 1), "field_label", labels[i]));
        return a;
    }

    private static JsonArray feedbackReasons() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < FEEDBACK_REASONS.length; i++) a.add(o("reason_id", "" + (i + 1), "reason_name", FEEDBACK_REASONS[i]));
        return a;
    }

    private JsonArray destinations(Driver d) {
        JsonArray a = new JsonArray();
        for (Map<String, String> m : d.destinations)
            a.add(merge(GSON.toJsonTree(m).getAsJsonObject(), o("is_default", m.get("id").equals(d.activeDestination) ? "1" : "0")));
        return a;
    }

    private int activationsLeft(Driver d) {
        // The window rolls rather than resetting at midnight. Only activations in the last 24
        // hours count, so each one frees its slot 24 hours after it was made.
        long dayStart = System.currentTimeMillis() - 24 * 3600_000L;
        return Math.max(0, destinationActivationsPerDay - (int) d.activations.stream().filter(x -> x > dayStart).count());
    }

    private String[] carType(Driver d, String carId) {
        Map<String, String> car = d == null ? null : first(d.cars, c -> c.get("sub_car_id").equals(carId));
        String type = car == null ? CAR_TYPES[0][0] : car.get("car_type_id");
        return or(first(List.of(CAR_TYPES), x -> x[0].equals(type)), CAR_TYPES[0]);
    }

    private int completed(Driver d) {
        return (int) trips.values().stream().filter(t -> d.id.equals(t.driverId) && ENDED.equals(t.status)).count();
    }

    private float rating(Driver d) {
        double sum = 0;
        for (Map<String, String> r : d.reviews) sum += num(r.get("ratting"));
        return d.reviews.isEmpty() ? 0f : (float) (Math.round(sum / d.reviews.size() * 10) / 10.0);
    }

    private void notify(Driver d, String text) {
        d.notifications.add(0, map("noty_id", "" + nextId++, "title", text, "userid", d.id,
                "date", format("MM/dd/yyyy hh:mm a", new Date()), "unread", "1"));
    }

    private String newToken() {
        // A token is random hex from java.util.Random followed by the hex nanosecond clock. It is
        // kept only in memory and matched by plain equality in handle and maskedCall.
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    // ---- small helpers ----

    static JsonObject status(String status, String message) {
        return o("response_status", status, "message", message);
    }

    /** A JSON object from name, value pairs; null values are left out. */
    static JsonObject o(Object... nameValue) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < nameValue.length; i += 2)
            if (nameValue[i + 1] != null) j.add((String) nameValue[i], nameValue[i + 1] instanceof JsonElement
                    ? (JsonElement) nameValue[i + 1] : GSON.toJsonTree(nameValue[i + 1]));
        return j;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    static Map<String, String> map(String... nameValue) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValue.length; i += 2) m.put(nameValue[i], or(nameValue[i + 1], ""));
        return m;
    }

    static <T> T first(Iterable<T> items, Predicate<T> test) {
        for (T t : items) if (test.test(t)) return t;
        return null;
    }

    static <T> T or(T value, T otherwise) {
        return value != null ? value : otherwise;
    }

    static String blank(String s) {
        return s == null || s.trim().isEmpty() ? null : s;
    }

    static String str(JsonObject j, String name) {
        return j.has(name) && !j.get(name).isJsonNull() ? j.get(name).getAsString() : null;
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int n = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (n * 2 > 9 ? n * 2 - 9 : n * 2) : n;
        }
        return sum % 10 == 0;
    }
}
