/*
 * Declares the exchange names, the current exchange and its ExchangeState, beside BaseData's
 * lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.enums.ExchangeState;

import java.util.List;

public interface ExchangeData extends BaseData {
    ExchangeState getCurrentExchangeState();

    List<String> getExchanges();

    String getCurrentExchange();
}
