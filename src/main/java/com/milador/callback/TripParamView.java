package com.milador.callback;

/**
 * Receives the trip parameters the driver ticks or unticks, by parameter key.
 */
public interface TripParamView {
    void setTripParam(String tripParam);

    void resetTripParam(String tripParam);
}
