/*
 * Contract for a tracking backend recording exceptions, messages, key-value pairs and events; can
 * be toggled.
 */
package com.paypal.instrumentation.facade;

import java.util.Map;

public interface TrackingService {

    void logException(Exception e);

    void logMessage(String message);

    void logKeyValue(String key, String value);

    void logEventWithParams(String eventName, Map<String, String> map);

    void setEnabled(boolean enabled);
}
