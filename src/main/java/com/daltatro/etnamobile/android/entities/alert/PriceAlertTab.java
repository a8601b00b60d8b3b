/*
 * Keeps the alerts of one filter tab in insertion order and finds an alert by id with a linear
 * scan.
 */
package com.daltatro.etnamobile.android.entities.alert;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts of one filter tab (all, active, triggered, other).
 */
public class PriceAlertTab {
    private final List<PriceAlert> priceAlerts = new ArrayList<>();

    public List<PriceAlert> getPriceAlerts() {
        return priceAlerts;
    }

    /**
     * Nothing checks for duplicates, so the same alert can appear twice, and get returns the first
     * match.
     */
    public void add(PriceAlert alert) {
        priceAlerts.add(alert);
    }

    public PriceAlert get(Long id) {
        for (PriceAlert alert : priceAlerts) {
            // Each stored alert's id is dereferenced, so stored alerts need non-null ids; a null
            // argument matches nothing and yields null.
            if (alert.getId().equals(id)) {
                return alert;
            }
        }
        return null;
    }

    public void clear() {
        priceAlerts.clear();
    }
}
