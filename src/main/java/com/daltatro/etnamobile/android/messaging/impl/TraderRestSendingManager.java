/*
 * Every instance shares one static daemon executor, so requests run strictly one after another and
 * a slow round trip delays all later ones. The flow is sendMessage, which queues the work; send,
 * which builds the URL from getBaseUrl and the endpoint derived from the class name; post, which
 * does the HTTP exchange; and DataManager.processEvent, which gets the result. send turns IO and
 * runtime failures into a Response instead of throwing, so processEvent gets one answer for each
 * message either way.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import android.content.Context;
import android.os.Handler;

import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetApplicationSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetServiceAddressMessage;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts each message's operation as JSON to {base}/{endpoint} on one background thread, in the
 * order sent, and hands the parsed answer to DataManager.processEvent on that thread.
 */
public class TraderRestSendingManager implements RestSendingManager {

    private static final String TAG = "REST";
    /**
     * Both the connect and the read wait up to 30 000 ms each, and the single thread is held for
     * all of that time.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * A single-thread executor keeps FIFO order: a message sent second is never posted before the
     * first has been answered or has failed.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "rest-sender");
            // As a daemon thread it does not by itself keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    // the server address: INIT and the application settings always go there
    private final String baseUrl;

    public TraderRestSendingManager(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void sendMessage(final BaseRestMessage message) {
        // The caller returns at once; the request is run later on the rest-sender thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // processEvent runs on the rest-sender thread, not on the caller's thread.
                DataManager.getInstance().processEvent(send(message));
            }
        });
    }

    // Listeners are kept by DataManager, which gets every answer.
    @Override
    public void addSubscriber(Handler listener, ResponseType responseType) {
    }

    @Override
    public void removeSubscriber(Handler listener, ResponseType responseType) {
    }

    private Response send(BaseRestMessage message) {
        // For a base B and a LoginMessage the URL becomes B/Login.
        String url = getBaseUrl(message) + "/" + message.getEndpoint();
        // A message without an operation, such as GetApplicationSettingsMessage, posts the body
        // "{}".
        String body = message.getData() == null ? "{}" : JsonUtils.writeValue(message.getData());
        try {
            Logger.printToLog(TAG, "-> " + url + " " + body);
            String reply = post(url, body);
            Logger.printToLog(TAG, "<- " + message.getEndpoint() + " " + reply);
            Response response = JsonUtils.readObject(reply, message.getResponseClass());
            // A null parse result is turned into an IOException so that it takes the same failure
            // path as a network error.
            if (response == null) {
                throw new IOException("empty reply");
            }
            // The parsed reply is tagged with its request and ResponseType so that the receiver
            // can tell what it answers.
            response.setMessage(message);
            response.setResponseType(message.getResponseType());
            return response;
        } catch (IOException | RuntimeException e) {
            // a reply gson cannot read counts as a failed exchange too
            Logger.printToLog(TAG, message.getEndpoint() + " failed: " + e);
            // The failure Response carries the message and REST_CLIENT_EXCEPTION in place of
            // parsed data.
            return new Response<>(message, TraderException.REST_CLIENT_EXCEPTION);
        }
    }

    /**
     * Everything but INIT and the application settings goes to the address INIT answered, when known.
     */
    private String getBaseUrl(BaseRestMessage message) {
        // For example, an AccountInfoMessage goes to the session address once one is stored, while
        // GetServiceAddressMessage always goes to baseUrl.
        if (!(message instanceof GetServiceAddressMessage) && !(message instanceof GetApplicationSettingsMessage)) {
            // The session data is read on every send, so an address stored after INIT applies to
            // the very next message.
            RestAddressData restAddressData = AccountInfoStoreManager.getSessionData().getRestAddressData();
            // With no stored address, or a null one, the fixed baseUrl is used.
            if (restAddressData != null && restAddressData.getAddress() != null) {
                return restAddressData.getAddress();
            }
        }
        return baseUrl;
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // This must be set before getOutputStream so that the POST can carry a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The body is written and its stream closed before getResponseCode, which then waits
            // for the server's status.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including 201 or 204, counts as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole reply is gathered in 8192-byte chunks and decoded only at the end, so
                // a UTF-8 character split across two chunks stays intact.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // The connection is released on every path, including after an exception.
            connection.disconnect();
        }
    }
}
