/*
 * Gives each of the three strategy signal states the string resource of its display name, returned
 * by getDisplayNameResId.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** State of a strategy signal. */
public enum SignalStatus {
    Active(R.string.signalStatusActive),
    Triggered(R.string.signalStatusTriggered),
    Closed(R.string.signalStatusClosed);

    private final int displayNameResId;

    SignalStatus(int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    public int getDisplayNameResId() {
        return displayNameResId;
    }
}
