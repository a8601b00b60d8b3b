/*
 * Declares option chain reads by underlying security id (its expirations, then the options for one
 * expiration and strike range) and a ticket of AdvancedLeg entries that callers add, remove, clear
 * and test for selection, with quote subscriptions for the ticket's legs and for a collection of
 * options.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;

import java.util.Collection;
import java.util.List;

public interface OptionData extends BaseData {
    List<Expiration> getExpirationDatesBySecurity(Long securityId);

    List<Option> getOptionsBySecurityAndExpirationAndStrikeRange(Long securityId, Expiration expiration, Integer strikeRange);

    List<AdvancedLeg> getLegsForTicket();

    void removeLegsFromTicket();

    void addLegToTicket(AdvancedLeg leg);

    void removeLegFromTicket(AdvancedLeg leg);

    boolean isSelected(AdvancedLeg leg);

    void subscribeLegsToQuotes(List<AdvancedLeg> legs);

    void unsubscribeLegsFromQuotes();

    void reSubscribeToQuotes(Collection<Option> options);

    void unsubscribeFromQuotes();
}
