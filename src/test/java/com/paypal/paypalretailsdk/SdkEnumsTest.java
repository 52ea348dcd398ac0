/*
 * Checks by reflection that each listed SDK enum round-trips: for every constant,
 * fromInt(getValue()) must return that same constant. Two constants sharing a number would fail
 * the check, and so would a number that fromInt does not map back.
 */
package com.paypal.paypalretailsdk;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import org.junit.Test;

public class SdkEnumsTest {

    /** The JS layer sends getValue() numbers; fromInt must turn each back into its constant. */
    @Test
    public void fromIntReadsBackEveryValue() throws Exception {
        Class<?>[] enums = {logLevel.class, readerType.class, readerConnectionType.class, batteryStatus.class,
                TippingState.class, TransactionType.class, FormFactor.class, InvoiceAction.class, InvoiceStatus.class,
                InvoicePaymentMethod.class, InvoicePaymentType.class, InvoicePaymentTermPaymentTerms.class};
        for (Class<?> type : enums) {
            Method getValue = type.getMethod("getValue");
            Method fromInt = type.getMethod("fromInt", int.class);
            for (Object constant : type.getEnumConstants()) {
                // Method.invoke unboxes getValue's result for fromInt's int parameter and takes a
                // null receiver because fromInt is static. The simple name labels a failure.
                assertSame(type.getSimpleName(), constant, fromInt.invoke(null, getValue.invoke(constant)));
            }
        }
    }
}
