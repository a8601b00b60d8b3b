/*
 * Turns the legs on the option ticket into the set of securities that the quote re-subscriber base
 * class, built with QuoteData, works with.
 */
package com.daltatro.etnamobile.android.managers;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the quote subscriptions of the legs on the option ticket.
 */
public class LegSubscriptionManager extends QuoteReSubscriber<AdvancedLeg> {

    public LegSubscriptionManager(QuoteData quoteData) {
        super(quoteData);
    }

    @Override
    public Set<Security> extractSecurities(Collection<AdvancedLeg> legs) {
        // A HashSet keeps equal securities only once, so legs on the same security add a single
        // element.
        Set<Security> securities = new HashSet<>();
        for (AdvancedLeg leg : legs) {
            securities.add(leg.getSecurity());
        }
        return securities;
    }
}
