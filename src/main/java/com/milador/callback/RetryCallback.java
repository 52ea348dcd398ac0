package com.milador.callback;

/**
 * Implemented by screens that can repeat their last request after the network dialog's retry.
 */
public interface RetryCallback {
    void retry();
}
