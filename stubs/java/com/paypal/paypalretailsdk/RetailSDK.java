// Stand-in for the card-payment service (billing): answers unpaid; only test code may set it to paid (see the class comment).
package com.paypal.paypalretailsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eclipsesource.v8.V8Array;
import com.paypal.instrumentation.facade.TrackingRouter;
import com.paypal.instrumentation.facade.TrackingRouterImpl;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Stand-in for the card-payment service (a billing service that cannot run here): the SDK's entry
 * point, answering as a service that takes no money. The merchant initialises from any credential
 * with an access token; the device manager finds and connects one card reader (the stand-in's);
 * every payment begun on a transaction from {@link #createTransaction(BigDecimal)} completes as
 * declined (error code "declined"), or "noReader" before a reader is connected.
 *
 * Test-only paid hook: {@code RetailSDK.setPaidForTest(true)} (package-private, static) makes
 * later payments complete as paid: no error, and the transaction's invoice gets status PAID, the
 * amount as its total and a new PayPal id. Only test code may call it (from a test in package
 * com.paypal.paypalretailsdk); no main code does. {@code setPaidForTest(false)} restores unpaid.
 */
public class RetailSDK {

    private static final String LOG_TAG = "RetailSDK";

    /** The application context given to initialize. */
    public static Context sContext;

    private static a sAppState;
    private static AppInfo sAppInfo;
    private static Merchant sMerchant;
    private static boolean sPaid;
    private static final DeviceManager sDeviceManager = new DeviceManager();

    /** The app's state as the SDK asks for it. */
    public interface a {
        Activity getCurrentActivity();

        boolean getIsTabletMode();
    }

    /** Told the outcome of initializeMerchant. */
    public interface e {
        void merchantInitialized(RetailSDKException error, Merchant merchant);
    }

    /** Test-only paid hook; see the class comment. */
    static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static void initialize(Context context, a appState, AppInfo appInfo) throws RetailSDKException {
        sContext = context.getApplicationContext();
        sAppState = appState;
        sAppInfo = appInfo;
        Log.i(LOG_TAG, "initialized for " + appInfo.name + " " + appInfo.version + " (" + appInfo.build + ")");
    }

    /**
     * Answers at once: an error before initialize or for a credential without an access token,
     * otherwise the merchant.
     */
    public static void initializeMerchant(SdkCredential credential, e callback) {
        if (sContext == null) {
            callback.merchantInitialized(new RetailSDKException("notInitialized", "RetailSDK.initialize has not run"), null);
        } else if (credential == null || credential.accessToken == null || credential.accessToken.isEmpty()) {
            callback.merchantInitialized(new RetailSDKException("invalidCredential", "No access token"), null);
        } else {
            sMerchant = new Merchant(credential);
            callback.merchantInitialized(null, sMerchant);
        }
    }

    public static a getAppState() {
        return sAppState;
    }

    public static DeviceManager getDeviceManager() {
        return sDeviceManager;
    }

    public static TrackingRouter getTrackingRouter() {
        return TrackingRouterImpl.getInstance();
    }

    public static void log(logLevel level, String tag, String message) {
        int priority = level.getValue() >= logLevel.error.getValue() ? Log.ERROR
                : level.getValue() >= logLevel.warn.getValue() ? Log.WARN
                : level.getValue() >= logLevel.info.getValue() ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, message);
    }

    /** A new argument array of the SDK's JS engine. */
    public static V8Array jsArgs() {
        return PayPalRetailObject.getEngine().createJsArray();
    }

    /**
     * A transaction for the amount, taken from the signed-in merchant with the connected reader.
     */
    public static TransactionContext createTransaction(BigDecimal total) {
        return new BillingTransaction(total);
    }

    /** The card readers of the stand-in: one reader, found by every search. */
    public static class DeviceManager {

        private boolean readerConnected;

        /** Finds and connects the reader. */
        public void startReaderScan() {
            readerConnected = true;
        }

        /**
         * Finds and connects the reader, then calls back with no error. The stand-in's reader has
         * no JS device object, so the device passed is null.
         */
        public void searchAndConnect(CardReaderSearch.ConnectionCallback callback) {
            startReaderScan();
            callback.connection(null, null);
        }
    }

    /** The stand-in's transaction: completes each payment at once, as declined unless paid. */
    private static class BillingTransaction extends TransactionContext {

        private final BillingInvoice invoice;
        private CompletedHandler completedHandler;

        BillingTransaction(BigDecimal total) {
            invoice = new BillingInvoice(total);
        }

        @Override
        public void setCompletedHandler(CompletedHandler onCompletedTransaction) {
            completedHandler = onCompletedTransaction;
        }

        @Override
        public TransactionContext beginPayment(PaymentOptions options) {
            RetailSDKException error = null;
            if (sMerchant == null) {
                error = new RetailSDKException("noMerchant", "No merchant is signed in");
            } else if (!sDeviceManager.readerConnected) {
                error = new RetailSDKException("noReader", "No card reader is connected");
            } else if (!sPaid) {
                error = new RetailSDKException("declined", "The payment was declined");
            } else {
                invoice.payPalId = "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
                invoice.status = InvoiceStatus.PAID;
            }
            if (completedHandler != null) {
                completedHandler.transactionCompleted(error, null);
            }
            return this;
        }

        @Override
        public Invoice getInvoice() {
            return invoice;
        }
    }

    /** The stand-in transaction's invoice: its total, and once paid its status and PayPal id. */
    private static class BillingInvoice extends Invoice {

        private final BigDecimal total;
        private String payPalId;
        private InvoiceStatus status = InvoiceStatus.UNPAID;

        BillingInvoice(BigDecimal total) {
            this.total = total;
        }

        @Override
        public BigDecimal getTotal() {
            return total;
        }

        @Override
        public String getPayPalId() {
            return payPalId;
        }

        @Override
        public InvoiceStatus getStatus() {
            return status;
        }
    }
}
