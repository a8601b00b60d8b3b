/*
 * Declares price alert lookup by id, the alerts as PriceAlertTab groups (active, all, triggered,
 * other), and quote re-subscription for a collection of alerts, beside BaseData's lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;

import java.util.Collection;

public interface PriceAlertData extends BaseData {
    PriceAlert getPriceAlertByID(Long id);

    PriceAlertTab getActivePriceAlerts();

    PriceAlertTab getAllPriceAlerts();

    PriceAlertTab getTriggeredPriceAlerts();

    PriceAlertTab getOtherPriceAlerts();

    void reSubscribeToQuotes(Collection<PriceAlert> alerts);

    void unsubscribeFromQuotes();
}
