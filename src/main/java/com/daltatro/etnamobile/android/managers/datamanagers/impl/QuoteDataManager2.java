/*
 * Keeps one Quote per security and reference-counts quote subscriptions, keyed by the security's
 * subscription string built with the configurator. The first subscribe for a key sends a websocket
 * subscribe, and later ones only raise the count. The unsubscribe that brings the count to zero
 * sends the unsubscribe and replaces the stored quote with a fresh one. QUOTE_UPDATE responses are
 * merged into the stored Quote in place, so callers holding that object see the new values.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;
import android.text.TextUtils;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QuoteDataManager2 implements QuoteData
{
    private WebSocketSendingManager quoteManager;

    /**
     * Both maps are synchronized wrappers keyed by subscription string; counters exist only for
     * keys with at least one subscriber.
     */
    private Map<String, Quote> mQuoteMap;
    private Map<String, AtomicInteger> mQuoteCounter;
    private ApplicationConfigurator configurator;

    /**
     * Creates a new QuoteDataManager2
     *
     * @param quoteManager manager used to send quote subscriptions
     * @param configurator configurator used to build subscription keys
     */
    public QuoteDataManager2(WebSocketSendingManager quoteManager, ApplicationConfigurator configurator)
    {
        this.configurator = configurator;
        mQuoteMap = Collections.synchronizedMap(new HashMap<String, Quote>());
        mQuoteCounter = Collections.synchronizedMap(new HashMap<String, AtomicInteger>());
        this.quoteManager = quoteManager;
    }

    @Override
    public void initResources(Context context)
    {

    }

    @Override
    public void clearData()
    {
        mQuoteMap.clear();
        mQuoteCounter.clear();
    }

    @Override
    public synchronized void processEvent(Response response)
    {
        switch(response.getResponseType())
        {
            case QUOTE_UPDATE:
                Quote q = (Quote)response.getResult();
                // getQuoteFor creates the entry when needed, so for a non-null security
                // updateQuote always has a target.
                Quote oldQuote = getQuoteFor(q.getSecurity());
                oldQuote.updateQuote(q);
            break;
        }
    }

    @Override
    public void subscribeSecurities(Collection<Security> securities)
    {
        Logger.printToLog("subscribeSecurities: " + securities);
        List<String> subscribeList = new ArrayList<>();
        for (Security security : securities)
        {
            String key = getKey(security);
            // A key with a positive counter is already subscribed and is only counted up; for
            // example, subscribing A twice gives counter 1 and one subscribe message, then counter
            // 2 and no message.
            if (mQuoteCounter.containsKey(key) && mQuoteCounter.get(key).get() > 0)
            {
                mQuoteCounter.get(key).incrementAndGet();
            }
            else
            {
                mQuoteCounter.put(key, new AtomicInteger(1));
                // A security repeated within one call is added to the list once and counted twice.
                subscribeList.add(key);
            }
            Logger.printToLog("counter for:" + security + "=" + mQuoteCounter.get(key).intValue());
        }
        if (!subscribeList.isEmpty() && quoteManager != null)
        {
            // All new keys go out in one message joined with ";"; without a quoteManager only the
            // counts change.
            quoteManager.subscribe(SubscribeEntity.Quote, TextUtils.join(";", subscribeList));
        }
    }

    @Override
    public void unsubscribeSecurities(Collection<Security> securities)
    {
        Logger.printToLog("unsubscribeSecurities: " + securities);
        List<String> unsubscribeList = new ArrayList<>();
        for (Security security : securities)
        {
            String key = getKey(security);
            // Keys never subscribed are ignored; for example, a counter of 2 drops to 1 with no
            // message, while 1 drops to 0 and sends the unsubscribe.
            if (mQuoteCounter.containsKey(key))
            {
                if (mQuoteCounter.get(key).decrementAndGet() <= 0)
                {
                    unsubscribeList.add(key);
                    // The stored quote is reset, so later reads get a blank Quote instead of the
                    // last received values; removing the counter makes the next subscribe start at
                    // 1 and send again.
                    mQuoteMap.put(key, new Quote(security));
                    mQuoteCounter.remove(key);
                }
            }
            if(mQuoteCounter.containsKey(key))
            {
                Logger.printToLog("counter for:" + security + "=" + mQuoteCounter.get(key).intValue());
            }
            else
            {
                Logger.printToLog("no counter for:" + security);
            }
        }
        if (!unsubscribeList.isEmpty() && quoteManager != null)
        {
            quoteManager.unsubscribe(SubscribeEntity.Quote, TextUtils.join(";", unsubscribeList));
        }
    }

    @Override
    public Quote getQuoteFor(Security security)
    {
        String key = getKey(security);
        // Missing quotes are created on demand, so an update for an unsubscribed key still gets an
        // entry; a null security creates nothing, and the lookup uses a null key.
        if (security != null && !mQuoteMap.containsKey(key))
        {
            mQuoteMap.put(key, new Quote(security));
        }
        return mQuoteMap.get(key);
    }

    /**
     * Builds the subscription key for a security.
     *
     * @param security the security, may be null
     * @return the subscription string, or null for a null security
     */
    private String getKey(Security security)
    {
        return security != null ? security.getSubscriptionString(configurator) : null;
    }
}
