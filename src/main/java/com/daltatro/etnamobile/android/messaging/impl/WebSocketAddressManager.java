/*
 * Tracks the candidate streaming addresses for one streamer type and a state for each, so that
 * reconnects move away from an address that failed. getCurrentAddress loads the list from stored
 * session data when the map is empty. It keeps the current address unless that address is in an
 * error state, and otherwise picks the first entry not in error and marks it OPENED. onClose and
 * onError mark the current address as failed, and resetAddresses empties the map so the next call
 * reloads it.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.utils.Logger;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketAddressManager {

    // Web Socket addresses
    private Map<UrlInfo, State> webSocketAddresses;

    // current address
    private UrlInfo currentAddress;

    private enum State {
        OPENED,
        UNUSED,
        CLOSED,
        CANT_CONNECT,
        EXCEPTION;

        /**
         * Selection treats all three alike; only OPENED and UNUSED addresses can be chosen in the
         * loop.
         */
        private static final List<State> ERROR_STATES = Arrays.asList(CANT_CONNECT, CLOSED, EXCEPTION);
    }

    public WebSocketAddressManager() {
        Logger.printToLog("create WebSocketAddressManager");

        this.webSocketAddresses = Collections.synchronizedMap(new HashMap<UrlInfo, State>());
    }

    /**
     * Any earlier states are discarded, and each loaded address starts as UNUSED.
     */
    private void initAddresses(List<UrlInfo> list) {

        webSocketAddresses.clear();

        for (UrlInfo item : list) {
            webSocketAddresses.put(item, State.UNUSED);
        }

        Logger.printToLog("initAddresses " + list);
        Logger.printToLog("webSocketAddresses " + webSocketAddresses);
    }

    public void resetAddresses() {
        initAddresses(new ArrayList<UrlInfo>());
    }

    public UrlInfo getCurrentAddress(StreamerType streamerType) {
        Logger.printToLog("getCurrentAddress called");
        Logger.printToLog("currentAddress = " + currentAddress);

        if (webSocketAddresses.isEmpty()) {
            Logger.printToLog("initAddresses for: " + streamerType.name());

            try {
                List<UrlInfo> list = AccountInfoStoreManager.getSessionData().getStreamerAddresses(streamerType);
                initAddresses(list);

            } catch (SessionData.NotFoundException e) {
                DataManager.getInstance().notifySessionDataNotFound(e);

            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
        }


        // A current address that is missing from the map gives null, which is not an error state,
        // so it is kept.
        if ((currentAddress == null) || (State.ERROR_STATES.contains(webSocketAddresses.get(currentAddress)))) {

            Logger.printToLog("currentAddress = " + currentAddress);

            currentAddress = null;

            // trying to get new address
            for (Map.Entry<UrlInfo, State> item : webSocketAddresses.entrySet()) {

                Logger.printToLog("checking address: " + item.getKey() + ", state: " + item.getValue());

                // For example, with A CLOSED and B UNUSED, A is skipped, and B becomes current and
                // is marked OPENED.
                if (State.ERROR_STATES.contains(item.getValue())) {
                    Logger.printToLog("nothing found");
                } else {
                    currentAddress = item.getKey();
                    item.setValue(State.OPENED);

                    Logger.printToLog("set currentAddress = " + currentAddress);
                    Logger.printToLog("webSocketAddresses " + webSocketAddresses);
                    break;
                }
            }


            // if currentAddress still is null, then return the first from the list
            if (currentAddress == null) {

                Logger.printToLog("currentAddress is null ");
                // When every address is in error, the first key is returned and its state is not
                // changed. Because it stays in error, the next call selects again, so with only A
                // as CANT_CONNECT, A is returned each time.
                currentAddress = webSocketAddresses.keySet().iterator().next();

                Logger.printToLog("set currentAddress = " + currentAddress);
                Logger.printToLog("webSocketAddresses " + webSocketAddresses);
            }
        }

        Logger.printToLog("returning currentAddress = " + currentAddress);

        return currentAddress;
    }

    public void onClose() {
        Logger.printToLog("onClose called");
        Logger.printToLog("currentAddress = " + currentAddress);

        if (currentAddress != null) {
            Logger.printToLog("currentAddress closing address");
            webSocketAddresses.put(currentAddress, State.CLOSED);
            Logger.printToLog("webSocketAddresses " + webSocketAddresses);

        } else {
            Logger.printToLog("Socket closed,but current address is null");
        }
    }

    public void onError(Exception error) {
        Logger.printToLog("onError called");
        Logger.printToLog("currentAddress = " + currentAddress);

        // A ConnectException becomes CANT_CONNECT and any other error becomes EXCEPTION; selection
        // skips both.
        if (currentAddress != null) {

            State state;
            if (error instanceof ConnectException) {
                state = State.CANT_CONNECT;

            } else {
                state = State.EXCEPTION;
            }

            webSocketAddresses.put(currentAddress, state);
            Logger.printToLog("webSocketAddresses " + webSocketAddresses);

        } else {
            Logger.printToLog("Socket closed,but current address is null");
        }
    }

    public String getCurrentStreamingAddressDescription() {

        Logger.printToLog("getCurrentStreamingAddressDescription called");
        Logger.printToLog("currentAddress = " + currentAddress);

        // Returns the type of the current address, or null before any address has been chosen.
        return currentAddress != null ? currentAddress.getType() : null;
    }
}
