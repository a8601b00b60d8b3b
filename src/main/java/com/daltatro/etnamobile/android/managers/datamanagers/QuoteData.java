/*
 * Declares quote subscription for collections of securities and the Quote for one security;
 * QuoteReSubscriber subscribes its new set before unsubscribing its old one here.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;

import java.util.Collection;

public interface QuoteData extends BaseData {
    void subscribeSecurities(Collection<Security> securities);

    void unsubscribeSecurities(Collection<Security> securities);

    Quote getQuoteFor(Security security);
}
