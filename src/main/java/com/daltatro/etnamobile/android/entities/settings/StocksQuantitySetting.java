/*
 * A quantity row for the default stock order quantity: QuantitySetting handles the prompt and max,
 * and this class maps get and set onto the settings' stocks value.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** The default quantity of a stock order. */
public class StocksQuantitySetting extends QuantitySetting {

    public StocksQuantitySetting(ExtendedUserSettings settings, int titleRes, int promptRes, int max) {
        super(settings, titleRes, promptRes, max);
    }

    @Override
    protected Integer get() {
        return settings.getStocks();
    }

    @Override
    protected void set(Integer quantity) {
        settings.setStocks(quantity);
    }
}
