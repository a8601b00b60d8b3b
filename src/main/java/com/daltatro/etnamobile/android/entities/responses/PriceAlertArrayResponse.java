package com.daltatro.etnamobile.android.entities.responses;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import java.util.List;

/** GET_PRICE_ALERTS reply. */
public class PriceAlertArrayResponse extends Response<List<PriceAlert>> {
}
