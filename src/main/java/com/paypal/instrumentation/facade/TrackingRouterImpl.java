/*
 * Keeps one static list of tracking services and forwards each logged event to every service in
 * it; getInstance creates the list, so it must run before other calls.
 */
package com.paypal.instrumentation.facade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackingRouterImpl implements TrackingRouter {

    /**
     * Static, so every instance shares one list; stays null until getInstance runs.
     */
    private static List<TrackingService> trackingServiceList;

    public static TrackingRouterImpl getInstance() {
        if (trackingServiceList == null) {
            trackingServiceList = new ArrayList<TrackingService>();
        }
        return Lazy.INSTANCE;
    }

    @Override
    public void addTrackingService(TrackingService trackingService) {
        // Null services and ones already contained (compared with equals) are ignored, so each is
        // registered once.
        if (trackingService != null && !trackingServiceList.contains(trackingService)) {
            trackingServiceList.add(trackingService);
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> map) {
        // Each service gets the same name and map, in list order.
        for (TrackingService trackingService : trackingServiceList) {
            trackingService.logEventWithParams(eventName, map);
        }
    }

    @Override
    public void removeTrackingService(TrackingService trackingService) {
        if (trackingService != null && trackingServiceList.contains(trackingService)) {
            trackingServiceList.remove(trackingService);
        }
    }

    private static class Lazy {
        private static final TrackingRouterImpl INSTANCE = new TrackingRouterImpl();
    }
}
