package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** Order duration. NewTrade sends it as the declaration index. */
public enum TimeInForce {
    Day(R.string.timeInForceDay),
    GoodTillCancel(R.string.timeInForceGoodTillCancel),
    AtTheOpening(R.string.timeInForceAtTheOpening),
    ImmediateOrCancel(R.string.timeInForceImmediateOrCancel),
    FillOrKill(R.string.timeInForceFillOrKill);

    private final int stringResourceId;

    TimeInForce(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
