/*
 * Keeps one streaming WebSocket connection for a single streamer type and delivers what it
 * receives as DataManager responses. connect stores the credentials and, if not connected, starts
 * doReconnect. doReconnect checks the network and either calls doConnect, which builds the client
 * from an address chosen by WebSocketAddressManager, or schedules a periodic retry on the Timer.
 * Incoming text frames go through parseMessage: a successful CreateSession reply opens the session
 * and flushes queued subscribe and unsubscribe messages, and data frames are decoded by entity
 * type. Closes and errors mark the current address as failed and retry while reconnectRequested is
 * set; disconnect clears that flag.
 */
package com.daltatro.etnamobile.android.messaging.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Pair;

import com.codebutler.android_websockets.WebSocketClient;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.ActiveSession;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ExchangeStatus;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.QuoteDto;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategyPLUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategyUpdateEntity;
import com.daltatro.etnamobile.android.entities.UrlInfo;
import com.daltatro.etnamobile.android.entities.WatchListContentStreamedEntity;
import com.daltatro.etnamobile.android.entities.WatchListStreamedEntity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.messages.webSocketMessageParser.WebSocketMessageParser;
import com.daltatro.etnamobile.android.messaging.messages.websocket.BaseWebSocketMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.CreateSessionMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.SessionBasedMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.SubscribeMessage;
import com.daltatro.etnamobile.android.messaging.messages.websocket.UnSubscribeMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraderWebSocketManager implements WebSocketSendingManager {

    private static final String WEB_SOCKET_MANAGER_TEST = "TRADER_TEST_SOCKET";

    // periodic reconnect attempt, active while a reconnect is pending
    private TimerTask reconnectTimerTask;

    /**
     * One Timer for the whole manager, created in the constructor; every reconnect task is
     * scheduled on its background thread.
     */
    private Timer reconnectTimer;

    /**
     * Built lazily by doConnect and reused by later connect attempts until clearData or a
     * CreateSession error sets it to null, so the URL and headers are fixed when it is built.
     */
    private WebSocketClient client;

    /**
     * Passed to every client built in doConnect.
     */
    private static final List<Pair<String, String>> EXTRA_HEADERS = Arrays.asList(
            new Pair<>("Cookie", "session=abcd"),
            new Pair<>("UserAgent", "android"));

    // Commands
    private static final String CREATE_SESSION_COMMAND = "CreateSession.txt";

    // response statuses
    private static final String STATUS_CODE_OK = "Ok";
    /**
     * parseMessage compares against these two values only; a command reply with any other status
     * is ignored.
     */
    private static final String STATUS_CODE_ERROR = "Error";

    // session Web Socket id
    String mWebSocketSessionId;

    // Web Socket addresses
    private WebSocketAddressManager mWebSocketAddressManager;

    // Connectivity Manager
    private ConnectivityManager connectivityManager;

    // Session flags
    private AtomicBoolean mSessionOpened = new AtomicBoolean(false);
    /**
     * Set true by the listener's onConnect and cleared by doDisconnect; connect reads it to decide
     * whether to start a connection.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);
    /**
     * Set by connect and cleared by disconnect; doReconnect returns at once while it is false, and
     * onSocketClosed schedules a retry only while it is true.
     */
    private AtomicBoolean reconnectRequested = new AtomicBoolean(false);

    // messages that needs be sent as soon as Session becomes opened
    private List<SessionBasedMessage> mQueuedMessages = new ArrayList<>();

    // data for Urls
    private StreamerType streamerType;
    /**
     * userId and sessionId are stored by connect and read only by doConnect when it formats the
     * URL; sessionId is the fallback when the chosen UrlInfo has no session id of its own.
     */
    private long userId;
    @Deprecated
    private String sessionId;
    private int accountId;

    /**
     * Filled by doConnect in this order: base URL, userId, then the chosen session id twice, once
     * after the colon in User and once as Password. For example, user 7 and session s give
     * User=7:s&Password=s.
     */
    String URL = "%1$s/CreateSession.txt?User=%2$s:%3$s&Password=%4$s&HttpClientType=WebSocket";

    /**
     * Constructor
     *
     * @param streamerType streamer type
     */
    public TraderWebSocketManager(StreamerType streamerType) {
        this.streamerType = streamerType;

        reconnectTimer = new Timer();
    }

    @Override
    public void init(Context context) {
        // Must run before connect, because InternetCallable reads connectivityManager. Without it
        // the check throws inside doReconnect, where the exception is only logged.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void clearData() {
        // disconnect runs first so the old client is closed before the reference is dropped.
        // Clearing the queue keeps stale subscriptions from being sent in the next session.
        disconnect();
        client = null;

        mWebSocketAddressManager = null;

        mQueuedMessages.clear();
    }

    @Override
    public void connect(long userId, String sessionId, int accountId)
            throws UnsupportedOperationException {

        log("connect called");

        this.accountId = accountId;
        this.userId = userId;
        this.sessionId = sessionId;

        // When already connected this only logs and never reopens a session. Otherwise the flag is
        // set before doReconnect, which returns early without it, and a pending flag stops a
        // second connect from starting a parallel attempt.
        if (isConnected()) {
            if (isSessionOpened()) {
                log("Session is Opened");
            } else {
                log("Session not Opened");
            }

        } else {
            if (!isReconnectRequested()) {
                setReconnectRequested(true);
                doReconnect();
            }
        }
    }

    @Override
    public void reconnect() {
        // Only logs; reconnection is driven by connect, the timer task and the socket callbacks.
        log("reconnect called");
    }

    @Override
    public void disconnect() {
        log("disconnect called");

        // The flag is cleared before the client is closed, so a close or error callback that
        // follows cancels the retry in onSocketClosed instead of scheduling one.
        setReconnectRequested(false);

        cancelReconnect();
        doDisconnect();

        // Emptying the address map makes the next getCurrentAddress reload the list from session
        // data.
        if (mWebSocketAddressManager != null) {
            mWebSocketAddressManager.resetAddresses();
        }
    }

    /**
     * Both flags are lowered before the client is closed, so processMessage queues from this point
     * on. setSessionOpened(false) broadcasts SESSION_CLOSED on every call, even when the session
     * was already closed.
     */
    public void doDisconnect() {
        log("doDisconnect called");

        setSessionOpened(false);
        setConnected(false);

        if (client != null) {
            client.disconnect();
            log("client disconnected");

        } else {
            log("client is null");
        }
    }

    @Override
    public void subscribe(SubscribeEntity subscribeEntity, String keys) {
        processMessage(new SubscribeMessage(), subscribeEntity, keys);
    }

    @Override
    public void unsubscribe(SubscribeEntity subscribeEntity, String keys) {
        processMessage(new UnSubscribeMessage(), subscribeEntity, keys);
    }

    @Override
    public String getCurrentStreamingAddressDescription() {

        // Returns "" when there is no address manager, but the manager itself returns null when it
        // has no current address.
        String result = "";
        if (mWebSocketAddressManager != null) {
            result = mWebSocketAddressManager.getCurrentStreamingAddressDescription();
        }

        return result;
    }

    /**
     * Shares the object lock with onSessionOpened, so a message cannot be queued after the flush
     * loop has run and then be left behind. The session id set here may be null while the session
     * is closed; onSessionOpened overwrites it for queued messages.
     */
    public synchronized void processMessage(SessionBasedMessage message, SubscribeEntity subscribeEntity, String keys) {

        log(message.getClass().getSimpleName() + ": " + subscribeEntity.name() + ": " + keys);

        message.setSessionId(mWebSocketSessionId);
        message.setEntityType(subscribeEntity);
        message.setKeys(keys);

        if (mSessionOpened.get()) {
            sendMessage(message);
        } else {
            mQueuedMessages.add(message);
        }
    }

    private void sendMessage(SessionBasedMessage message) {

        // The message is serialized even when there is no client; in that case it is dropped, not
        // queued again.
        String jsonMessage = JsonUtils.writeValue(message);

        if (client != null) {
            client.send(jsonMessage);
            log("message sent: " + jsonMessage);

        } else {
            log("client is null. message wasn't sent: " + jsonMessage);
        }
    }

    private void parseMessage(String message) {

        // A new parser is made for each frame, and its JSON output replaces the raw text. Every
        // later readObject, including the typed ones in onCmdOk and onDataMessage, reads that
        // normalized string.
        WebSocketMessageParser parser = new WebSocketMessageParser();

        message = parser.parse(message).getMessageAsJsonString();

        BaseWebSocketMessage baseWebSocketMessage = JsonUtils.readObject(message, new TypeToken<BaseWebSocketMessage>() {
        });

        // A frame with a cmd is always handled as a command reply, even if it also carries an
        // entity type. EntityType is tested before ET, so ET is used only when EntityType is
        // absent.
        if (baseWebSocketMessage != null) {

            if (baseWebSocketMessage.getCmd() != null) {

                String statusCode = baseWebSocketMessage.getStatusCode();

                if (STATUS_CODE_OK.equals(statusCode)) {
                    onCmdOk(baseWebSocketMessage, message);
                } else if (STATUS_CODE_ERROR.equals(statusCode)) {
                    onCmdError(baseWebSocketMessage, message);
                }
            } else if (baseWebSocketMessage.getEntityType() != null) {
                onDataMessage(baseWebSocketMessage, message);

            } else if (baseWebSocketMessage.getET() != null) {
                onDataMessage(baseWebSocketMessage, message);
            }

        } else {
            log("ERROR: NOT A BaseWebSocketMessage!");
        }
    }

    private void onCmdOk(BaseWebSocketMessage baseWebSocketMessage,
                         String message) {

        // command specific behaviour
        String cmd = baseWebSocketMessage.getCmd();

        if (CREATE_SESSION_COMMAND.equals(cmd)) {
            // Logs the unformatted URL template, not the URL the client was built with.
            Log.e(WEB_SOCKET_MANAGER_TEST, URL);
            // The same JSON is read again as the typed reply to get the new session id.
            CreateSessionMessage createSessionMessage = JsonUtils.readObject(message, new TypeToken<CreateSessionMessage>() {
            });
            onSessionOpened(createSessionMessage);

        } else {
            log("other message OK");
        }
    }

    private void onCmdError(BaseWebSocketMessage baseWebSocketMessage, String message) {

        // command specific behaviour
        String cmd = baseWebSocketMessage.getCmd();

        if (CREATE_SESSION_COMMAND.equals(cmd)) {
            log("ERROR CREATING SESSION");
            // The refused socket is closed first, and dropping client and the address manager
            // makes the next doConnect build a new client from freshly loaded addresses.
            disconnect();
            this.client = null;
            this.mWebSocketAddressManager = null;
            setSessionOpened(false);
            DataManager.getInstance().notifySessionRefresh(new Exception("ERROR CREATING WEB SOCKET SESSION for " + streamerType));
        } else {
            log("other message ERROR");
        }

    }

    /**
     * The flag and session id change under the same lock as processMessage, so every message is
     * either sent with the new id here or sent directly after this returns. Queued messages get
     * the id now because they may have been queued without one.
     */
    private synchronized void onSessionOpened(CreateSessionMessage createSessionMessage) {
        log("Session Opened");

        setSessionOpened(true);

        mWebSocketSessionId = createSessionMessage.getSessionId();

        for (SessionBasedMessage message : mQueuedMessages) {

            log("sending Queued Message: " + message);
            message.setSessionId(mWebSocketSessionId);
            sendMessage(message);
        }

        mQueuedMessages.clear();
    }

    /**
     * Entity types with no case here leave data null, so no response is sent for them.
     */
    private void onDataMessage(BaseWebSocketMessage baseWebSocketMessage, String message) {
        // command specific behaviour
        ResponseType responseType = null;
        Object data = null;

        if (baseWebSocketMessage.getEntityType() != null) {
            switch (baseWebSocketMessage.getEntityType()) {

                case AccountBalance:
                    responseType = ResponseType.ACCOUNT_UPDATE;

                    // String.replace renames every occurrence in the whole JSON, values included,
                    // so the Update class reads the array under the ItemsStr field name. Legs
                    // becomes LegsStr for orders below in the same way.
                    data = JsonUtils.readObject(message.replace("Items", "ItemsStr"),
                            AccountBalance.Update.class);
                    break;

                case Order:
                    responseType = ResponseType.ORDER_UPDATE;

                    data = JsonUtils.readObject(message.replace("Legs", "LegsStr"),
                            Order.Update.class);
                    break;

                case Position:
                    responseType = ResponseType.POSITION_UPDATE;

                    data = JsonUtils.readObject(message,
                            Position.class);
                    break;

                case ExchangeStatus:
                    responseType = ResponseType.EXCHANGE_STATUS_UPDATE;

                    data = JsonUtils.readObject(message,
                            ExchangeStatus.class);
                    break;

                case ActiveSession:
                    responseType = ResponseType.SESSION_UPDATE;
                    data = JsonUtils.readObject(message, ActiveSession.class);
                    break;

                case Watchlist:
                    responseType = ResponseType.WATCHLIST_UPDATE;
                    data = JsonUtils.readObject(message, WatchListStreamedEntity.class);
                    break;

                case WatchlistContent:
                    responseType = ResponseType.WATCHLIST_CONTENT_UPDATE;
                    data = JsonUtils.readObject(message, WatchListContentStreamedEntity.class);
                    break;

                case MarketScannerSessions:
                    responseType = ResponseType.STRATEGY_UPDATE;
                    data = JsonUtils.readObject(message, StrategyUpdateEntity.class);
                    break;

                case ScannerAlert:
                    responseType = ResponseType.SIGNAL_UPDATE;
                    data = JsonUtils.readObject(message, SignalUpdateEntity.class);
                    break;

                case StrategyProfitLoss:
                    responseType = ResponseType.STRATEGY_PL;
                    data = JsonUtils.readObject(message, StrategyPLUpdateEntity.class);
                    break;

                case MarketDepth:
                    responseType = ResponseType.MARKET_DEPTH_UPDATE;
                    data = JsonUtils.readObject(message, MarketDepthUpdateEntity.class);
                    break;

                case Trade:
                    responseType = ResponseType.MARKET_DEPTH_TRADE;
                    data = JsonUtils.readObject(message, Quote.class);
                    break;

                case Candle:
                    responseType = ResponseType.CANDLE;
                    data = JsonUtils.readObject(message, ChartData.class);
                    break;
            }

        } else if (baseWebSocketMessage.getET() != null) {
            // Only Quote is decoded on this path, through QuoteDto, whose transform result becomes
            // the response data.
            switch (baseWebSocketMessage.getET()) {
                case Quote:
                    responseType = ResponseType.QUOTE_UPDATE;
                    QuoteDto dto = JsonUtils.readObject(message, QuoteDto.class);
                    data = dto.transform();

                    break;
            }
        }

        if (data != null) {
            DataManager.getInstance().sendResponse(new Response<>(data, responseType));
        }
    }

    @Override
    public StreamerType getStreamerType() {
        return streamerType;
    }

    /**
     * Reached from both onDisconnect and onError, so one failure can run it twice. The null check
     * in scheduleReconnect keeps that to a single timer task.
     */
    private void onSocketClosed() {

        doDisconnect();

        DataManager.getInstance().sendResponse(new Response<>(streamerType, ResponseType.SOCKET_CLOSED));

        if (isReconnectRequested()) {
            scheduleReconnect();

        } else {
            cancelReconnect();
        }
    }

    /**
     * Runs on the Timer thread every CHECK_STATE_INTERVAL until cancelReconnect cancels it.
     */
    private class ReconnectTimerTask extends TimerTask {

        @Override
        public void run() {
            doReconnect();
        }
    }

    /**
     * Runs on the caller's thread from connect and on the Timer thread from the task. With a
     * network it cancels the task before connecting; a failed connect comes back through the
     * listener and onSocketClosed, which schedules again. Without a network it schedules, which
     * does nothing if a task already exists. An exception is only logged, so one thrown after
     * cancelReconnect leaves no retry pending.
     */
    private void doReconnect() {
        log("doReconnect called");

        if (!isReconnectRequested()) {
            return;
        }

        try {
            boolean isInternetConnected = new InternetCallable().call();

            if (isInternetConnected) {
                cancelReconnect();
                doConnect();

            } else {
                scheduleReconnect();
            }

        } catch (Exception ex) {
            log("doReconnect: exception occurred!");
            log(ex);
        }
    }

    /**
     * When a client exists it is reused and connect is called on it again, with the same URL as
     * before.
     */
    private void doConnect() {
        log("doConnect called");

        // create the client
        if (client == null) {
            log("create new client");

            if (mWebSocketAddressManager == null) {
                log("mWebSocketAddressManager is null");
                mWebSocketAddressManager = new WebSocketAddressManager();
            }

            UrlInfo urlInfo = mWebSocketAddressManager.getCurrentAddress(streamerType);
            String baseUrl = urlInfo.getURL();

            // try use ws-authorization token
            String wsSessionId = urlInfo.getSessionId();
            String sessionId;

            // The address's own session id wins, and the REST id from connect is used only when it
            // is null or empty. For example, an address with id w gives User=7:w, while an empty
            // id gives User=7:s.
            if (wsSessionId == null || wsSessionId.isEmpty()) {
                log("using REST sessionId");
                sessionId = this.sessionId;

            } else {
                log("using WS sessionId");
                sessionId = wsSessionId;
            }

            String url = String.format(URL, baseUrl, userId, sessionId, sessionId);

            client = new WebSocketClient(URI.create(url), new WebSocketListener(), EXTRA_HEADERS);
        }

        // start the client
        log("connecting...");
        client.connect();
    }

    /**
     * The null check keeps at most one task, and cancelReconnect shares this lock with it. The
     * first run comes after one interval and later runs follow at the same interval.
     */
    private synchronized void scheduleReconnect() {
        log("scheduleReconnect called");

        if (reconnectTimerTask == null) {
            reconnectTimerTask = new ReconnectTimerTask();

            reconnectTimer.schedule(reconnectTimerTask, Constant.CHECK_STATE_INTERVAL, Constant.CHECK_STATE_INTERVAL);
            log("reconnect scheduled");

        } else {
            log("reconnect is already scheduled");
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so the field is cleared and
     * scheduleReconnect makes a new instance. The Timer itself stays usable.
     */
    private synchronized void cancelReconnect() {
        log("cancelReconnect called");

        if (reconnectTimerTask != null) {
            reconnectTimerTask.cancel();
            reconnectTimerTask = null;
            log("reconnect canceled");

        } else {
            log("reconnectTimerTask is null");
        }
    }

    public boolean isReconnectRequested() {
        boolean result = reconnectRequested.get();
        log("isReconnectRequested: " + result);

        return result;
    }

    public void setReconnectRequested(boolean reconnectRequested) {
        this.reconnectRequested.set(reconnectRequested);
        log("setReconnectRequested: " + reconnectRequested);
    }

    @Override
    public boolean isSessionOpened() {
        boolean result = mSessionOpened.get();
        log("isSessionOpened: " + result);

        return result;
    }

    /**
     * Every call broadcasts SESSION_OPENED or SESSION_CLOSED, including repeats of the same value.
     */
    private void setSessionOpened(boolean sessionOpened) {
        this.mSessionOpened.set(sessionOpened);
        log("setSessionOpened: " + sessionOpened);

        DataManager.getInstance().sendResponse(new Response<>(streamerType,
                sessionOpened ? ResponseType.SESSION_OPENED : ResponseType.SESSION_CLOSED));
    }

    @Override
    public boolean isConnected() {
        boolean result = mConnected.get();
        log("isConnected: " + result);

        return result;
    }

    private void setConnected(boolean isConnected) {
        this.mConnected.set(isConnected);
        log("setConnected: " + isConnected);
    }

    // Web Socket listener
    private class WebSocketListener implements WebSocketClient.Listener {

        /**
         * Only the socket is marked open here; the session is marked open later, when the
         * CreateSession reply arrives in onCmdOk.
         */
        @Override
        public void onConnect() {
            log("Connect (SOCKET_OPENED)");
            setConnected(true);

            DataManager.getInstance().sendResponse(
                    new Response<>(streamerType, ResponseType.SOCKET_OPENED));
        }

        @Override
        public void onMessage(String message) {
            log("message received: " + message);
            parseMessage(message);
        }

        @Override
        public void onMessage(byte[] data) {
            // do nothing
        }

        /**
         * The address is marked CLOSED before onSocketClosed, so a reconnect that builds a new
         * client will not pick it again while other addresses remain usable.
         */
        @Override
        public void onDisconnect(int code, String reason) {
            log("Disconnect (SOCKET_CLOSED), reason: " + reason);

            if (mWebSocketAddressManager != null) {
                mWebSocketAddressManager.onClose();
            }

            onSocketClosed();
        }

        @Override
        public void onError(Exception error) {
            log("Error (SOCKET_CLOSED), error: ");
            log(error);

            // The address manager records a ConnectException as CANT_CONNECT and any other error
            // as EXCEPTION, then the same close path as a disconnect runs.
            if (mWebSocketAddressManager != null) {
                mWebSocketAddressManager.onError(error);
            }

            onSocketClosed();
        }
    }


    /**
     * Called directly through call() on the current thread, not on an executor. It returns true as
     * soon as any network reports connected and false if none does.
     */
    private class InternetCallable implements Callable<Boolean> {

        @Override
        public Boolean call() throws Exception {

            boolean result = false;

            log("Connecting to Internet...");

            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

            for (NetworkInfo info : networkInfos) {
                if (info.isConnected()) {
                    result = true;
                    log("Internet connected via " + info.getTypeName());
                    break;
                }
            }

            log("Internet connection established: " + result);
            return result;
        }
    }

    /**
     * Every entry is prefixed with the streamer type name, so the logs of several managers can be
     * told apart.
     */
    private void log(String message) {
        Logger.printToLog(streamerType.name() + ": " + message);
    }

    private void log(Throwable e) {
        Logger.printToLog(e);
    }
}
