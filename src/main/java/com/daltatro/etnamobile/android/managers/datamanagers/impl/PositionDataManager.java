/*
 * Holds positions by id and keeps their computed values in step with quotes. A GET_POSITIONS
 * response replaces the whole map, a POSITION_UPDATE adds or replaces one position, and a
 * QUOTE_UPDATE recalculates the position whose security matches the quote. Each stored or updated
 * position passes through updatePosition, which calls calculate with the quote from the shared
 * quote data when one exists.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.PositionData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects positions and responds to events.
 *
 */
public class PositionDataManager extends QuoteReSubscriber<Position> implements PositionData
{
    /**
     * The map is keyed by position id, so an update with a known id replaces the earlier position.
     */
    private Map<Long, Position> mPositionMap =
            Collections.synchronizedMap(new HashMap<Long, Position>());

    public PositionDataManager(QuoteData quoteData) {
        super(quoteData);
    }

    @Override
    public void initResources(Context context)
    {

    }

    @Override
    public void clearData()
    {
        mPositionMap.clear();
    }

    @Override
    public void processEvent(Response response)
    {
        Position position;

        switch (response.getResponseType())
        {
            case GET_POSITIONS:
                // The map is cleared first so that positions absent from the full list do not
                // linger.
                mPositionMap.clear();

                PositionsArrayResponse positionsResponse = (PositionsArrayResponse)response;

                for (Position pos: positionsResponse.getResult())
                {
                    // Dates are processed before calculation and storage, as on the single-update
                    // path.
                    pos.processDates();

                    updatePosition(pos);

                    mPositionMap.put(pos.getId(), pos);
                }

                break;

            case POSITION_UPDATE:
                position = (Position)response.getResult();

                position.processDates();

                updatePosition(position);

                mPositionMap.put(position.getId(), position);

                break;

            case QUOTE_UPDATE:
                Quote quote = (Quote)response.getResult();

                // Only the first position whose security equals the quote's is recalculated. With
                // no match, the quote is ignored.
                position = getPositionFor(quote.getSecurity());

                if (position != null)
                {
                    updatePosition(position);
                }

                break;
        }
    }

    @Override
    public List<Position> getPositions()
    {
        // Returns a new list holding the stored positions in HashMap order. Adding to it does not
        // change the map.
        List<Position> positions = new ArrayList<Position>();

        positions.addAll(mPositionMap.values());

        return positions;
    }

    @Override
    public Position getPositionById(Long positionId)
    {
        return mPositionMap.get(positionId);
    }

    @Override
    public Position getPositionFor(Security security)
    {
        for (Position position : mPositionMap.values())
        {
            if (position.getSecurity().equals(security))
            {
                return position;
            }
        }

        return null;
    }

    private void updatePosition(final Position position)
    {
        // Null input is ignored.
        if (position == null)
        {
            return;
        }

        Quote quote = mQuoteData.getQuoteFor(position.getSecurity());

        // With no quote yet, the position keeps its earlier values until a later QUOTE_UPDATE.
        if (quote != null)
        {
            position.calculate(quote);
        }
    }

    @Override
    public Set<Security> extractSecurities(Collection<Position> positions) {

        Set<Security> securities = new HashSet<Security>();

        // Iterates the stored positions. Only those with isActionAvailable true contribute, and
        // each security is added once.
        for (Position position : mPositionMap.values()) {

            if (position.isActionAvailable() && !securities.contains(position.getSecurity())) {
                securities.add(position.getSecurity());
            }
        }

        return securities;
    }
}
