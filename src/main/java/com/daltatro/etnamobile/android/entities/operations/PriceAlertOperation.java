/*
 * User request body carrying one price alert, which getPriceAlert returns as it was stored.
 */
package com.daltatro.etnamobile.android.entities.operations;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

public class PriceAlertOperation extends UserOperation {

    private PriceAlert PriceAlert;

    public PriceAlertOperation(String ticket, long userId, PriceAlert priceAlert) {
        super(ticket, userId);
        PriceAlert = priceAlert;
    }

    public PriceAlert getPriceAlert() {
        return PriceAlert;
    }
}
