package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics: hits are accepted and dropped, as no analytics service is reached. */
public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
