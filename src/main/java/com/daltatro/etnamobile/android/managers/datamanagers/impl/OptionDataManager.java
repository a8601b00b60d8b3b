/*
 * Caches option-chain data per underlying security: sorted expiration lists, and sorted option
 * lists keyed by security, expiration and strike range. Both are filled from GET_EXPIRATIONS and
 * GET_OPTIONS responses, whose keys come from the request operation on the response message.
 * Getters return empty lists for anything not yet loaded. A separate list holds the legs chosen
 * for an order ticket, and each leg is given its quote when added. Leg quote subscriptions go
 * through their own subscription manager, apart from the superclass subscriptions, and clearData
 * drops both kinds before emptying the caches.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.ExpirationArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.LegSubscriptionManager;
import com.daltatro.etnamobile.android.managers.datamanagers.OptionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects option related data: expiration dates, options and legs for underlying security.
 *
 */
public class OptionDataManager extends QuoteReSubscriber<Option> implements OptionData {

    // Option lists are stored in the following format:
    // Underlying security id, expiration date, number of strikes in range (NSR), option list
    private Map<Long, List<Expiration>> mExpirationsMap = new HashMap<Long, List<Expiration>>();
    /**
     * The map has three levels: security id, then expiration, then strike range. Levels are
     * created only when processEvent needs them, so any level may be missing for keys that were
     * never requested.
     */
    private Map<Long, Map<Expiration, Map<Integer, List<Option>>>> mOptionsBySecurityExpirationAndStrikeRange =
            new HashMap<Long, Map<Expiration, Map<Integer, List<Option>>>>();

    /**
     * Holds the legs selected for the order ticket. Membership follows the legs' equals, and
     * getLegsForTicket hands this list out directly.
     */
    private List<AdvancedLeg> legsForTicket = new ArrayList<AdvancedLeg>();

    // Holds subscriptions for option legs. These are separate from subscriptions from underlying security options.
    private LegSubscriptionManager legSubscriptionManager;

    public OptionDataManager(QuoteData quoteData)
    {
        super(quoteData);

        // This manager is built on the same quote data as the superclass, so leg subscriptions are
        // tracked apart from option subscriptions.
        legSubscriptionManager = new LegSubscriptionManager(quoteData);
    }

    @Override
    public void initResources(Context context) {

    }

    @Override
    public void clearData()
    {
        // Subscriptions are dropped before the caches are cleared.
        unsubscribeFromQuotes();

        unsubscribeLegsFromQuotes();

        mExpirationsMap.clear();
        mOptionsBySecurityExpirationAndStrikeRange.clear();
        legsForTicket.clear();
    }

    @Override
    public void processEvent(Response response)
    {
        BaseRestMessage msg = response.getMessage();

        switch (response.getResponseType())
        {
            case GET_EXPIRATIONS:
                ExpirationArrayResponse expirations = (ExpirationArrayResponse)response;
                List<Expiration> expirationList = expirations.getResult();
                // Sorts the response list in place by the natural ordering of Expiration, so
                // callers get dates in that order.
                Collections.sort(expirationList);

                // The response lacks the security id, so the request's SecurityOperation supplies
                // the key. A repeated request replaces the earlier list.
                SecurityOperation securityOperation = (SecurityOperation)msg.getData();

                mExpirationsMap.put(securityOperation.getSecurityId(), expirationList);

                break;

            case GET_OPTIONS:
                GetOptionsOperation getOptionsOperation = (GetOptionsOperation)msg.getData();

                // Put on first level
                if (!mOptionsBySecurityExpirationAndStrikeRange.containsKey(getOptionsOperation.getSecurityId()))
                {
                    mOptionsBySecurityExpirationAndStrikeRange.put(getOptionsOperation.getSecurityId(),
                            new HashMap<Expiration, Map<Integer, List<Option>>>());
                }

                // This get is non-null because the first level was just ensured.
                Map<Expiration, Map<Integer, List<Option>>> optionsByExpiration = mOptionsBySecurityExpirationAndStrikeRange.get(getOptionsOperation.getSecurityId());

                // Put on second level
                if (!optionsByExpiration.containsKey(getOptionsOperation.getExpiration()))
                {
                    optionsByExpiration.put(getOptionsOperation.getExpiration(), new HashMap<Integer, List<Option>>());
                }

                Map<Integer, List<Option>> optionsByStrikeRange = optionsByExpiration.get(getOptionsOperation.getExpiration());

                // Put on third level
                OptionsArrayResponse optionsArrayResponse = (OptionsArrayResponse)response;

                // The sorted list object is stored as is. A later response for the same security,
                // expiration and range replaces it.
                Collections.sort(optionsArrayResponse.getResult());
                optionsByStrikeRange.put(getOptionsOperation.getRange(), optionsArrayResponse.getResult());

                Set<Security> set = new HashSet<Security>();

                for (Option option : optionsArrayResponse.getResult())
                {
                    addOption(set, option.getCall());

                    addOption(set, option.getPut());
                }

                break;
        }
    }

