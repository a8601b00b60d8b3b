/*
 * Declares position reads (all, by id, by security) and a quote re-subscription pair with the same
 * signatures as QuoteReSubscriber's, beside BaseData's lifecycle.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Security;

import java.util.Collection;
import java.util.List;

public interface PositionData extends BaseData {
    List<Position> getPositions();

    Position getPositionById(Long positionId);

    Position getPositionFor(Security security);

    void reSubscribeToQuotes(Collection<Position> positions);

    void unsubscribeFromQuotes();
}
