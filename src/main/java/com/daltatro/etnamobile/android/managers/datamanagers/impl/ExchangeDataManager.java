/*
 * Tracks trading-session state as one current state plus a map of states keyed by exchange name.
 * GET_EXCHANGES seeds the map with undefined states; streamed status updates set the current
 * state, broadcast EXCHANGE_STATUS_CHANGED when it changes, and write the state into the map. The
 * current exchange is always the fixed "default" name. clearData empties the map but keeps the
 * current state.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.ExchangeStatus;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.StringArrayResponse;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.ExchangeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExchangeDataManager implements ExchangeData {

    private ExchangeState currentExchangeState = ExchangeState.undefined;
    /**
     * A TreeMap, so getExchanges returns names in sorted order and duplicate names collapse into
     * one entry.
     */
    private Map<String, ExchangeState> exchangeStates;

    private static final String DEFAULT_EXCHANGE = "default";

    public ExchangeDataManager() {
        exchangeStates = new TreeMap<>();
    }

    @Override
    public void initResources(Context context) {
    }

    @Override
    public void clearData() {
        exchangeStates.clear();
    }

    @Override
    public void processEvent(Response response) {
        ResponseType type = response.getResponseType();
        switch (type) {
            case GET_EXCHANGES:
                List<String> exchanges = ((StringArrayResponse) response).getResult();
                for (String exchange : exchanges) {
                    // Receiving the list again resets every listed exchange to undefined.
                    exchangeStates.put(exchange, ExchangeState.undefined);
                }
                break;
            case EXCHANGE_STATUS_UPDATE:
                @SuppressWarnings("unchecked")
                Response<ExchangeStatus> exchangeStatusResponse = (Response<ExchangeStatus>) response;
                processExchangeStateStreaming(exchangeStatusResponse);
                break;
        }
    }

    @Override
    public ExchangeState getCurrentExchangeState() {
        return this.currentExchangeState;
    }

    @Override
    public List<String> getExchanges() {
        return new ArrayList<>(exchangeStates.keySet());
    }

    @Override
    public String getCurrentExchange() {
        return DEFAULT_EXCHANGE;
    }

    private void processExchangeStateStreaming(final Response<ExchangeStatus> exchangeStatusResponse) {
        ExchangeStatus exchangeStatus = exchangeStatusResponse.getResult();
        // A missing or empty exchange name is treated as the default one and a null status as
        // undefined; both are written back into the incoming object, which is what gets broadcast.
        if (exchangeStatus.getExchange() == null || exchangeStatus.getExchange().isEmpty()) {
            exchangeStatus.setExchange(DEFAULT_EXCHANGE);
        }
        if (exchangeStatus.getStatus() == null) {
            exchangeStatus.setStatus(ExchangeState.undefined);
        }
        // The current state follows the latest status from any exchange: if it is opened and a
        // closed status arrives for any exchange, it becomes closed and the event is sent; an
        // equal status sends nothing.
        if (!currentExchangeState.equals(exchangeStatus.getStatus())) {
            currentExchangeState = exchangeStatus.getStatus();
            DataManager.getInstance().sendResponse(new Response<>(exchangeStatus, ResponseType.EXCHANGE_STATUS_CHANGED));
        }
        // update state in map; an unknown default exchange updates all known exchanges
        if (exchangeStates.containsKey(exchangeStatus.getExchange())) {
            exchangeStates.put(exchangeStatus.getExchange(), exchangeStatus.getStatus());
        } else {
            // A default-named status not in the map is applied to every known exchange; any other
            // unknown name is dropped.
            if (exchangeStatus.getExchange().equals(DEFAULT_EXCHANGE)) {
                for (Map.Entry<String, ExchangeState> exchangeEntry : exchangeStates.entrySet()) {
                    exchangeEntry.setValue(exchangeStatus.getStatus());
                }
            }
        }
    }
}
