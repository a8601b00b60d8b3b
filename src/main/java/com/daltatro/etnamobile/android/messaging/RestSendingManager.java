package com.daltatro.etnamobile.android.messaging;

import android.os.Handler;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;

/**
 * Sends REST messages; the answer of each comes back as a Response for its ResponseType.
 */
public interface RestSendingManager {

    /**
     * The answer arrives later as a Response, not as a return value.
     */
    void sendMessage(BaseRestMessage message) throws UnsupportedOperationException;

    /**
     * Handlers are registered per ResponseType.
     */
    void addSubscriber(Handler listener, ResponseType responseType);

    void removeSubscriber(Handler listener, ResponseType responseType);
}
