package com.daltatro.etnamobile.android.entities.settings;

/** How many strikes the option chain shows with "more", from min to max. */
public class StrikeRangeMoreSetting extends RangeSetting {

    public StrikeRangeMoreSetting(ExtendedUserSettings settings, int titleRes, int promptRes, int min, int max) {
        // Both bounds come from the caller, unlike the near-money setting, which fixes its minimum
        // at 1.
        super(settings, titleRes, promptRes, min, max);
    }

    @Override
    protected int get() {
        return settings.getStrikeRangeMore();
    }

    @Override
    protected void set(int value) {
        settings.setStrikeRangeMore(value);
    }
}
