/*
 * A quantity row whose value is the options field of the shared settings; QuantitySetting handles
 * the dialog and keeps entries between 1 and max.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** The default quantity of an option order. */
public class OptionsQuantitySetting extends QuantitySetting {

    public OptionsQuantitySetting(ExtendedUserSettings settings, int titleRes, int promptRes, int max) {
        super(settings, titleRes, promptRes, max);
    }

    @Override
    protected Integer get() {
        return settings.getOptions();
    }

    @Override
    protected void set(Integer quantity) {
        settings.setOptions(quantity);
    }
}
