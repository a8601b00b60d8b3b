/*
 * Declares strategy sessions by StrategyStatusType or by id, subscribing and unsubscribing one
 * session's content, dropping every strategy subscription at once, and quote re-subscription for a
 * collection of strategy signals, beside BaseData's lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;

import java.util.Collection;
import java.util.List;

public interface StrategyData extends BaseData {
    List<StrategySession> getStrategiesByStatus(StrategyStatusType type);

    StrategySession getStrategyById(Long id);

    void subscribeStrategyContent(StrategySession session);

    void unsubscribeStrategyContent(StrategySession session);

    void unsubscribeStrategies();

    void reSubscribeToQuotes(Collection<StrategySignal> signals);

    void unsubscribeFromQuotes();
}
