/*
 * Contract for registering tracking services and sending them named events with string parameters.
 */
package com.paypal.instrumentation.facade;

import java.util.Map;

public interface TrackingRouter {

    void addTrackingService(TrackingService trackingService);

    void removeTrackingService(TrackingService trackingService);

    void logEvent(String eventName, Map<String, String> params);
}
