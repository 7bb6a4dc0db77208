// Stand-in for Google Analytics (Play services): a tracker that keeps its settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    boolean exceptionReporting;
    boolean advertisingIdCollection;
    boolean autoActivityTracking;

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
