/*
 * Shows the full detail of one finished trip, using the trip-history record passed as a
 * serializable extra in the launching intent. onCreate builds the helper objects, then initControl
 * reads the record and fills the screen: fare rows, taxes, tips, total, images, rating and three
 * ListViews. The ListViews use inner adapters that read the lists held in activity fields. Rows
 * are shown or hidden based on resource flags, session values and whether the record's fields are
 * present. Amounts arrive as strings, are parsed and are printed with two decimals after the trip
 * currency. setToolbar runs after initControl, so its title replaces the one set there.
 */
package com.milador.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.CarpoolingRiders;
import com.milador.bean.Discount;
import com.milador.bean.Fare;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.TaxDataBean;
import com.milador.bean.TripHistoryBean;
import com.milador.converter.JalaliCalendar;
import com.milador.custom.CircleImageView;
import com.milador.custom.MyTextView;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryDetailActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Set to the activity in onCreate before initControl runs; every view built in code by the
     * layout helpers is created with it.
     */
    private Context context;
    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    /**
     * Trip currency prefix, decoded from the record's country currency in initControl and put
     * before every amount in the activity and its adapters.
     */
    private String currency;
    /**
     * Containers looked up in initControl; the carpool, tax, destination, promotion and
     * pending-due rows among them are switched between VISIBLE and GONE there.
     */
    private LinearLayout llMultipleDestinations, lltaxdata, llBeforeTaxes, llcarPool, llPaymentType, llBaseFare, llduration, lldistance, llHoldCharge, llminfare, llDiscount, llAdditionalFare, llPendingDue;
    private TextView tvPendingDue, tvSwyferidefees, tvRevenue;
    private ListView lvDestinationAddress, lvtaxDatalist, lvcarPoolRidersList;
    private MyTextView tvbeforeTaxtesamount;
    private CarPoolAdapter carpoolAdater;
    private DestinationAdapter destinationAdapter;
    private TaxAdapter taxAdapter;
    /**
     * Backing lists for the three adapters, taken from the trip record in initControl just before
     * each adapter is set, so the adapters never run before these are assigned.
     */
    private List<PlaceHistoryBean> destinationList = null;
    private List<TaxDataBean> taxList = null;
    private List<CarpoolingRiders> carpoolRiderList = null;
    private LinearLayout linearfees, linearrevenue;

    /**
     * Time-format extra from the intent; the value "1" makes initControl print the pickup time on
     * a 24-hour clock.
     */
    private String timeformat;

    /**
     * Adds a label-and-amount row to llAdditionalFare for each extra fare, with the label taking
     * the free width. If a fare has a non-empty description, a second text line is added under it
     * with a 20dp start margin and a 10dp bottom margin. The amount prefix comes from the
     * session's KEY_CURRENCY value, not from the trip's decoded currency field.
     */
    private void fillAdditionalFare(List<Fare> fareList) {
        for (Fare fare : fareList) {
            LinearLayout linearLayout = getHorizontalLinearLayout();
            TextView tvLabel = getTextViewWithWeight(1);
            tvLabel.setText(fare.getLabel());
            TextView tvAmount = getTextView(0, 0);
            tvAmount.setText(objSessionManager.getStringDetail(constant.KEY_CURRENCY) + fare.getRate());
            linearLayout.addView(tvLabel);
            linearLayout.addView(tvAmount);
            llAdditionalFare.addView(linearLayout);
            if (fare.getDescription() != null && fare.getDescription().length() > 0) {
                TextView tvDescription = getTextView(objUtils.getDp(10), objUtils.getDp(20));
                tvDescription.setText(fare.getDescription());
                llAdditionalFare.addView(tvDescription);
            }
        }
    }

    /**
     * Adds one row to llDiscount per discount, showing the name and the value as a negative
     * amount, for example "-" + currency + "5". A non-empty discount detail adds an indented line
     * below with no bottom margin. The caller runs this only for a non-null, non-empty list.
     */
    private void fillDiscountData(List<Discount> discountList) {
        for (Discount disc : discountList) {
            LinearLayout linearLayout = getHorizontalLinearLayout();
            TextView tvFee = getTextViewWithWeight(1);
            tvFee.setText(disc.getDiscountName());
            TextView tvFeeValue = getTextView(0, 0);
            tvFeeValue.setText("-" + currency + disc.getDiscountValue());
            linearLayout.addView(tvFee);
            linearLayout.addView(tvFeeValue);
            llDiscount.addView(linearLayout);
            if (disc.getDiscountDetail() != null && disc.getDiscountDetail().length() > 0) {
                TextView tvDescription = getTextView(0, objUtils.getDp(20));
                tvDescription.setText(disc.getDiscountDetail());
                llDiscount.addView(tvDescription);
            }
        }
    }

    /**
     * Row container for the code-built fare and discount lines: full width, wrap height, 20dp
     * start and end margins, children laid out side by side.
     */
    private LinearLayout getHorizontalLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(objUtils.getDp(20));
        layoutParams.setMarginEnd(objUtils.getDp(20));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * Builds a wrap-content black 15sp text view in the light typeface. dp becomes the bottom
     * margin and marginStart the start margin, both already in pixels, since callers pass
     * objUtils.getDp results or 0.
     */
    private TextView getTextView(int dp, int marginStart) {
        MyTextView textView = new MyTextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(marginStart);
        layoutParams.setMargins(0, 0, 0, dp);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "MyriadPro_Light.otf"));
        return textView;
    }

    /**
     * Width 0 plus the given weight lets this label take the space left in a horizontal row, so
     * the amount view added after it sits at the row's end.
     */
    private TextView getTextViewWithWeight(float weight) {
        MyTextView textView = new MyTextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "MyriadPro_Light.otf"));
        return textView;
    }

    /**
     * Reads the trip record from the intent extras and fills every section. Nothing is filled when
     * the record is null. The discount and extra-fare helpers run after llDiscount and
     * llAdditionalFare are looked up, because they add views to those containers.
     */
    private void initControl() {
        TripHistoryBean.TripHistoryArrayBean historyBean = (TripHistoryBean.TripHistoryArrayBean) getIntent()
                .getExtras().getSerializable(constant.KEY_HISTORY_DATA);

        if (historyBean != null) {
            // The currency must be set first, because every amount formatted below and in the
            // adapters uses it as a prefix.
            currency = Utils.decode(historyBean.getCountryCurrency());
            timeformat = getIntent().getExtras().getString(constant.KEY_HISTORY_TIME_FORMAT);

            LinearLayout llPromoCode = (LinearLayout) findViewById(R.id.llPromoCode);
            TextView tvDeductedAmount = (TextView) findViewById(R.id.tvDeductedAmount);
            TextView tvPromoCodeBenefit = (TextView) findViewById(R.id.tvPromoCodeBenefit);
            linearfees = (LinearLayout) findViewById(R.id.linearfees);
            linearrevenue = (LinearLayout) findViewById(R.id.linearrevenue);
            llminfare = (LinearLayout) findViewById(R.id.llminfare);
            tvSwyferidefees = (TextView) findViewById(R.id.tvSwyferidefees);
            tvRevenue = (TextView) findViewById(R.id.tvRevenue);
            llBeforeTaxes = (LinearLayout) findViewById(R.id.llBeforeTaxes);
            lltaxdata = (LinearLayout) findViewById(R.id.lltaxdata);
            llcarPool = (LinearLayout) findViewById(R.id.llcarPool);
            llPaymentType = (LinearLayout) findViewById(R.id.llPaymentType);
            llBaseFare = (LinearLayout) findViewById(R.id.llBaseFare);
            llduration = (LinearLayout) findViewById(R.id.llduration);
            llHoldCharge = (LinearLayout) findViewById(R.id.llHoldCharge);
            lldistance = (LinearLayout) findViewById(R.id.lldistance);
            lvtaxDatalist = (ListView) findViewById(R.id.lvtaxDatalist);
            lvcarPoolRidersList = (ListView) findViewById(R.id.lvcarPoolRidersList);
            tvbeforeTaxtesamount = (MyTextView) findViewById(R.id.tvbeforeTaxtesamount);
            llDiscount = (LinearLayout) findViewById(R.id.llDiscount);
            llAdditionalFare = (LinearLayout) findViewById(R.id.llAdditionalFare);

            // Empty or null lists add no rows, so the containers keep only what the layout
            // defines.
            if (historyBean.getDiscountList() != null &&
                    historyBean.getDiscountList().size() > 0) {
                fillDiscountData(historyBean.getDiscountList());
            }
            if (historyBean.getAdditionalFares() != null &&
                    historyBean.getAdditionalFares().size() > 0) {
                fillAdditionalFare(historyBean.getAdditionalFares());
            }

            llPendingDue = (LinearLayout) findViewById(R.id.llPendingDue);
            tvPendingDue = (TextView) findViewById(R.id.tvPendingDue);
            // The pending-due row appears only for a non-empty amount, which is printed as-is
            // after the currency without number formatting.
            if (historyBean.getPendingDueAmount() != null &&
                    historyBean.getPendingDueAmount().length() > 0) {
                llPendingDue.setVisibility(View.VISIBLE);
                String amt = currency + historyBean.getPendingDueAmount();
                tvPendingDue.setText(amt);
            } else {
                llPendingDue.setVisibility(View.GONE);
            }

            // A trip with carpool riders hides the single-rider rows for payment type, base fare,
            // duration, hold charge and distance; the rider list is shown near the end of this
            // method instead.
            if (historyBean.getCarpoolingRidersList() != null && historyBean.getCarpoolingRidersList().size() > 0) {
                llPaymentType.setVisibility(View.GONE);
                llBaseFare.setVisibility(View.GONE);
                llduration.setVisibility(View.GONE);
                llHoldCharge.setVisibility(View.GONE);
                lldistance.setVisibility(View.GONE);
            } else {
                llPaymentType.setVisibility(View.VISIBLE);
                llBaseFare.setVisibility(View.VISIBLE);
                llduration.setVisibility(View.VISIBLE);
                llHoldCharge.setVisibility(View.VISIBLE);
                lldistance.setVisibility(View.VISIBLE);
            }

            // The platform fee and revenue rows appear only when the organization_key string
            // resource matches this fixed key; for any other key both rows are hidden.
            if (getResources().getString(R.string.organization_key).equalsIgnoreCase
                    ("86W152")) {
                linearfees.setVisibility(View.VISIBLE);
                linearrevenue.setVisibility(View.VISIBLE);

                // The fee is shown as a deduction. For example, a cut-off of "8.5" displays as "-"
                // + currency + "8.50".
                if (historyBean.getCut_off() != null && historyBean.getCut_off().length() > 0) {
                    Double dFees = Double.parseDouble(historyBean.getCut_off());
                    String fees = currency + String.format(Locale.ENGLISH, "%.2f",
                            dFees);
                    tvSwyferidefees.setText("-" + fees);
                } else {
                    tvSwyferidefees.setVisibility(View.GONE);
                }

                // Revenue is actual payment minus cut-off, so it needs both values. For example,
                // 50.00 − 8.25 gives 41.75. If either value is missing, only the revenue text view
                // is hidden, not its row.
                if (historyBean.getActualPayment() != null && historyBean.getActualPayment().length() > 0 &&
                        historyBean.getCut_off() != null && historyBean.getCut_off().length() > 0) {

                    Double duetRevenue = Double.parseDouble(historyBean.getActualPayment())
                            - Double.parseDouble(historyBean.getCut_off());
                    String revenue = currency + String.format(Locale.ENGLISH, "%.2f",
                            duetRevenue);
                    tvRevenue.setText(revenue);

                } else {
                    tvRevenue.setVisibility(View.GONE);
                }

            } else {
                linearfees.setVisibility(View.GONE);
                linearrevenue.setVisibility(View.GONE);
            }

            TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
            tvUserName.setText(historyBean.getRiderName().toUpperCase());

            TextView tvTime = (TextView) findViewById(R.id.tvTime);

            // The default text is pickup date, the localized "at" label, then the stored time. The
            // two branches below may replace it.
            String sTime = historyBean.getPickupTime() + " "
                    + getString(R.string.lbl_at) + " "
                    + historyBean.getTime();

            // Format "1" reparses the stored 12-hour time with an English locale, so AM/PM parse
            // whatever the device language is, and reprints it as 24-hour. For example, "02:30 PM"
            // becomes "14:30".
            if (timeformat.equals("1")) {
                SimpleDateFormat timeformats = new SimpleDateFormat("HH:mm");
                SimpleDateFormat timeformat1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                Date time = null;
                try {
                    time = timeformat1.parse(historyBean.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sTime = historyBean.getPickupTime() + " "
                        + getString(R.string.lbl_at) + " "
                        + timeformats.format(time);
            }

            // Persian language shows the pickup date in the Jalali calendar
            if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).equals("fa")) {
                // The pickup date is split on "/" and read as month/day/year: part 2 is the year,
                // part 0 the month made zero-based for YearMonthDate, and part 1 the day. The
                // converted date has its slashes turned into dashes, and the line then shows the
                // time without AM/PM, an Arabic comma, and that date. Running after the 24-hour
                // branch, this replaces its result for Persian.
                String dproduceArray[] = historyBean.getPickupTime().split("/");
                String date = ("" + JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(Integer.parseInt(dproduceArray[2]), Integer.parseInt(dproduceArray[0]) - 1, Integer.parseInt(dproduceArray[1])))).replaceAll("/", "-");
                sTime = historyBean.getTime().replaceAll("AM","").replaceAll("PM","") + " \u060c " + date;
            }

            tvTime.setText(sTime);

            TextView tvCarName = (TextView) findViewById(R.id.tvCarName);
            TextView tvPickupLocation = (TextView) findViewById(R.id.tvPickupLocation);
            tvPickupLocation.setText(historyBean.getPickupAddress());
            TextView tvDropOffLocation = (TextView) findViewById(R.id.tvDropOffLocation);
            tvDropOffLocation.setText(historyBean.getDestinationAddress());
            // Duration is printed with two decimals next to the plural minutes label, and
            // is_to_show_label_first decides which comes first. For example, 12.5 gives "12.50
            // <minutes>". A parse failure is caught, and the label keeps its layout text.
            if (historyBean.getDuration() != null && !historyBean.getDuration().equalsIgnoreCase("")) {
                try {
                    Double duration = Double.parseDouble(historyBean.getDuration());
                    TextView tvTimeLabel = (TextView) findViewById(R.id.tvDurationLabel);

                    String s;

                    if (getResources().getBoolean(R.bool.is_to_show_label_first)) {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                getResources().getString(R.string.lbl_minutes), String.format(Locale.ENGLISH, "%.2f", duration));

                    } else {

                        s = String.format(Locale.ENGLISH, "%s %s",
                                String.format(Locale.ENGLISH, "%.2f", duration),
                                getResources().getString(R.string.lbl_minutes));
                    }

                    tvTimeLabel.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The per-minute price goes into the view with id tvDuration, so that id holds a
            // price, not a time.
            if (historyBean.getMntPrice() != null && !historyBean.getMntPrice().equalsIgnoreCase("")) {
                try {
                    Double minprice = Double.parseDouble(historyBean.getMntPrice());
                    TextView tvMinPrice = (TextView) findViewById(R.id.tvDuration);

                    tvMinPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", minprice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Distance uses the unit string from the record rather than a resource label. For
            // example, "7.3" with unit "km" gives "7.30 km", or "km 7.30" when the label goes
            // first.
            if (historyBean.getDistanceKm() != null && !historyBean.getDistanceKm().equalsIgnoreCase("")) {
                try {
                    Double distance = Double.parseDouble(historyBean.getDistanceKm());

                    TextView tvDistanceLabel = (TextView) findViewById(R.id.tvDistanceLabel);

                    String s;

                    if (getResources().getBoolean(R.bool.is_to_show_label_first)) {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                historyBean.getDistanceMeasurement(), String.format(Locale.ENGLISH, "%.2f", distance));
                    } else {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                String.format(Locale.ENGLISH, "%.2f", distance),
                                historyBean.getDistanceMeasurement());
                    }

                    tvDistanceLabel.setText(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The per-distance price goes into the view with id tvDistance.
            if (historyBean.getKmPrice() != null && !historyBean.getKmPrice().equalsIgnoreCase("")) {
                try {
                    Double kprice = Double.parseDouble(historyBean.getKmPrice());
                    TextView tvkPrice = (TextView) findViewById(R.id.tvDistance);
                    tvkPrice.setText(currency + String.format(Locale.ENGLISH, "%.2f", kprice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            TextView tvBaseFare = (TextView) findViewById(R.id.tvBaseFare);
            // A null or non-numeric base fare throws inside the try; the exception is printed, and
            // the base fare text stays as in the layout.
            try {
                Double dBaseFare = Double.parseDouble(historyBean.getBaseFare());
                tvBaseFare.setText(currency + String.format(Locale.ENGLISH, "%.2f", dBaseFare));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With is_show_pramotion off, both the minimum-fare and promo-code rows are hidden
            // whatever the record says. With it on, each row follows its own "1" flag.
            if (getResources().getBoolean(R.bool.is_show_pramotion)) {
                if (historyBean.getIsappliedMinimumFare() != null && historyBean.getIsappliedMinimumFare().equals("1")) {
                    llminfare.setVisibility(View.VISIBLE);
                } else {
                    llminfare.setVisibility(View.GONE);
                }

                if (historyBean.getIsPromotion().equals("1")) {
                    llPromoCode.setVisibility(View.VISIBLE);
                    // The deducted amount is shown as a negative two-decimal value. The benefit
                    // text is set only inside this check, so an empty deducted amount also leaves
                    // the benefit unset.
                    if (historyBean.getDeductedAmount() != null && historyBean.getDeductedAmount().length() > 0) {
                        try {
                            Double deductedAmt = Double.parseDouble(historyBean.getDeductedAmount());
                            tvDeductedAmount.setText("-" + currency + String.format(Locale.ENGLISH, "%.2f", deductedAmt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvPromoCodeBenefit.setText("- " + historyBean.getPromocodeBenefit());
                    }
                } else {
                    llPromoCode.setVisibility(View.GONE);
                }
            } else {
                llminfare.setVisibility(View.GONE);
                llPromoCode.setVisibility(View.GONE);
            }

            TextView tvHoldCharge = (TextView) findViewById(R.id.tvHoldCharge);
            try {
                double dHoldCharge = Double.parseDouble(historyBean.getHoldCharge());
                tvHoldCharge.setText(currency + String.format(Locale.ENGLISH, "%.2f", dHoldCharge));
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView tvHoldTime = (TextView) findViewById(R.id.tvHoldTime);
            // A hold time equal to zero hides its label. Other values are shown as the raw string,
            // without two-decimal formatting.
            if (Double.parseDouble(historyBean.getHoldTime()) == 0.00) {
                tvHoldTime.setVisibility(View.GONE);
            } else {

                String s;
                // Values from 1 up to but not including 2 take the singular minute label;
                // everything else takes the plural. For example, "1.5" gives "1.5 <minute>" and
                // "0.5" gives "0.5 <minutes>".
                if (Double.parseDouble(historyBean.getHoldTime()) >= 1 && Double.parseDouble(historyBean.getHoldTime()) < 2) {
                    if (getResources().getBoolean(R.bool.is_to_show_label_first)) {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                getResources().getString(R.string.lbl_minute),
                                historyBean.getHoldTime());
                    } else {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                historyBean.getHoldTime(),
                                getResources().getString(R.string.lbl_minute));
                    }
                } else {

                    if (getResources().getBoolean(R.bool.is_to_show_label_first)) {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                getResources().getString(R.string.lbl_minutes),
                                historyBean.getHoldTime());
                    } else {
                        s = String.format(Locale.ENGLISH, "%s %s",
                                historyBean.getHoldTime(),
                                getResources().getString(R.string.lbl_minutes));
                    }

                }
                tvHoldTime.setText(s);
            }

            TextView tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
            tvPaymentType.setText(historyBean.getPaymentType());

            LinearLayout llTollCharge = (LinearLayout) findViewById(R.id.llTollCharge);
            TextView tvTollCharge = (TextView) findViewById(R.id.tvTollCharge);
            // The toll row is shown only for a positive amount. If parsing fails, the catch leaves
            // the row's visibility as the layout set it.
            try {
                double tollCharge = Double.parseDouble(historyBean.getTollPrice());
                String toll = currency + String.format(Locale.ENGLISH, "%.2f", tollCharge);

                if (tollCharge > 0) {
                    llTollCharge.setVisibility(View.VISIBLE);
                    tvTollCharge.setText(toll);
                } else {
                    llTollCharge.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout llTip = (LinearLayout) findViewById(R.id.llTip);
            LinearLayout llTipInTotal = (LinearLayout) findViewById(R.id.llTipInTotal);
            TextView tvTip = (TextView) findViewById(R.id.tvTip);
            TextView tvTipInTotal = (TextView) findViewById(R.id.tvTipInTotal);

            // A tip appears either in the row inside the total block or in the separate tip row,
            // chosen by is_to_include_tip_in_total. Both text views get the same value, so
            // switching the flag needs no other change here.
            if (historyBean.getTipPrice() != null && historyBean.getTipPrice().length() > 0) {
                if (getResources().getBoolean(R.bool.is_to_include_tip_in_total)) {
                    llTipInTotal.setVisibility(View.VISIBLE);
                    llTip.setVisibility(View.GONE);
                } else {
                    llTipInTotal.setVisibility(View.GONE);
                    llTip.setVisibility(View.VISIBLE);
                }

                try {
                    double tipPrice = Double.parseDouble(historyBean.getTipPrice());
                    String tip = currency + String.format(Locale.ENGLISH, "%.2f", tipPrice);
                    tvTip.setText(tip);
                    tvTipInTotal.setText(tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                llTip.setVisibility(View.GONE);
                llTipInTotal.setVisibility(View.GONE);
            }

            TextView tvTotal = (TextView) findViewById(R.id.tvTotal);
            String total = "";
            // With no actual payment the total is currency + "0.00", and neither the commission
            // branch nor the tip runs.
            if (historyBean.getActualPayment() != null && historyBean.getActualPayment().length() > 0) {
                double actualPayment = 0.0;
                // With admin commission cut and both values present, the total is the before-tax
                // amount minus the cut-off, and the actual payment is not used. For example, a
                // before-tax amount of 30.00 and a cut-off of 6.00 give 24.00. The actual payment
                // must still be non-empty for this branch to run.
                if (getResources().getBoolean(R.bool.is_admin_commision_cut)
                        && historyBean.getBeforetax() != null && historyBean.getBeforetax().length() > 0
                        && historyBean.getCut_off() != null && historyBean.getCut_off().length() > 0) {
                    actualPayment = (Double.parseDouble(historyBean.getBeforetax())) - Double.parseDouble(historyBean.getCut_off());
                } else {
                    actualPayment = Double.parseDouble(historyBean.getActualPayment());
                }

                // The tip is added only when the same flag that shows it inside the total is on.
                // For example, 24.00 plus a tip of 3.50 gives 27.50.
                if (historyBean.getTipPrice() != null && historyBean.getTipPrice().length() > 0) {
                    try {
                        if (getResources().getBoolean(R.bool.is_to_include_tip_in_total)) {
                            actualPayment += Double.valueOf(Double.parseDouble(historyBean.getTipPrice()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                total = currency + String.format(Locale.ENGLISH, "%.2f", actualPayment);
            } else {
                total = currency + "0.00";
            }
            tvTotal.setText(total);

            // The car name view shows the total, the same text as tvTotal.
            tvCarName.setText(total);

            // This title is replaced by the trip-history title when setToolbar runs after
            // initControl.
            MyTextView toolTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
            toolTitle.setText(getResources().getText(R.string.lbl_trip_info));
            ImageView imgDriver = (CircleImageView) findViewById(R.id.imgDriver);
            String riderImage = historyBean.getRiderImage();
            if (riderImage != null && riderImage.length() > 0) {
                // The profile image URL is the base URL + rider folder + "/" + profile folder +
                // "/" + the stored file name. An empty name shows the placeholder drawable
                // instead.
                Picasso.with(this)
                        .load(getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_rider) + "/" + getResources().getString(R.string.amazon_profile) + "/" + riderImage)
                        .into(imgDriver);
            } else {
                imgDriver.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_place_icon));
            }

            ImageView imgMap = (ImageView) findViewById(R.id.imgMap);

            if (historyBean.getPathImage() != null && historyBean.getPathImage().length() > 0) {
                // The trip bucket name is joined straight to the stored path with no separator
                // added, so any needed slash must already be in one of them. With no path, the map
                // image keeps its layout content.
                String pathImage = getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_trip_bucket_name) + historyBean.getPathImage();
                Log.e("pathImage", pathImage);
                Picasso.with(this)
                        .load(pathImage)
                        .into(imgMap);
            }

            RatingBar ratUserRattings = (RatingBar) findViewById(R.id.ratUserRattings);
            // The rating value below is set whether or not the bar is visible; the flag only
            // controls visibility.
            if (getResources().getBoolean(R.bool.is_rating_feature_enabled)) {
                ratUserRattings.setVisibility(View.VISIBLE);
            } else {
                ratUserRattings.setVisibility(View.GONE);
            }

            // An empty or missing rating shows zero stars. An unparsable one leaves the bar's
            // current rating unchanged.
            if (historyBean.getRatting() != null && !historyBean.getRatting().equals("")) {
                try {

                    ratUserRattings.setRating(Float.valueOf(Float.parseFloat(historyBean.getRatting())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ratUserRattings.setRating(0);
            }

            llMultipleDestinations = (LinearLayout) findViewById(R.id.llMultipleDestinations);
            lvDestinationAddress = (ListView) findViewById(R.id.lvDestinationAddress);
            destinationList = historyBean.getDestinationList();
            // The destinations section is shown for any non-null list, including an empty one; the
            // adapter reads destinationList when the ListView asks for rows.
            if (destinationList != null) {
                llMultipleDestinations.setVisibility(View.VISIBLE);
                destinationAdapter = new DestinationAdapter();
                lvDestinationAddress.setAdapter(destinationAdapter);
            } else {
                llMultipleDestinations.setVisibility(View.GONE);
            }

            // Tax rows appear only when the session's tax flag is "1". A missing before-tax amount
            // shows as 0.00. If the tax list is null or empty, both the tax list and the
            // before-tax row are hidden again, even though the amount text was already set.
            if (objSessionManager.getStringDetail(constant.KEY_IS_TAX_ENABLE) != null && objSessionManager.getStringDetail(constant.KEY_IS_TAX_ENABLE).equals("1")) {
                taxList = historyBean.getTaxdataList();
                llBeforeTaxes.setVisibility(View.VISIBLE);
                Double beforeAmount = historyBean.getBeforetax() != null && historyBean.getBeforetax().length() > 0 ?
                        Double.valueOf(Double.parseDouble(historyBean.getBeforetax())) : 0.0;
                tvbeforeTaxtesamount.setText(String.format("%s%s", currency, String.format(Locale.ENGLISH, "%.2f", beforeAmount)));
                taxList = historyBean.getTaxdataList();
                if (taxList != null && taxList.size() > 0) {
                    lltaxdata.setVisibility(View.VISIBLE);
                    taxAdapter = new TaxAdapter();
                    lvtaxDatalist.setAdapter(taxAdapter);
                } else {
                    lltaxdata.setVisibility(View.GONE);
                    llBeforeTaxes.setVisibility(View.GONE);
                }
            } else {
                lltaxdata.setVisibility(View.GONE);
                llBeforeTaxes.setVisibility(View.GONE);

            }

            // The rider list must be stored in carpoolRiderList before CarPoolAdapter is set,
            // because getCount and getView read that field.
            if (historyBean.getCarpoolingRidersList() != null && historyBean.getCarpoolingRidersList().size() > 0) {
                llcarPool.setVisibility(View.VISIBLE);
                carpoolRiderList = historyBean.getCarpoolingRidersList();
                carpoolAdater = new CarPoolAdapter();
                lvcarPoolRidersList.setAdapter(carpoolAdater);

            } else {
                llcarPool.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets the toolbar as the action bar, sets the trip-history title and puts the back icon on
     * the left image, with this activity handling its clicks in onClick.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView toolTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        toolTitle.setText(getResources().getText(R.string.lbl_trip_history));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    /**
     * Wraps the base context with the app's chosen locale, so strings, booleans and layouts here
     * resolve for that language; the Persian date branch in initControl checks the session
     * language separately.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /**
     * Only the toolbar's left image is handled, and it closes the screen. Clicks from any other
     * view do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.streetcar.partner.R.id.imgLeft:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * The helpers and context must exist before initControl, because it and the view builders use
     * constant, objSessionManager, objUtils and context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        constant = new Constant();
        objSessionManager = new SessionManager(this);
        objUtils = new Utils(this);
        context = this;

        initControl();
        setToolbar();

    }

    /**
     * Holds the views of a destination row. The remove icon is hidden once, when the holder is
     * created, because this screen only displays destinations.
     */
    private class ViewHolder {
        private TextView tvDropOffLocation;
        private ImageView imgRemoveDropOff;

        public ViewHolder(View v) {
            tvDropOffLocation = (TextView) v.findViewById(R.id.tvDropOffLocation);
            imgRemoveDropOff = (ImageView) v.findViewById(R.id.imgRemoveDropOff);
            imgRemoveDropOff.setVisibility(View.GONE);
        }
    }

    /**
     * Lists addresses from destinationList with recycled row_destination views. getItem and
     * getItemId return null and 0, so rows carry no item data.
     */
    private class DestinationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports one row fewer than the list holds, so the final entry of destinationList is
            // never rendered here. For example, three stored places give two rows.
            return destinationList.size() - 1;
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
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated and tagged with its holder only when none is recycled.
            // Recycled views reuse the tagged holder and skip the findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.row_destination, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvDropOffLocation.setText(destinationList.get(i).getAddressLine1());

            return convertView;
        }
    }

    private class TaxViewHolder {
        private TextView tvTaxlabel;
        private TextView tvTaxRate;

        public TaxViewHolder(View v) {
            tvTaxlabel = (TextView) v.findViewById(R.id.tvTaxlabel);
            tvTaxRate = (TextView) v.findViewById(R.id.tvTaxRate);
        }
    }

    /**
     * Shows one row per tax entry, as label with rate in brackets, then the after-tax charge as a
     * currency amount.
     */
    private class TaxAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taxList.size();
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
        public View getView(int i, View convertView, ViewGroup parent) {
            TaxViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.row_tax_data, parent, false);

                holder = new TaxViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TaxViewHolder) convertView.getTag();
            }

            holder.tvTaxlabel.setText(taxList.get(i).getLabel() + " (" + taxList.get(i).getRate() + "%)");
            // An empty or missing after-tax charge shows as 0.00. For example, a label "VAT" with
            // rate "9" and charge "2.7" displays "VAT (9%)" and currency + "2.70".
            Double amount = taxList.get(i).getAftertaxcharge() != null && taxList.get(i).getAftertaxcharge().length() > 0 ?
                    Double.valueOf(Double.parseDouble(taxList.get(i).getAftertaxcharge())) : 0.0;
            holder.tvTaxRate.setText(String.format("%s%s", currency, String.format("%.2f", amount)));

            return convertView;
        }
    }

    private class CarPoolViewHolder {
        private TextView tvRiderName;
        private TextView tvRiderFare;
        private TextView tvRiderPayment;

        public CarPoolViewHolder(View v) {
            tvRiderName = (TextView) v.findViewById(R.id.tvRiderName);
            tvRiderFare = (TextView) v.findViewById(R.id.tvRiderFare);
            tvRiderPayment = (TextView) v.findViewById(R.id.tvRiderPayment);
        }
    }

    /**
     * One row per carpool rider with name, total fare and payment type. It is attached only when
     * initControl found a non-empty rider list.
     */
    private class CarPoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carpoolRiderList.size();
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
        public View getView(int i, View convertView, ViewGroup parent) {
            CarPoolViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.row_carpool_data, parent, false);

                holder = new CarPoolViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CarPoolViewHolder) convertView.getTag();
            }
            holder.tvRiderName.setText(carpoolRiderList.get(i).getRiderName());

            // A missing total fare shows as 0.00. Otherwise it is parsed and printed with two
            // decimals, so "12" becomes currency + "12.00".
            Double amount = carpoolRiderList.get(i).getTotalFare() != null && carpoolRiderList.get(i).getTotalFare().length() > 0 ?
                    Double.valueOf(Double.parseDouble(carpoolRiderList.get(i).getTotalFare())) : 0.0;
            holder.tvRiderFare.setText(String.format("%s%s", currency, String.format("%.2f", amount)));
            holder.tvRiderPayment.setText(carpoolRiderList.get(i).getPaymentType());
            return convertView;
        }
    }
}
