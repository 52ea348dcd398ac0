/*
 * Checks that the shared TrackingRouterImpl instance forwards logEvent to each registered
 * TrackingService. It also checks that adding a service twice does not double its events and that
 * a removed service gets no more. Each Service appends its name, a colon, the event name and the
 * map to one shared list and ignores the other callbacks.
 */
package com.paypal.instrumentation.facade;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TrackingRouterImplTest {

    /**
     * Shared by both services, so the assertion sees the delivery order across them.
     */
    private final List<String> received = new ArrayList<>();

    private class Service implements TrackingService {
        private final String name;

        Service(String name) {
            this.name = name;
        }

        @Override
        public void logEventWithParams(String eventName, Map<String, String> map) {
            received.add(name + ":" + eventName + map);
        }

        @Override
        public void logException(Exception e) {
        }

        @Override
        public void logMessage(String message) {
        }

        @Override
        public void logKeyValue(String key, String value) {
        }

        @Override
        public void setEnabled(boolean enabled) {
        }
    }

    /** Each registered service gets each event once, in registration order; removed ones get none. */
    @Test
    public void logEventFansOutToRegisteredServicesOnce() {
        TrackingRouter router = TrackingRouterImpl.getInstance();
        TrackingService first = new Service("first");
        TrackingService second = new Service("second");
        router.addTrackingService(first);
        router.addTrackingService(second);
        // Adding first again must not give it a second delivery; the expected list holds
        // first:READER_ASK only once.
        router.addTrackingService(first);
        router.logEvent("READER_ASK", Collections.singletonMap("k", "v"));
        router.removeTrackingService(first);
        // A null map reaches the service unchanged and appears as null through string
        // concatenation.
        router.logEvent("READER_FIND", null);
        router.removeTrackingService(second);

        assertEquals(Arrays.asList("first:READER_ASK{k=v}", "second:READER_ASK{k=v}", "second:READER_FINDnull"), received);
    }
}
