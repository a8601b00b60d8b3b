package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the quote subscriptions of a set of items (orders, positions, ...) in step with the items:
 * each call replaces the securities this owner holds in QuoteData.
 */
public abstract class QuoteReSubscriber<T> {
    protected QuoteData mQuoteData;
    private Set<Security> subscribedSecurities = new HashSet<>();

    public QuoteReSubscriber(QuoteData quoteData) {
        mQuoteData = quoteData;
    }

    /**
     * Must not return null, because addAll would throw. Null elements are allowed and are dropped.
     */
    public abstract Set<Security> extractSecurities(Collection<T> items);

    /**
     * The new set is subscribed before the old one is released, so a security held in both never
     * drops to a count of zero in QuoteData.
     */
    public synchronized void reSubscribeToQuotes(Collection<T> items) {
        Set<Security> securities = new HashSet<>();
        // Null items count as empty, so every security held so far is released.
        if (items != null) {
            securities.addAll(extractSecurities(items));
        }
        // A null security is never passed to QuoteData from here.
        securities.remove(null);
        mQuoteData.subscribeSecurities(securities);
        mQuoteData.unsubscribeSecurities(subscribedSecurities);
        subscribedSecurities = securities;
    }

    /**
     * Shares the instance lock with reSubscribeToQuotes, so the two never interleave.
     */
    public synchronized void unsubscribeFromQuotes() {
        mQuoteData.unsubscribeSecurities(subscribedSecurities);
        subscribedSecurities = new HashSet<>();
    }
}
