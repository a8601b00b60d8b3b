package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;

/** GET_PRICE_ALERT_BY_ID reply. */
public class PriceAlertResponse extends Response<PriceAlert> {
}
