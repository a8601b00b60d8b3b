package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** The trading sessions an order may execute in besides the regular one. */
public enum ExtendedHours {
    RegularHours(R.string.extendedHoursRegular),
    PreMarket(R.string.extendedHoursPreMarket),
    AfterHours(R.string.extendedHoursAfterHours),
    AllSessions(R.string.extendedHoursAllSessions);

    private final int stringResourceId;

    ExtendedHours(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
