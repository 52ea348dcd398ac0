/*
 * Contract for anything that can carry out a payment for a Transaction.
 */
package com.milador.payment;

public interface PaymentProcessor {

    void processPayment(Transaction transaction);
}
