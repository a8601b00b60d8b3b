package com.daltatro.etnamobile.android.utils;

import com.flurry.android.FlurryAgent;

/** The app's analytics events, sent to Flurry. */
public final class FlurryEvent {

    private FlurryEvent() {
    }

    /** A screen was opened. */
    public static void logScreenShowed(String screen) {
        // The event name is built from the text. Changing the wording makes it a different event.
        FlurryAgent.logEvent(screen + " screen was opened");
    }

    /** Something was shown inside a screen (a tab, a mode). */
    public static void logShowed(String what) {
        FlurryAgent.logEvent(what + " was shown");
    }
}
