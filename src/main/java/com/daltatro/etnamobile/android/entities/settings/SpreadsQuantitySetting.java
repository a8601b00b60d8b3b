/*
 * A quantity row for the default number of spreads: QuantitySetting handles the prompt and the max
 * it is given, and this class maps get and set onto the settings' spreads value.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** The default number of spreads in a spread order. */
public class SpreadsQuantitySetting extends QuantitySetting {

    public SpreadsQuantitySetting(ExtendedUserSettings settings, int titleRes, int promptRes, int max) {
        super(settings, titleRes, promptRes, max);
    }

    @Override
    protected Integer get() {
        return settings.getSpreads();
    }

    @Override
    protected void set(Integer quantity) {
        settings.setSpreads(quantity);
    }
}
