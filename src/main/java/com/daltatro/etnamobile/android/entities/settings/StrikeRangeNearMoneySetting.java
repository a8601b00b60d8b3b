package com.daltatro.etnamobile.android.entities.settings;

/** How many strikes around the money the option chain shows, from 1 to max. */
public class StrikeRangeNearMoneySetting extends RangeSetting {

    public StrikeRangeNearMoneySetting(ExtendedUserSettings settings, int titleRes, int promptRes, int max) {
        // The lower bound is fixed at 1; only the upper bound comes from the caller. UserSettings
        // starts the value at 4.
        super(settings, titleRes, promptRes, 1, max);
    }

    @Override
    protected int get() {
        return settings.getStrikeRangeNearMoney();
    }

    @Override
    protected void set(int value) {
        settings.setStrikeRangeNearMoney(value);
    }
}
