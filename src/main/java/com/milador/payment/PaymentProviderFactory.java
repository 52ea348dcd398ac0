/*
 * Maps a processor id string to a PaymentProcessor bound to the given Context.
 */
package com.milador.payment;

import android.content.Context;

import com.milador.payment.paypalhere.PaypalHere;

public class PaymentProviderFactory {

    private PaymentProviderFactory(){

    }

    public static PaymentProcessor create(String paymentProcessorId, Context context) {

        // A null id is treated as empty and matches no case, so only "9" yields a PaypalHere and
        // any other id returns null.
        switch (paymentProcessorId != null ? paymentProcessorId : ""){
            case "9":
                return new PaypalHere(context);
        }

        return null;
    }
}