    /**
     * Adds the security of one option side and skips a side that is null, such as the put of a
     * strike that has only a call.
     */
    private void addOption(Set<Security> set, Option.OptionType type)
    {
        if (type != null)
        {
            set.add(type.getSecurity());
        }
    }

    @Override
    public List<Expiration> getExpirationDatesBySecurity(Long securityId)
    {
        return mExpirationsMap.containsKey(securityId) ? mExpirationsMap.get(securityId) : new ArrayList<Expiration>();
    }

    @Override
    public List<Option> getOptionsBySecurityAndExpirationAndStrikeRange(Long securityId, Expiration expiration, Integer strikeRange) {
        List<Option> options = null;

        try {
            // If the security or expiration was never loaded, an intermediate get returns null and
            // the chained call throws. The catch turns that into a log line.
            options = mOptionsBySecurityExpirationAndStrikeRange.get(securityId).get(expiration).get(strikeRange);
        }
        catch (Exception e) {

            Logger.printToLog("No options available for securityId: " + securityId +
                    ", expiration: " + expiration + ", strikeRange: " + strikeRange);
        }

        // Both a missing range and a caught failure yield a new empty list, so callers never get
        // null.
        return options == null ? new ArrayList<Option>() : options;
    }

    @Override
    public List<AdvancedLeg> getLegsForTicket() {
        return legsForTicket;
    }

    @Override
    public void removeLegsFromTicket() {
        legsForTicket.clear();
    }

    @Override
    public void addLegToTicket(AdvancedLeg leg) {
        // Before being stored, the leg receives whatever getQuoteFor returns for its security from
        // the shared quote data.
        leg.setQuote(mQuoteData.getQuoteFor(leg.getSecurity()));
        legsForTicket.add(leg);
    }

    @Override
    public void removeLegFromTicket(AdvancedLeg leg) {
        legsForTicket.remove(leg);
    }

    @Override
    public boolean isSelected(AdvancedLeg leg) {

        return legsForTicket.contains(leg);
    }

    @Override
    public void subscribeLegsToQuotes(List<AdvancedLeg> legs) {

        // Hands the whole leg list to the leg subscription manager rather than to the superclass
        // subscriptions.
        legSubscriptionManager.reSubscribeToQuotes(legs);
    }

    @Override
    public void unsubscribeLegsFromQuotes() {

        legSubscriptionManager.unsubscribeFromQuotes();
    }

    /**
     * Collects the distinct securities of the call and put sides of the given options, skipping
     * null sides. The HashSet collapses duplicates through Security equals and hashCode.
     */
    @Override
    public Set<Security> extractSecurities(Collection<Option> options)
    {
        Set<Security> set = new HashSet<Security>();

        for (Option option : options)
        {
            if (option.getCall() != null)
            {
                Security security = option.getCall().getSecurity();

                set.add(security);
            }

            if (option.getPut() != null)
            {
                Security security = option.getPut().getSecurity();

                set.add(security);
            }
        }

        return set;
    }
}
