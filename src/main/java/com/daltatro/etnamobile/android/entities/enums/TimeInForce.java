package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** Order duration. NewTrade sends it as the declaration index. */
public enum TimeInForce {
    /**
     * NewTrade sends the declaration index (Day is 0, FillOrKill 4), so add new values only at the
     * end.
     */
    Day(R.string.timeInForceDay, R.id.DayButton),
    GoodTillCancel(R.string.timeInForceGoodTillCancel, R.id.GoodTillCancelButton),
    AtTheOpening(R.string.timeInForceAtTheOpening, R.id.AtTheOpeningButton),
    ImmediateOrCancel(R.string.timeInForceImmediateOrCancel, R.id.ImmediateOrCancelButton),
    FillOrKill(R.string.timeInForceFillOrKill, R.id.FillOrKillButton);

    private final int stringResourceId;
    private final int buttonId;

    TimeInForce(int stringResourceId, int buttonId) {
        this.stringResourceId = stringResourceId;
        this.buttonId = buttonId;
    }

    public int getButtonID() {
        return buttonId;
    }

    /** The value of a time in force radio button; null for any other id. */
    public static TimeInForce getByButtonId(int buttonId) {
        // The first match wins, so button ids must be unique across values.
        for (TimeInForce value : values()) {
            if (value.buttonId == buttonId) {
                return value;
            }
        }
        return null;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
