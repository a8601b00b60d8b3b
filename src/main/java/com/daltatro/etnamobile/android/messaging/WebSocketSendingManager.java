/*
 * Declares a channel's lifecycle (init with a Context, connect with user, session and account ids,
 * reconnect, disconnect, clearData) and subscribing or unsubscribing a SubscribeEntity with its
 * keys passed as one string; connect may throw UnsupportedOperationException.
 */
package com.daltatro.etnamobile.android.messaging;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;

/**
 * One streaming channel (quotes or data) and its subscriptions.
 */
public interface WebSocketSendingManager {

    void init(Context context);

    void clearData();

    void connect(long userId, String sessionId, int accountId) throws UnsupportedOperationException;

    void reconnect();

    void disconnect();

    void subscribe(SubscribeEntity subscribeEntity, String keys);

    void unsubscribe(SubscribeEntity subscribeEntity, String keys);

    String getCurrentStreamingAddressDescription();

    StreamerType getStreamerType();

    boolean isSessionOpened();

    boolean isConnected();
}
