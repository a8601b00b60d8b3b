/*
 * A session command whose Cmd is fixed to Unsubscribe.txt.
 */
package com.daltatro.etnamobile.android.messaging.messages.websocket;

public class UnSubscribeMessage extends SessionBasedMessage {

    public UnSubscribeMessage() {
        super("Unsubscribe.txt");
    }
}
