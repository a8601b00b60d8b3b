// Stand-in for the trading server that can't be had: REST on the JDK http server, streaming on a web socket server,
// all state in memory, built from seed.json.
package com.daltatro.etnamobile.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** How often quotes move and go out to their subscribers. */
    static final long TICK_MS = 500;

    private final State state;
    private final HttpServer http;
    private final Streamer streamer;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-http");
        t.setDaemon(true);
        return t;
    });
    private final Timer timer = new Timer("stand-in-quotes", true);

    private StandInServer(String host, int port) throws Exception {
        JsonObject seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        state = new State(seed);
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/api/", this::handle);
        http.setExecutor(pool);
        http.start();
        streamer = new Streamer(state, host, 0);
        streamer.startAndWait();
        String hostPort = host + ":";
        state.init("http://" + hostPort + http.getAddress().getPort() + "/api",
                "ws://" + hostPort + streamer.getPort(), streamer);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    state.tick();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, TICK_MS, TICK_MS);
    }

    /** Starts the server on host and port (0: a free port). */
    public static StandInServer start(String host, int port) {
        try {
            return new StandInServer(host, port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The REST base the app's server address setting takes, e.g. http://127.0.0.1:8080/api. */
    public String getBaseUrl() {
        return state.baseUrl;
    }

    /** Everything the server holds and has recorded (orders, positions, balances, watch lists, ...). */
    public State getState() {
        return state;
    }

    /** The keys any session is subscribed to for the entity (e.g. "Quote"). */
    public Set<String> subscribedKeys(String entity) {
        return streamer.subscribedKeys(entity);
    }

    public void stop() {
        timer.cancel();
        http.stop(0);
        pool.shutdownNow();
        try {
            streamer.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject body;
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        // Research pages (GET Research/<topic>/<symbol>) are HTML for the security details web tabs.
        String[] research = endpoint.split("/");
        boolean html = research.length == 3 && "Research".equals(research[0]);
        String text;
        synchronized (state) {
            text = html ? state.research(research[1], research[2]) : state.handle(endpoint, body);
        }
        byte[] reply = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        JsonObject user = server.state.users.get(0).getAsJsonObject();
        System.out.println("Stand-in trading server at " + server.getBaseUrl()
                + " (set it as the app's server address)");
        System.out.println("Demo login: user name " + user.get("UserName").getAsString()
                + ", password " + user.get("Password").getAsString());
    }
}
