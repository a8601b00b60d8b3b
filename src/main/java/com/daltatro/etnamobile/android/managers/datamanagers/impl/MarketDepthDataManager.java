/*
 * Keeps a market-depth book: bid and ask lists of depth entries changed by streamed commands, plus
 * up to 25 recent trades, newest first. Trade events update the quote that every following depth
 * entry is stamped with. BeginRecovery clears the lists, the trades and both quotes. getDataFor
 * hands out the live internal lists, while getTradesDataPatch returns a copy.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.MarketDepthData;

import java.util.ArrayList;
import java.util.List;

public class MarketDepthDataManager implements MarketDepthData {

    /**
     * quoteCached holds the last raw trade received; quote is the merged quote that goes into the
     * trade buffer and onto depth entries.
     */
    private Quote quoteCached, quote;
    private List<MarketDepthUpdateEntity> bidArray;
    private List<MarketDepthUpdateEntity> askArray;
    private List<Quote> lastBufferArray;
    public static final int TRADES_MAX_COUNT = 25;

    public MarketDepthDataManager() {
        bidArray = new ArrayList<>();
        askArray = new ArrayList<>();
        lastBufferArray = new ArrayList<>();
    }

    @Override
    public void initResources(Context context) {
    }

    @Override
    public void clearData() {
        bidArray.clear();
        askArray.clear();
        lastBufferArray.clear();
        quoteCached = null;
        quote = null;
    }

    @Override
    public void processEvent(Response response) {
        ResponseType type = response.getResponseType();
        switch (type) {
            case MARKET_DEPTH_TRADE:
                processUpdateTrade((Response<Quote>) response);
                break;
            case MARKET_DEPTH_UPDATE:
                processUpdateEntity((Response<MarketDepthUpdateEntity>) response);
                break;
        }
    }

    private void processUpdateEntity(final Response<MarketDepthUpdateEntity> response) {
        MarketDepthUpdateEntity result = response.getResult();
        // The stamped quote is null before the first trade and after a recovery.
        result.setQuote(quote);

        // Any side other than Bid, including null, maps to the ask list.
        List<MarketDepthUpdateEntity> dataArray = getArrayFor(result.getSide());
        // Commands not listed are ignored; BeginRecovery clears both sides whatever side the entry
        // names.
        switch (result.getCommand()) {
            case BeginRecovery:
                processRecovery(result);
                break;
            case Replace:
                processReplace(dataArray, result);
                break;
            case Add:
                processAdd(dataArray, result);
                break;
        }
    }

    private void processUpdateTrade(Response<Quote> response) {
        Quote result = response.getResult();
        // the previously cached quote becomes the current one and is updated with the new trade
        Quote previousQuote = quoteCached;
        quote = previousQuote;
        quoteCached = result;

        // Trace: first trade T1 gives quote = copy of T1 and cached = T1; trade T2 then makes
        // quote = the T1 object updated with T2 and cached = T2; trade T3 makes quote = the T2
        // object updated with T3. Each buffer entry is therefore a separate object.
        if (previousQuote == null) {
            quote = new Quote(result);
        } else {
            previousQuote.updateQuote(result);
        }

        // keep the latest trades, newest first
        lastBufferArray.add(0, quote);
        // The 26th trade pushes out the oldest, which sits at the end of the list.
        if (lastBufferArray.size() > TRADES_MAX_COUNT) {
            lastBufferArray.remove(lastBufferArray.size() - 1);
        }
    }

    private void processRecovery(MarketDepthUpdateEntity update) {
        // Clears both sides, the trade buffer and both quotes, not just the side named by the
        // update.
        clearData();
    }

    private void processAdd(List<MarketDepthUpdateEntity> dataArray, MarketDepthUpdateEntity update) {
        dataArray.add(update);
    }

    private void processReplace(List<MarketDepthUpdateEntity> dataArray, MarketDepthUpdateEntity update) {
        // Matching relies on MarketDepthUpdateEntity.equals; a match is replaced in place, and an
        // entry with no match is appended just as Add would.
        int itemIndex = dataArray.indexOf(update);
        if (itemIndex > -1) {
            dataArray.set(itemIndex, update);
        } else {
            processAdd(dataArray, update);
        }
    }

    private List<MarketDepthUpdateEntity> getArrayFor(MarketDepthUpdateEntity.SideType side) {
        return MarketDepthUpdateEntity.SideType.Bid.equals(side) ? bidArray : askArray;
    }

    @Override
    public List<Quote> getTradesDataPatch() {
        // A copy, so callers cannot change the buffer, though the Quote objects are shared.
        return new ArrayList<>(lastBufferArray);
    }

    @Override
    public List<MarketDepthUpdateEntity> getDataFor(MarketDepthUpdateEntity.SideType side) {
        // Returns the live list, which later updates and clearData change under the caller.
        return getArrayFor(side);
    }
}
