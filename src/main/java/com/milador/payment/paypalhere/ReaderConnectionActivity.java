/*
 * Work moves in one line from onCreate to connectReader, then takePayment, and ends in either a
 * post to RxBus or showFailure. Each SDK callback hops to the main thread before it touches views
 * or finishes the screen. The transaction field is shared along the way: it is read for the amount
 * and then given the invoice id before it is posted. onCreate must bind the status views before
 * connecting, because every later step writes to them.
 */
package com.milador.payment.paypalhere;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.paypal.paypalretailsdk.CardReaderSearch;
import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.Receipt;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.TransactionContext;
import com.milador.R;
import com.milador.payment.Transaction;
import com.milador.util.App;

import java.math.BigDecimal;

/**
 * Opened by PaypalHere once the merchant is ready, with the Transaction in extra "transaction". It
 * connects the card reader through the SDK's device manager, then takes the transaction's amount.
 * A paid result gets the invoice's PayPal id as transaction id and is posted on RxBus under
 * "message_payment_success", which TripSummaryActivity saves; a failure is shown and nothing is
 * posted.
 */
public class ReaderConnectionActivity extends AppCompatActivity {

    private Transaction transaction;
    private TextView tvStatus;
    private ProgressBar pbPayment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language stored in the session, so this screen's strings
        // load in that language; with no language chosen the context passes through unchanged.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_connection);
        // The extra has to be present: its amount is read on the next line and again in
        // takePayment.
        transaction = getIntent().getParcelableExtra("transaction");
        ((TextView) findViewById(R.id.tvPaymentAmount)).setText(getString(R.string.payment_amount, transaction.getAmount()));
        tvStatus = (TextView) findViewById(R.id.tvPaymentStatus);
        pbPayment = (ProgressBar) findViewById(R.id.pbPayment);
        // Runs last in onCreate, once both status views are bound, because the connection callback
        // writes to them.
        connectReader();
    }

    private void connectReader() {
        tvStatus.setText(R.string.connecting_card_reader);
        RetailSDK.getDeviceManager().searchAndConnect(new CardReaderSearch.ConnectionCallback() {
            @Override
            public void connection(final RetailSDKException error, PaymentDevice paymentDevice) {
                // Views may only be touched on the main thread, so the result of the SDK callback
                // is handled inside this Runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            // A payment starts only after a connection that reports no error.
                            takePayment();
                        } else {
                            showFailure(error);
                        }
                    }
                });
            }
        });
    }

    private void takePayment() {
        tvStatus.setText(R.string.taking_payment);
        final TransactionContext transactionContext = RetailSDK.createTransaction(BigDecimal.valueOf(transaction.getAmount()));
        // Registered before beginPayment, so the outcome of the payment has a handler to reach.
        transactionContext.setCompletedHandler(new TransactionContext.CompletedHandler() {
            @Override
            public void transactionCompleted(final RetailSDKException error, Receipt receipt) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            // Sets the id on the shared transaction before posting, so subscribers
                            // receive the transaction with its id.
                            transaction.setTranscationId(transactionContext.getInvoice().getPayPalId());
                            RxBus.get().post("message_payment_success", transaction);
                            finish();
                        } else {
                            showFailure(error);
                        }
                    }
                });
            }
        });
        // Starts the card flow. Its outcome comes back only through the completed handler
        // registered above.
        transactionContext.beginPayment(null);
    }

    /**
     * The failure stays on screen; Ok closes this screen and returns to the trip summary.
     */
    private void showFailure(RetailSDKException error) {
        // The status line keeps the error message visible behind the dialog.
        pbPayment.setVisibility(View.GONE);
        tvStatus.setText(getString(R.string.payment_failed, error.getMessage()));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Failed");
        alertDialog.setMessage(error.getMessage());
        // Back presses and outside taps cannot dismiss the dialog, so the Ok button is the only
        // way out.
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }
}
