package com.daltatro.etnamobile.android.messaging.impl;

import com.daltatro.etnamobile.android.entities.enums.StreamerType;

/**
 * The quote channel: TraderWebSocketManager already handles every quote-channel entity.
 */
public class QuoteWebSocketManager extends TraderWebSocketManager {

    /**
     * Only passes the StreamerType up; all behaviour is inherited.
     */
    public QuoteWebSocketManager(StreamerType streamerType) {
        super(streamerType);
    }
}
