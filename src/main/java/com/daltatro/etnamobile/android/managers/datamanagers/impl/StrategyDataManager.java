/*
 * Tracks strategy sessions by session id and keeps their signals current from server responses and
 * websocket updates. GET_STRATEGIES replaces the whole map and subscribes to the user's scanner
 * session stream, and STRATEGY_UPDATE updates or creates one session. GET_SIGNALS_PAGE and
 * SIGNAL_UPDATE fill a session's signals book. Per-session content topics are subscribed and
 * unsubscribed on demand, and unsubscribing also clears that session's signals. Signal securities
 * are extracted for quote subscription, and each signal is recalculated against the current quote
 * from the shared QuoteData.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.SignalsBook;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.StrategyUpdateEntity;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SignalsPage;
import com.daltatro.etnamobile.android.entities.responses.StrategyResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.StrategyData;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StrategyDataManager extends QuoteReSubscriber<StrategySignal> implements StrategyData
{
    private WebSocketSendingManager wssm;

    /**
     * Keyed by session id; the only store of sessions and their signals books.
     */
    private Map<Long, StrategySession> strategySessionMap = new HashMap<>();

    public StrategyDataManager(QuoteData quoteData, WebSocketSendingManager wssm)
    {
        super(quoteData);
        this.wssm = wssm;
    }

    @Override
    public void clearData()
    {
        strategySessionMap.clear();
    }

    @Override
    public void initResources(Context context)
    {

    }

    @Override
    public void processEvent(Response response)
    {
        switch (response.getResponseType())
        {
            case GET_STRATEGIES:
                List<StrategySession> strategiesSessions = ((StrategyResponse) response).getResult();
                // The map is rebuilt from scratch, so sessions created earlier by updates, and
                // their signals, are dropped.
                strategySessionMap.clear();
                for (StrategySession strategySession : strategiesSessions)
                {
                    strategySessionMap.put(strategySession.getSession().getId(), strategySession);
                }
                // Each list load subscribes to the user's session stream, including repeated
                // loads.
                subscribeStrategies();
                break;
            case STRATEGY_UPDATE:
                StrategyUpdateEntity update = (StrategyUpdateEntity) response.getResult();
                // An id with no stored session creates a new one, so an update arriving before the
                // strategy list is kept until a later GET_STRATEGIES clears the map.
                Long id = Long.valueOf(update.getId());
                StrategySession session = strategySessionMap.get(id);
                if (session == null)
                {
                    session = new StrategySession(id);
                    strategySessionMap.put(id, session);
                }
                session.update(update);
                break;
            case GET_SIGNALS_PAGE:
                SignalsPage page = (SignalsPage) response.getResult();
                // The session id comes from the request operation attached to the response, not
                // from the page.
                long sessionId = ((GetSignalsOperation) response.getMessage().getData()).getSessionId();
                // A page for a session no longer in the map, e.g. after a fresh strategy list, is
                // dropped.
                if (!strategySessionMap.containsKey(sessionId))
                {
                    break;
                }
                SignalsBook signalsBook = strategySessionMap.get(sessionId).getSignalsBook();
                signalsBook.update(page);
                break;
            case SIGNAL_UPDATE:
                SignalUpdateEntity signalUpdateEntity = (SignalUpdateEntity) response.getResult();
                StrategySignal signal = null;
                long scannerSessionId;
                long signalId;
                try
                {
                    // Ids arrive as strings; a missing or non-numeric id makes the update drop
                    // silently.
                    scannerSessionId = Long.parseLong(signalUpdateEntity.getScannerSessionId());
                    signalId = Long.parseLong(signalUpdateEntity.getId());
                }
                catch (Exception ex)
                {
                    break;
                }
                // A signal for a scanner session not in the map is dropped.
                StrategySession strSession = strategySessionMap.get(scannerSessionId);
                if (strSession == null)
                {
                    break;
                }
                SignalsBook signalBook = strSession.getSignalsBook();
                // Signals are searched linearly by id; an unmatched id appends a new signal and
                // raises the book's count, so the count includes signals received live beyond the
                // loaded pages.
                for (StrategySignal entry : signalBook.getSignals())
                {
                    if (entry.getId().longValue() == signalId)
                    {
                        signal = entry;
                        break;
                    }
                }
                if (signal == null)
                {
                    signal = new StrategySignal(signalId);
                    signalBook.getSignals().add(signal);
                    signalBook.incSignalsCount();
                }

                signal.update(signalUpdateEntity);
                break;
        }
    }

    @Override
    public List<StrategySession> getStrategiesByStatus(StrategyStatusType type)
    {
        List<StrategySession> result = new ArrayList<>();
        for (StrategySession entry : strategySessionMap.values())
        {
            // A null type returns every session; the order follows the map's iteration and is
            // unspecified.
            if (type == null || type.equals(entry.getStrategyStatusType()))
            {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public StrategySession getStrategyById(Long id)
    {
        return strategySessionMap.get(id);
    }

    @Override
    public void subscribeStrategyContent(StrategySession session)
    {
        if (session == null)
        {
            return;
        }

        if (wssm != null)
        {
            // Both topics are keyed by the session id string; without wssm the call does nothing.
            wssm.subscribe(SubscribeEntity.ScannerAlert, session.getSession().getId().toString());
            wssm.subscribe(SubscribeEntity.StrategyProfitLoss, session.getSession().getId().toString());
        }
    }

    @Override
    public void unsubscribeStrategyContent(StrategySession session)
    {
        if (session == null)
        {
            return;
        }

        if (wssm != null)
        {
            wssm.unsubscribe(SubscribeEntity.ScannerAlert, session.getSession().getId().toString());
            wssm.unsubscribe(SubscribeEntity.StrategyProfitLoss, session.getSession().getId().toString());
        }

        // The signals book is cleared even without wssm, so reopening the session starts from an
        // empty book.
        session.getSignalsBook().clear();
    }

    private void subscribeStrategies()
    {
        if (wssm != null)
        {
            try
            {
                // The topic is keyed by the user id; a missing session lookup is reported through
                // the DataManager singleton, and a null pointer is only logged.
                wssm.subscribe(SubscribeEntity.MarketScannerSessions, String.valueOf(AccountInfoStoreManager.getUserId()));
            }
            catch (SessionData.NotFoundException e)
            {
                DataManager.getInstance().notifySessionDataNotFound(e);
            }
            catch (NullPointerException e)
            {
                Logger.printToLog(e);
            }
        }
    }

    @Override
    public void unsubscribeStrategies()
    {
        if (wssm != null)
        {
            try
            {
                // Mirrors subscribeStrategies, with the same topic key and error handling.
                wssm.unsubscribe(SubscribeEntity.MarketScannerSessions, String.valueOf(AccountInfoStoreManager.getUserId()));
            }
            catch (SessionData.NotFoundException e)
            {
                DataManager.getInstance().notifySessionDataNotFound(e);
            }
            catch (NullPointerException e)
            {
                Logger.printToLog(e);
            }
        }
    }

    private void calculateQuoteFor(StrategySignal alert)
    {
        // Uses mQuoteData inherited from QuoteReSubscriber; getQuoteFor creates an empty quote if
        // none is stored yet.
        alert.calculate(mQuoteData.getQuoteFor(alert.getSecurity()));
    }

    @Override
    public Set<Security> extractSecurities(Collection<StrategySignal> alerts)
    {
        Set<Security> set = new HashSet<>();
        for (StrategySignal alert : alerts)
        {
            // Each signal is recalculated as a side effect of extraction; a signal with a null
            // security adds null to the set.
            set.add(alert.getSecurity());
            calculateQuoteFor(alert);
        }
        return set;
    }
}
