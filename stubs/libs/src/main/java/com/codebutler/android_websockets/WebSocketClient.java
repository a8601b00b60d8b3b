/*
 * Stand-in for the web socket client of the codebutler "android-websockets" library (in the fork
 * whose extra headers are android.util.Pair), which no registry serves. Only the members the app
 * calls; the work is done by org.java-websocket's client.
 */
package com.codebutler.android_websockets;

import android.util.Pair;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> headers = new HashMap<>();

    // The socket of the latest connect(); callbacks of older sockets are dropped.
    private volatile Socket socket;

    public WebSocketClient(URI uri, Listener listener, List<Pair<String, String>> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        if (extraHeaders != null) {
            for (Pair<String, String> header : extraHeaders) {
                headers.put(header.first, header.second);
            }
        }
    }

    /**
     * Starts connecting on a background thread and returns at once. Does nothing while the last
     * socket is still connecting or open.
     */
    public synchronized void connect() {
        Socket current = socket;
        if (current != null && !current.isClosing() && !current.isClosed()) {
            return;
        }
        socket = new Socket();
        socket.connect();
    }

    // not synchronized: the socket's own thread may call back into connect() while it closes
    public void disconnect() {
        Socket current = socket;
        if (current != null) {
            current.close();
        }
    }

    public void send(String message) {
        Socket current = socket;
        if (current != null && current.isOpen()) {
            current.send(message);
        }
    }

    private class Socket extends org.java_websocket.client.WebSocketClient {

        // an error already told the listener the socket is gone
        private volatile boolean failed;

        Socket() {
            super(WebSocketClient.this.uri, new Draft_6455(), WebSocketClient.this.headers, CONNECT_TIMEOUT_MS);
        }

        private boolean isCurrent() {
            return WebSocketClient.this.socket == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (isCurrent()) {
                listener.onConnect();
            }
        }

        @Override
        public void onMessage(String message) {
            if (isCurrent()) {
                listener.onMessage(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (isCurrent()) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (isCurrent() && !failed) {
                listener.onDisconnect(code, reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            // a refused connection arrives here as java.net.ConnectException; the close that
            // follows is not reported again
            if (isCurrent() && !failed) {
                failed = true;
                listener.onError(ex);
            }
        }
    }
}
