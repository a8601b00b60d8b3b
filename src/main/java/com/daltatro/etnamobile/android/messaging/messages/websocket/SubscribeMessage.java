/*
 * A session command whose Cmd is fixed to Subscribe.txt.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

public class SubscribeMessage extends SessionBasedMessage {

    public SubscribeMessage() {
        super("Subscribe.txt");
    }
}
