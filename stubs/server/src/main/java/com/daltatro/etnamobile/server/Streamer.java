// Stand-in for the trading server that can't be had: its streaming side (the quote and data web socket channels).
package com.daltatro.etnamobile.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * One web socket server for both channels: the path (/quote or /data) names the channel. A client opens
 * {@code <path>/CreateSession.txt?User=<userId>:<sessionId>&Password=<sessionId>}; its subscriptions live as long as
 * its session. A socket that the same user and session open again on the channel carries on that session, with its
 * subscriptions.
 */
final class Streamer extends WebSocketServer {

    /** What the server keeps per session: one per channel, user and session id, shared by the sockets that open it. */
    static final class Session {
        final String id;
        final long userId;
        final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

        Session(String id, long userId) {
            this.id = id;
            this.userId = userId;
        }

        boolean has(String entity, String key) {
            Set<String> keys = subscriptions.get(entity);
            return keys != null && keys.contains(key);
        }
    }

    private final State state;
    private final CountDownLatch started = new CountDownLatch(1);
    /** The sessions by channel and User (userId:sessionId). */
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextId = 1;

    Streamer(State state, String host, int port) {
        super(new InetSocketAddress(host, port));
        this.state = state;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        String path = uri.getPath();
        String channel = path.substring(1, Math.max(1, path.indexOf('/', 1)));
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String user = query.getOrDefault("User", "");
        int colon = user.indexOf(':');
        JsonObject reply = new JsonObject();
        reply.addProperty("Cmd", "CreateSession.txt");
        Long userId = colon > 0 ? state.userForSession(user.substring(colon + 1)) : null;
        boolean ok = path.endsWith("/CreateSession.txt") && ("quote".equals(channel) || "data".equals(channel))
                && userId != null && user.substring(0, colon).equals(String.valueOf(userId))
                && user.substring(colon + 1).equals(query.get("Password"));
        if (ok) {
            Session session;
            synchronized (this) {
                session = sessions.computeIfAbsent(channel + "/" + user, k -> new Session(channel + "-" + nextId++, userId));
            }
            conn.setAttachment(session);
            reply.addProperty("StatusCode", "Ok");
            reply.addProperty("SessionId", session.id);
        } else {
            reply.addProperty("StatusCode", "Error");
        }
        conn.send(reply.toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Session session = conn.getAttachment();
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cmd = str(msg, "Cmd");
        String entity = str(msg, "EntityType");
        boolean subscribe = "Subscribe.txt".equals(cmd);
        JsonObject reply = new JsonObject();
        reply.addProperty("Cmd", cmd);
        if (session == null || entity == null || !(subscribe || "Unsubscribe.txt".equals(cmd))
                || !session.id.equals(str(msg, "SessionId"))) {
            reply.addProperty("StatusCode", "Error");
            conn.send(reply.toString());
            return;
        }
        String[] keys = Objects.toString(str(msg, "Keys"), "").split(";", -1);
        Set<String> set = session.subscriptions.computeIfAbsent(entity, e -> ConcurrentHashMap.newKeySet());
        reply.addProperty("StatusCode", "Ok");
        conn.send(reply.toString());
        for (String key : keys) {
            if (!subscribe) {
                set.remove(key);
            } else if (set.add(key)) {
                // A new subscriber gets the current value at once instead of waiting for the next change.
                for (JsonObject frame : state.snapshot(entity, key, session.userId)) {
                    conn.send(frame.toString());
                }
            }
        }
    }

    /** Sends a frame to every session subscribed to the entity under the key. */
    void publish(String entity, String key, JsonObject frame) {
        String text = frame.toString();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.has(entity, key) && conn.isOpen()) {
                conn.send(text);
            }
        }
    }

    /** The keys subscribed to the entity by any session, for the quote timer. */
    Set<String> subscribedKeys(String entity) {
        Set<String> keys = new HashSet<>();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            Set<String> set = session == null ? null : session.subscriptions.get(entity);
            if (set != null) {
                keys.addAll(set);
            }
        }
        return keys;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
