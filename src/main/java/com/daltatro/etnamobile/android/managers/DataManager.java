/*
 * Central hub for a trading client: it holds one data manager per kind of entity, two web-socket
 * streamers and the REST sender, and routes traffic between them. Outgoing REST requests go
 * through sendMessage, which checks connectivity. Until the service address and the application
 * settings have both arrived, it queues the request and starts a handshake: INIT, then
 * GET_APP_SETTINGS, then a replay of the queue. Each server response enters processEvent, reaches
 * every data manager, moves the handshake or login state on, may ask for missing securities, and
 * is then posted to the Handlers registered for its ResponseType. init must run before any
 * sending, because it creates the REST sender and the Context reference that broadcasts and the
 * connectivity check rely on.
 */
package com.daltatro.etnamobile.android.managers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.ChartTimeFrameContainer;
import com.daltatro.etnamobile.android.entities.Account;
import com.daltatro.etnamobile.android.entities.AccountBalance;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Auth;
import com.daltatro.etnamobile.android.entities.ChartData;
import com.daltatro.etnamobile.android.entities.ChartInfo;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.News;
import com.daltatro.etnamobile.android.entities.NotificationInfo;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.RestAddressData;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.WebSocketAddressData;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ChartInterval;
import com.daltatro.etnamobile.android.entities.enums.ChartPeriod;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.OrderStatus;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.StrategyStatusType;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.entities.enums.SubscribeEntity;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.AccountInfoOperation;
import com.daltatro.etnamobile.android.entities.operations.AccountOperation;
import com.daltatro.etnamobile.android.entities.operations.AuditOperation;
import com.daltatro.etnamobile.android.entities.operations.ExchangesOperation;
import com.daltatro.etnamobile.android.entities.operations.OneSignalPlayerIdOperation;
import com.daltatro.etnamobile.android.entities.operations.OrderOperation;
import com.daltatro.etnamobile.android.entities.operations.RequestData;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.operations.UpdateNotificationSubscriptionOperation;
import com.daltatro.etnamobile.android.entities.operations.UpdateSettingsOperation;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.responses.AppSettingsResponse;
import com.daltatro.etnamobile.android.entities.responses.AuthResponse;
import com.daltatro.etnamobile.android.entities.responses.OptionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.OrdersPageResponse;
import com.daltatro.etnamobile.android.entities.responses.PositionsArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.ServiceAddressResponse;
import com.daltatro.etnamobile.android.entities.settings.ExtendedUserSettings;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.managers.datamanagers.AccountData;
import com.daltatro.etnamobile.android.managers.datamanagers.BaseData;
import com.daltatro.etnamobile.android.managers.datamanagers.ChartDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.ExchangeData;
import com.daltatro.etnamobile.android.managers.datamanagers.MarketDepthData;
import com.daltatro.etnamobile.android.managers.datamanagers.NewsData;
import com.daltatro.etnamobile.android.managers.datamanagers.OptionData;
import com.daltatro.etnamobile.android.managers.datamanagers.OrderData;
import com.daltatro.etnamobile.android.managers.datamanagers.PositionData;
import com.daltatro.etnamobile.android.managers.datamanagers.PriceAlertData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.StrategyData;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.AccountDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.ChartDataManagerLite;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.ExchangeDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.MarketDepthDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.NewsDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.OptionDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.OrderDataManager2;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.PositionDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.PriceAlertDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.QuoteDataManager2;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.StrategyDataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.WatchlistDataManager;
import com.daltatro.etnamobile.android.messaging.RestSendingManager;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.daltatro.etnamobile.android.messaging.impl.QuoteWebSocketManager;
import com.daltatro.etnamobile.android.messaging.impl.TraderRestSendingManager;
import com.daltatro.etnamobile.android.messaging.impl.TraderWebSocketManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.AccountInfoMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.AuditMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.BalanceMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.BaseRestMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetApplicationSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExchangesMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetNotificationSubscriptionsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSecurityByIdMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetServiceAddressMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetStrategiesMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetUserPriceAlertsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.OneSignalPlayerIdMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.OrdersPageMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.PositionsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UpdateNotificationSubscriptionMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.UpdateSettingsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.WatchListMessage;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Central manager that holds all entities and provides the ways to manipulate them
 */
public class DataManager implements BaseData, RestSendingManager {
    /**
     * Read without a lock in getInstance; volatile makes a thread that sees a non-null value also
     * see the fields the constructor set.
     */
    private static volatile DataManager sDataManager;
    /**
     * True while a GetServiceAddressMessage is in flight, so queued sends do not start a second
     * INIT. Cleared by a failed INIT or by any GET_APP_SETTINGS answer.
     */
    private boolean initRequested;
    /**
     * Keeps the INIT path and the LOGIN path from both asking for settings at once; cleared when
     * GET_APP_SETTINGS answers, whether or not it succeeded.
     */
    private boolean appSettingsRequested;
    /**
     * Holds messages sent before the handshake finished, in FIFO order. They are replayed when
     * settings arrive, or dropped when INIT fails.
     */
    private Queue<BaseRestMessage> queuedMessages;
    /**
     * Set only from the INIT response: true on success, false on failure; initEnvironment resets
     * it to false.
     */
    private boolean initialized;
    /**
     * Once true it stays true, because processEvent ORs it, until initEnvironment resets it;
     * sendMessage needs both this and initialized before it sends directly.
     */
    private boolean gotAppSettings;

    /**
     * Per response type, the Handlers that notifyListeners posts to. This is one of two delivery
     * paths; the other is the local broadcast in sendResponse.
     */
    private Map<ResponseType, Set<Handler>> mResponseListeners;
    /**
     * Filled in the constructor with exactly two entries, data and quote, so every loop over
     * values() touches both streamers.
     */
    private Map<StreamerType, WebSocketSendingManager> mStreamManagers;
    /**
     * Weak, so the singleton does not keep the Context alive; get() can return null once it is
     * collected, which sendResponse checks.
     */
    private WeakReference<Context> contextWeakReference;

    // Data Managers
    private QuoteData mQuoteData;
    /**
     * The data managers below are built once in the constructor and kept for the life of the
     * singleton; clearData empties them but never replaces them.
     */
    private MarketDepthData mMarketDepthData;
    private WatchlistData mWatchlistData;
    private PositionData mPositionData;
    private OrderData mOrderData;
    private OptionData mOptionData;
    private ExchangeData mExchangeData;
    private AccountData mAccountData;
    private PriceAlertData mPriceAlertData;
    private NewsData mNewsData;
    private StrategyData mStrategyData;
    private ChartDataManager mChartDataManager;
    /**
     * Null until initEnvironment runs, and replaced on each call; requestInit,
     * requestApplicationSettings and sendMessage all dereference it.
     */
    private RestSendingManager mRestSendingManager;
    /**
     * Source of feature flags and server-provided values; updated in place from the settings
     * response, so references taken earlier see the new values.
     */
    private ApplicationConfigurator applicationConfigurator;
    /**
     * Fixed iteration order for initResources, clearData and processEvent: quote data comes first,
     * then the managers that depend on it.
     */
    private List<? extends BaseData> dataManagers;

    /**
     * Private; the only instance is made by getInstance.
     */
    private DataManager() {
        /// Init basic execution helpers
        mResponseListeners = Collections.synchronizedMap(new HashMap<ResponseType, Set<Handler>>());
        // A FIFO queue, so replayed messages go out in the order callers sent them.
        queuedMessages = new LinkedBlockingQueue<>();
        applicationConfigurator = new ApplicationConfigurator();

        // Init Streaming channels
        mStreamManagers = new HashMap<>();
        // Data streamer carries account, order, position, watchlist and strategy topics; quote
        // streamer carries quotes, market depth and trades, as the subscribe helpers below show.
        mStreamManagers.put(StreamerType.DATA_STREAMER, new TraderWebSocketManager(StreamerType.DATA_STREAMER));
        mStreamManagers.put(StreamerType.QUOTE_STREAMER, new QuoteWebSocketManager(StreamerType.QUOTE_STREAMER));

        // Init all Data Managers
        mQuoteData = new QuoteDataManager2(mStreamManagers.get(StreamerType.QUOTE_STREAMER), applicationConfigurator);
        // Quote data is built first because watchlist, position, order, option, price alert and
        // strategy managers all take it as a constructor argument.
        mMarketDepthData = new MarketDepthDataManager();
        mWatchlistData = new WatchlistDataManager(mQuoteData, mStreamManagers.get(StreamerType.DATA_STREAMER));
        mPositionData = new PositionDataManager(mQuoteData);
        mOrderData = new OrderDataManager2(mQuoteData);
        mOptionData = new OptionDataManager(mQuoteData);
        mExchangeData = new ExchangeDataManager();
        mAccountData = new AccountDataManager();
        // Receives this singleton while it is still being constructed, before getInstance has
        // published it.
        mPriceAlertData = new PriceAlertDataManager(mQuoteData, mWatchlistData, this);
        mNewsData = new NewsDataManager();
        mStrategyData = new StrategyDataManager(mQuoteData, mStreamManagers.get(StreamerType.DATA_STREAMER));
        // Chart data reads from the watchlist and exchange managers built just above, so these
        // lines must stay in this order.
        mChartDataManager = new ChartDataManagerLite(mWatchlistData, mExchangeData);

        // Arrays.asList gives a fixed-size list: a new manager must be added here to receive
        // initResources, clearData and processEvent.
        dataManagers = Arrays.asList(mQuoteData, mMarketDepthData, mWatchlistData, mPositionData, mOrderData, mOptionData, mExchangeData, mPriceAlertData, mNewsData, mAccountData, mStrategyData, mChartDataManager);
    }

    /**
     * Get or create DataManager instance
     */
    public static DataManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists; the
        // inner test stops two threads that both saw null from each building one.
        if (sDataManager == null) {
            synchronized (DataManager.class) {
                if (sDataManager == null) {
                    sDataManager = new DataManager();
                }
            }
        }
        return sDataManager;
    }

    /**
     * Initiate DataManager and all subsystems.
     *
     * @param context - application Context
     */
    public void init(Context context) {
        // Each call replaces the stored Context and rebuilds the REST sender, so init can be
        // called again with a new Context.
        contextWeakReference = new WeakReference<>(context);
        applicationConfigurator.init(context);

        // Data managers get their resources before the environment is set up and before the
        // streamers are initialised.
        initResources(context);
        // Uses the server address saved by AccountInfoStoreManager, so a stored environment choice
        // survives restarts.
        initEnvironment(context, AccountInfoStoreManager.getServerAddress());

        // Streamers are only initialised here; connecting happens later, in connectStreamers, once
        // user and session ids are known.
        for (WebSocketSendingManager manager : mStreamManagers.values()) {
            manager.init(context);
        }
    }

    /**
     * Switching baseUrl builds a fresh REST sender and clears initialized and gotAppSettings. The
     * next sendMessage therefore queues its message and runs INIT and settings again against the
     * new server. Stored user settings are also pushed back into the account manager.
     */
    public void initEnvironment(Context context, String baseUrl) {
        Logger.printToLog("DM: " + "initEnvironment: baseUrl=" + baseUrl);
        mRestSendingManager = new TraderRestSendingManager(context, baseUrl);
        initialized = false;
        gotAppSettings = false;
        mAccountData.updateUserSettings(AccountInfoStoreManager.getUserSettings());
    }

    /**
     * Initialise resources for using in underlying components
     *
     * @param context - application Context
     */
    @Override
    public void initResources(Context context) {
        // Passes the Context to each manager in dataManagers order.
        for (BaseData dataManager : dataManagers) {
            dataManager.initResources(context);
        }
    }

    @Override
    public void clearData() {
        // Empties every data manager and both streamers, then drops all Handler subscriptions,
        // queued messages and stored session data. After this, screens must call addSubscriber
        // again to receive responses.
        for (BaseData dataManager : dataManagers) {
            dataManager.clearData();
        }
        for (WebSocketSendingManager manager : mStreamManagers.values()) {
            manager.clearData();
        }

        mResponseListeners.clear();
        queuedMessages.clear();
        AccountInfoStoreManager.clearSessionData();
    }

    /**
     * Orchestrate processing of all updates from server.
     * Most of work made by corresponding data manager. And here only
     * notifying them with received data.
     *
     * @param response
     */
    @Override
    public synchronized void processEvent(Response response) {
        // Synchronized with sendMessage, so a handshake step and a concurrent send cannot
        // interleave; a null response is logged and ignored.
        if (response == null) {
            Logger.printToLog("DM: got null response, skip processing message");
            return;
        }
        // Data managers see only successful responses. Failed ones go no further than the
        // exception check here, but they still run the type switch below and still reach
        // listeners.
        if (!response.isExceptionThrown()) {
            for (BaseData dataManager : dataManagers) {
                dataManager.processEvent(response);
            }
        } else {
            // Only an auth failure acts here: it broadcasts SESSION_REFRESH so the UI can start a
            // new login. Every other exception code only reaches the listeners.
            TraderException exception = TraderException.getById(response.getExceptionCode());
            switch (exception) {
                case ERROR_DURING_AUTH: {
                    notifySessionRefresh(new Exception("Ticket Expired"));
                    break;
                }
                default:
                    break;
            }
        }

        // Runs after the data managers have applied the response, so follow-up requests and
        // lookups here see the updated state.
        switch (response.getResponseType()) {
            case INIT: {
                // On success, the address from the response is stored as the REST address and the
                // settings request follows. On failure, or if the response is not a
                // ServiceAddressResponse, the queue is dropped and initRequested is cleared, so
                // the next send retries INIT.
                initialized = !response.isExceptionThrown();
                if (initialized && response instanceof ServiceAddressResponse) {
                    ServiceAddressResponse serviceAddressResponse = (ServiceAddressResponse) response;
                    AccountInfoStoreManager.getSessionData().setRestAddressData(new RestAddressData(serviceAddressResponse.getResult()));
                    requestApplicationSettings();
                } else {
                    queuedMessages.clear();
                    initRequested = false;
                }
                break;
            }

            // Trace: sendMessage(WatchListMessage) with initialized false queues the message and
            // sends INIT. The INIT success requests settings. This success sets gotAppSettings,
            // updates the configurator, and replays the queue through sendMessage, which now
            // passes each message to the REST sender unless connectivity fails.
            case GET_APP_SETTINGS: {
                gotAppSettings = gotAppSettings || !response.isExceptionThrown();
                if (!response.isExceptionThrown() && response instanceof AppSettingsResponse) {
                    applicationConfigurator.updateValues((AppSettingsResponse) response);
                    // The replayed messages re-enter sendMessage, which is reentrant for this
                    // thread, so the connectivity check and the login version check apply to each
                    // of them.
                    for (BaseRestMessage queuedMessage : queuedMessages) {
                        sendMessage(queuedMessage);
                    }
                }
                // Flags and queue are reset on failure too. A failed settings answer discards the
                // queued messages, and the next send starts the handshake again, because
                // gotAppSettings is still false.
                initRequested = false;
                appSettingsRequested = false;
                queuedMessages.clear();
                break;
            }

            case LOGIN:
            case ENTER_PIN:
            case CREATE_PIN:
            case ACCEPT_AGREEMENT: {
                // Every successful auth step stores the Auth with its ticket and the streamer
                // addresses. Only LOGIN asks for settings again; the PIN and agreement steps do
                // not.
                if (!response.isExceptionThrown() && (response.getResult() != null)) {
                    AuthResponse authResponse = (AuthResponse) response;
                    Auth result = authResponse.getResult();
                    result.setTicket(authResponse.getTicket());
                    AccountInfoStoreManager.setAuth(contextWeakReference.get(), result);
                    AccountInfoStoreManager.getSessionData().setWebSocketAddressData(new WebSocketAddressData(result.getQuoteAddresses(), result.getDataAddresses()));
                    if (authResponse.getResponseType().equals(ResponseType.LOGIN)) {
                        requestApplicationSettings();
                    }
                }
                break;
            }

            // Closes both streamers and records an audit event with the current ticket. A missing
            // session is broadcast as SESSION_REFRESH; a null along the way is only logged.
            case APP_MINIMIZED: {
                disconnectStreamers();
                FlurryAgent.logEvent("APPLICATION_MINIMIZED_");
                try {
                    sendMessage(new AuditMessage(new AuditOperation(AccountInfoStoreManager.getTicket(), AuditOperation.AuditType.MOBILE_APPLICATION_MINIMAZED)));
                } catch (SessionData.NotFoundException e) {
                    notifySessionDataNotFound(e);
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
                break;
            }
            // Records the audit event, then falls into GET_USER_INFO so the streamers reconnect
            // with the stored ids.
            case APP_MAXIMIZED: {
                FlurryAgent.logEvent("APPLICATION_MAXIMIZED_");
                try {
                    sendMessage(new AuditMessage(new AuditOperation(AccountInfoStoreManager.getTicket(), AuditOperation.AuditType.MOBILE_APPLICATION_MAXIMAZED)));
                } catch (SessionData.NotFoundException e) {
                    notifySessionDataNotFound(e);
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
                // falls through to reconnect the streamers
            }
            // A null active account makes getId throw NullPointerException, which is logged; the
            // streamers then stay unconnected.
            case GET_USER_INFO: {
                try {
                    connectStreamers(AccountInfoStoreManager.getUserId(), AccountInfoStoreManager.getSessionId(), AccountInfoStoreManager.getActiveAccount().getId());
                } catch (SessionData.NotFoundException e) {
                    notifySessionDataNotFound(e);
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
                break;
            }
            // Each security fetched by id is posted to QUOTE_UPDATE Handlers as its quote, so
            // screens waiting on that security's quote are refreshed.
            case GET_SECURITY_BY_ID: {
                if (!response.isExceptionThrown() && (response.getResult() != null) && response instanceof SecurityArrayResponse) {
                    SecurityArrayResponse securityArrayResponse = (SecurityArrayResponse) response;
                    for (Security security : securityArrayResponse.getResult()) {
                        notifyListeners(new Response<>(getQuoteFor(security), ResponseType.QUOTE_UPDATE));
                    }
                }
                break;
            }
            // The cast is sound because the constructor assigned a PositionDataManager; the same
            // holds for the order and option casts below.
            case GET_POSITIONS: {
                if (!response.isExceptionThrown() && (response.getResult() != null) && response instanceof  PositionsArrayResponse) {
                    requestForMissingSecurities(((PositionDataManager) mPositionData).extractSecurities(((PositionsArrayResponse) response).getResult()));
                }
                break;
            }
            // Only securities from this one page are checked; each later page goes through the
            // same path when it arrives.
            case GET_ORDERS_PAGE: {
                if (!response.isExceptionThrown() && (response.getResult() != null) && response instanceof OrdersPageResponse) {
                    OrdersPageResponse ordersPageResponse = (OrdersPageResponse) response;
                    requestForMissingSecurities(((OrderDataManager2) mOrderData).extractSecurities(ordersPageResponse.getResult().getOrders()));
                }
                break;
            }
            case GET_OPTIONS: {
                if (!response.isExceptionThrown() && (response.getResult() != null) && response instanceof OptionsArrayResponse) {
                    OptionsArrayResponse optionsArrayResponse = (OptionsArrayResponse) response;
                    requestForMissingSecurities(((OptionDataManager) mOptionData).extractSecurities(optionsArrayResponse.getResult()));
                }
                break;
            }
            default:
                break;
        }

        // Every non-null response reaches its Handlers here, successful or failed, after all state
        // above has been updated.
        notifyListeners(response);
    }

    /**
     * Null or empty input sends nothing. Example: securities with ids 10, 20 and 30, where only 20
     * is in the watchlist map, send one GetSecurityByIdMessage for ids 10 and 30.
     */
    public void requestForMissingSecurities(Set<Security> securities) {
        if (securities != null && !securities.isEmpty()) {
            Logger.printToLog("request for securities: " + securities);
            Set<Long> missingIds = extractMissingSecurityIDs(securities);
            if (!missingIds.isEmpty()) {
                try {
                    sendMessage(new GetSecurityByIdMessage(new SecurityListOperation(AccountInfoStoreManager.getTicket(), missingIds)));
                } catch (SessionData.NotFoundException e) {
                    notifySessionDataNotFound(e);
                } catch (NullPointerException e) {
                    Logger.printToLog(e);
                }
            } else {
                Logger.printToLog("no missing securities found");
            }
        }
    }

    /**
     * A security counts as missing when its id is not a key of the watchlist securities map; ids
     * repeated in the input collapse in the HashSet.
     */
    private Set<Long> extractMissingSecurityIDs(Set<Security> securities) {
        Set<Long> missingSecurities = new HashSet<>();
        for (Security security : securities) {
            if (!mWatchlistData.getWatchListSecuritiesMap().containsKey(security.getId())) {
                Logger.printToLog("missing: " + security);
                missingSecurities.add(security.getId());
            }
        }
        return missingSecurities;
    }

    /**
     * Send message to server check connection, plan initialising if need.
     * Sending a message if internet is present.
     * Else send error message.
     *
     * Synchronized with processEvent, so a message is queued before the settings answer sends the
     * queue, or sent after it, and never dropped in between.
     *
     * @param message - sending message
     * @throws UnsupportedOperationException
     */
    @Override
    public synchronized void sendMessage(BaseRestMessage message) throws UnsupportedOperationException {
        // There are three outcomes: no network broadcasts a NO_CONNECTION response; an unfinished
        // handshake queues the message and starts INIT; otherwise the message goes to the REST
        // sender.
        if (checkState()) {
            if (initialized && gotAppSettings) {
                // Login is refused locally when the compatible version code from the settings
                // exceeds 51. Example: 52 blocks the login and broadcasts
                // CLIENT_VERSION_IS_TOO_OLD for that message's response type; 51 lets it through.
                if (message instanceof LoginMessage && ((51 < getApplicationConfigurator().getCompatibleAndroidVersionCode()))) {
                    Response<Integer> errorResponse = new Response<>(0, message.getResponseType());
                    errorResponse.setMessage(message);
                    errorResponse.setExceptionCode(TraderException.CLIENT_VERSION_IS_TOO_OLD.getExceptionCode());
                    sendResponse(errorResponse);
                } else {
                    mRestSendingManager.sendMessage(message);
                }
            } else {
                // While initRequested is true, requestInit does nothing, so any number of early
                // messages queue behind a single INIT.
                queuedMessages.add(message);
                requestInit();
            }
        } else {
            // The message is not queued; the caller learns of the failure only through the
            // broadcast, which carries the message itself.
            sendResponse(new Response<>(message, TraderException.NO_CONNECTION));
        }
    }

    /**
     * Sends straight to the REST sender rather than through sendMessage, which would queue the
     * INIT request behind itself.
     */
    private void requestInit() {
        Logger.printToLog("DM: requestInit: initRequested=" + initRequested);
        if (!initRequested) {
            // Set before sending: a failed INIT can come back, and clear the flag, before this thread goes on.
            initRequested = true;
            mRestSendingManager.sendMessage(new GetServiceAddressMessage(new RequestData()));
        }
    }

    /**
     * Also bypasses sendMessage, for the same reason; the flag is set after the send.
     */
    private void requestApplicationSettings() {
        Logger.printToLog("DM: requestApplicationSettings: appSettingsRequested=" + appSettingsRequested);
        if (!appSettingsRequested) {
            mRestSendingManager.sendMessage(new GetApplicationSettingsMessage());
            appSettingsRequested = true;
        }
    }

    /**
     * Both messages go through sendMessage, so they may wait in the queue; currentTicket must not
     * be null.
     */
    public void requestTicketData(Ticket currentTicket) {
        sendMessage(new WatchListMessage(currentTicket));
        sendMessage(new GetExchangesMessage(new ExchangesOperation(currentTicket.getTicket())));
    }

    /**
     * After authorization process data loading task for current user.
     * Subscribing to all others channels.
     *
     * @param ticket - user ticket
     * @param userId - user id
     * @throws SessionData.NotFoundException
     */
    public void requestUserData(final String ticket, final long userId) throws SessionData.NotFoundException {
        // Order: settings first, then strategies and price alerts if the configurator enables
        // them, then notification subscriptions and push registration, and finally the
        // data-channel topics. A missing session id throws only from subscribeUser, after the REST
        // requests have gone out.
        final UserOperation userOperation = new UserOperation(ticket, userId);
        sendMessage(new GetSettingsMessage(userOperation));
        if (getApplicationConfigurator().isEnableStrategies()) {
            requestStrategies(userOperation);
        }
        if (getApplicationConfigurator().isEnablePriceAlerts()) {
            requestPriceAlerts(userOperation);
        }
        requestNotificationSubscriptions(userOperation);
        registerPushDevice(userOperation);

        subscribeUser(userId);
    }

    /**
     * Clearing before the request keeps entries from an earlier session out of the new results.
     */
    private void requestStrategies(UserOperation userOperation) {
        mStrategyData.clearData();
        sendMessage(new GetStrategiesMessage(userOperation));
    }

    /**
     * Public, so a screen can reload alerts; the list is empty until GET_USER_PRICE_ALERTS
     * answers.
     */
    public void requestPriceAlerts(UserOperation userOperation) {
        mPriceAlertData.clearData();
        sendMessage(new GetUserPriceAlertsMessage(userOperation));
    }

    private void requestNotificationSubscriptions(UserOperation userOperation) {
        sendMessage(new GetNotificationSubscriptionsMessage(userOperation));
    }

    /**
     * Clears order, position and account data, and posts responses carrying just the account id to
     * the three Handler types, before any server data arrives. It then subscribes the account's
     * streaming topics and sends the REST requests.
     */
    public void requestAccountData(final String ticket, final Integer accountId) {
        Logger.printToLog("POSBUG", "DM requestAccountData: " + accountId);

        mOrderData.clearData();
        mPositionData.clearData();
        mAccountData.clearData();

        // These bypass the data managers and the broadcast path: only Handlers registered through
        // addSubscriber see them.
        notifyListeners(new Response<>(accountId, ResponseType.GET_POSITIONS));

        notifyListeners(new Response<>(accountId, ResponseType.GET_ORDERS_PAGE));

        notifyListeners(new Response<>(accountId, ResponseType.GET_BALANCE));

        subscribeAccount(accountId);

        AccountOperation accountOperation = new AccountOperation(ticket, accountId);

        sendMessage(new BalanceMessage(accountOperation));

        //Run Positions Request
        sendMessage(new PositionsMessage(accountOperation));

        //Run Account info Request, if needed
        if (DataManager.getInstance().getApplicationConfigurator().isEnableAccountInfoTab()) {
            // Sent only when the configurator enables the account info tab.
            AccountInfoOperation accountInfoOperation = new AccountInfoOperation(ticket, accountId);
            sendMessage(new AccountInfoMessage(accountInfoOperation));
        }

        //Run Orders Request for each tab

        boolean showOnlyTodayAndPriorDayActive = DataManager.getInstance().getApplicationConfigurator().isEnableTodayAndPriorDayActive();
        //NULL filter list_of_order_statuses request for All tab
        sendMessage(new OrdersPageMessage(new OrderOperation(ticket, accountId, 0, null, showOnlyTodayAndPriorDayActive)));

        //ACTIVE filter list_of_order_statuses request for Active tab
        sendMessage(new OrdersPageMessage(new OrderOperation(ticket, accountId, 0, OrderStatus.getOrderStatusArrFromList(OrderStatus.ACTIVE_STATUSES), showOnlyTodayAndPriorDayActive)));

        //FILLED filter list_of_order_statuses request for Executed tab
        sendMessage(new OrdersPageMessage(new OrderOperation(ticket, accountId, 0, OrderStatus.getOrderStatusArrFromList(OrderStatus.FILLED_STATUSES), showOnlyTodayAndPriorDayActive)));
        // Four order requests, all at page 0: a null status filter for All, then active, filled
        // and cancelled status lists. Each answer feeds requestForMissingSecurities in
        // processEvent.
        sendMessage(new OrdersPageMessage(new OrderOperation(ticket, accountId, 0, OrderStatus.getOrderStatusArrFromList(OrderStatus.CANCELLED_STATUSES), showOnlyTodayAndPriorDayActive)));
    }

    /**
     * The callback may run later on another thread. It captures userOperation and sends the player
     * id through sendMessage, so the usual connectivity and handshake rules apply at that time.
     */
    private void registerPushDevice(final UserOperation userOperation) {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String pushToken) {
                OneSignalPlayerIdOperation oneSignalPlayerIdOperation = new OneSignalPlayerIdOperation(userOperation, playerId);
                sendMessage(new OneSignalPlayerIdMessage(oneSignalPlayerIdOperation));
            }
        });
    }

    /**
     * Open channels for data and quote.
     * Transmit session credentials for authorisation.
     *
     * @param userId    - user id
     * @param sessionId - session id
     * @param accountId - active account id
     * @throws UnsupportedOperationException
     */
    public void connectStreamers(final long userId, final String sessionId, final int accountId) throws UnsupportedOperationException {
        // Both streamers get the same ids; the active account id is passed as well as the user and
        // session ids.
        Logger.printToLog("DM WS connectStreamers userId=" + userId + ", accountId=" + accountId);
        for (WebSocketSendingManager manager : mStreamManagers.values()) {
            manager.connect(userId, sessionId, accountId);
        }
    }

    /**
     * Close all opened channels
     */
    public void disconnectStreamers() {
        // Called on APP_MINIMIZED and signOut; APP_MAXIMIZED and GET_USER_INFO reconnect through
        // connectStreamers.
        Logger.printToLog("DM WS disconnectStreamers");
        for (WebSocketSendingManager manager : mStreamManagers.values()) {
            manager.disconnect();
        }
    }

    /**
     * Subscribe to remote topic on server
     *
     * @param manager           - channel to subscribe
     * @param subscribeEntity   - subscribe entity
     * @param subscriptionParam - topic parameter
     */
    public void subscribe(WebSocketSendingManager manager, SubscribeEntity subscribeEntity, String subscriptionParam) {
        // A null manager, as from a missing map key, is skipped silently.
        if (manager != null) {
            manager.subscribe(subscribeEntity, subscriptionParam);
        }
    }

    /**
     * Subscribe to remote topic on data channel
     *
     * @param subscribeEntity
     * @param subscriptionParam
     */
    public void subscribeData(SubscribeEntity subscribeEntity, String subscriptionParam) {
        subscribe(mStreamManagers.get(StreamerType.DATA_STREAMER), subscribeEntity, subscriptionParam);
    }

    /**
     * Subscribe to remote topic on quote channel
     *
     * @param subscribeEntity
     * @param subscriptionParam
     */
    public void subscribeQuote(SubscribeEntity subscribeEntity, String subscriptionParam) {
        subscribe(mStreamManagers.get(StreamerType.QUOTE_STREAMER), subscribeEntity, subscriptionParam);
    }

    /**
     * Unsubscribe to remote topic on server
     *
     * @param manager
     * @param subscribeEntity
     * @param subscriptionParam
     */
    public void unsubscribe(WebSocketSendingManager manager, SubscribeEntity subscribeEntity, String subscriptionParam) {
        if (manager != null) {
            manager.unsubscribe(subscribeEntity, subscriptionParam);
        }
    }

    /**
     * Unsubscribe to remote topic on data channel
     *
     * @param subscribeEntity
     * @param subscriptionParam
     */
    public void unsubscribeData(SubscribeEntity subscribeEntity, String subscriptionParam) {
        unsubscribe(mStreamManagers.get(StreamerType.DATA_STREAMER), subscribeEntity, subscriptionParam);
    }

    /**
     * Unsubscribe to remote topic on quote channel
     *
     * @param subscribeEntity
     * @param subscriptionParam
     */
    public void unsubscribeQuote(SubscribeEntity subscribeEntity, String subscriptionParam) {
        unsubscribe(mStreamManagers.get(StreamerType.QUOTE_STREAMER), subscribeEntity, subscriptionParam);
    }

    /**
     * Three data-channel topics: the watchlist and the active session keyed by user, and exchange
     * status. Example: user 42 with session abc gives the ActiveSession parameter 42@abc.
     * getSessionId throws if no session is stored.
     */
    private void subscribeUser(long userId) throws SessionData.NotFoundException {
        subscribeData(SubscribeEntity.Watchlist, String.valueOf(userId));
        subscribeData(SubscribeEntity.ExchangeStatus, "");
        subscribeData(SubscribeEntity.ActiveSession, userId + "@" + AccountInfoStoreManager.getSessionId());
    }

    /**
     * Topics are keyed by the account id as a decimal string; unsubscribeAccount must build the
     * same strings to cancel them.
     */
    private void subscribeAccount(Integer accountId) {
        subscribeData(SubscribeEntity.AccountBalance, String.valueOf(accountId));
        subscribeData(SubscribeEntity.Order, String.valueOf(accountId));
        subscribeData(SubscribeEntity.Position, String.valueOf(accountId));
    }

    /**
     * Mirror of subscribeAccount; changeAccount calls it for the old account before switching.
     */
    private void unsubscribeAccount(Integer accountId) {
        unsubscribeData(SubscribeEntity.AccountBalance, String.valueOf(accountId));
        unsubscribeData(SubscribeEntity.Order, String.valueOf(accountId));
        unsubscribeData(SubscribeEntity.Position, String.valueOf(accountId));
    }

    /**
     * @return Map<StreamerType, WebSocketSendingManager>
     */
    public Map<StreamerType, WebSocketSendingManager> getStreamManagers() {
        // Returns the live map, not a copy, so callers reach the same streamer instances this
        // class uses.
        return mStreamManagers;
    }

    /**
     * Send response as a local broadcast
     *
     * @param response
     */
    public void sendResponse(Response response) {
        // Delivers the response to local broadcast receivers of that action, under the extra key
        // shown. If the Context has been collected, the response is not delivered; the error is
        // only reported to Flurry.
        if (contextWeakReference.get() != null) {
            Intent intent = new Intent("com.daltatro.etnamobile.android.BROADCAST").putExtra("messageResponseData", response);
            LocalBroadcastManager.getInstance(contextWeakReference.get()).sendBroadcast(intent);
        } else {
            FlurryAgent.onError(this.getClass().getName(), "sendResponse()", "contextWeakReference is null");
        }
    }

    /**
     * Add subscriber Handler for the specified type
     *
     * @param listener
     * @param responseType
     */
    @Override
    public void addSubscriber(Handler listener, ResponseType responseType) {
        // Creates the handler set on the first subscription for a type. The set keeps one handler
        // from being registered twice for that type, and can be iterated while another thread
        // changes it.
        if (!mResponseListeners.containsKey(responseType)) {
            mResponseListeners.put(responseType, new CopyOnWriteArraySet<Handler>());
        }

        mResponseListeners.get(responseType).add(listener);
    }

    /**
     * Remove subscriber Handler for the specified type
     *
     * @param listener
     * @param responseType
     */
    @Override
    public void removeSubscriber(Handler listener, ResponseType responseType) {
        // Removing the last Handler leaves an empty set in the map; notifyListeners then simply
        // finds nobody to post to.
        if (mResponseListeners.containsKey(responseType)) {
            mResponseListeners.get(responseType).remove(listener);
        }
    }

    /**
     * Posts an asynchronous message with what set to 1 and the response as obj. Each Handler
     * receives it on its own Looper thread, not in this call.
     */
    private void notifyListeners(Response response) {
        if (mResponseListeners.containsKey(response.getResponseType())) {
            for (Handler handler : mResponseListeners.get(response.getResponseType())) {
                handler.sendMessage(handler.obtainMessage(1, response));
            }
        }
    }

    /**
     * Same broadcast type as notifySessionRefresh, so the UI handles a missing session like an
     * expired ticket.
     */
    public void notifySessionDataNotFound(SessionData.NotFoundException e) {
        Logger.printToLog(e);
        sendResponse(new Response<>(e, ResponseType.SESSION_REFRESH));
    }

    public void notifyChangeEnvironment(String environment) {
        sendResponse(new Response<>(environment, ResponseType.CHANGE_ENVIRONMENT));
    }

    public void notifySessionRefresh(Exception e) {
        Logger.printToLog(e);
        sendResponse(new Response<>(e, ResponseType.SESSION_REFRESH));
    }

    public void notifyPushNotificationReceived(OSNotification notification) {
        sendResponse(new Response<>(notification, ResponseType.PUSH_NOTIFICATION));
    }

    /**
     * Return quote for specified security
     *
     * @param security - security for which store quote and subscribe
     */
    public Quote getQuoteFor(Security security) {
        // When the quote says its security data is stale and a security was given, it is filled
        // from the watchlist entry with the same id.
        Quote quote = mQuoteData.getQuoteFor(security);
        if ((quote != null) && quote.needsSecurityUpdate() && (security != null)) {
            quote.updateSecurity(getWatchListSecurityById(security.getId()));
        }
        return quote;
    }

    /**
     * Subscribe securities to the data channels
     *
     * @param securities - securities to subscribe
     */
    public void subscribeSymbols(Collection<Security> securities) {
        mQuoteData.subscribeSecurities(securities);
    }

    /**
     * Unsubscribe securities from the data channels
     *
     * @param securities - securities to unsubscribe
     */
    public void unsubscribeSymbols(Collection<Security> securities) {
        mQuoteData.unsubscribeSecurities(securities);
    }

    /**
     * @return List<WatchList>
     */
    public List<WatchList> getWatchLists() {
        return mWatchlistData.getWatchLists();
    }

    /**
     * @param id
     * @return WatchList
     */
    public WatchList getWatchListById(long id) {
        return mWatchlistData.getWatchListById(id);
    }

    /**
     * @param watchListId
     * @return List<WatchListSecurity>
     */
    public List<WatchListSecurity> getWatchListSecurities(Long watchListId) {
        // Sets the quote on each returned element, so the watchlist manager's objects themselves
        // carry the quote afterward.
        List<WatchListSecurity> watchlistSecurities = mWatchlistData.getWatchListSecurities(watchListId);
        for (WatchListSecurity watchListSecurity : watchlistSecurities) {
            watchListSecurity.setQuote(getQuoteFor(watchListSecurity));
        }
        return watchlistSecurities;
    }

    /**
     * @param symbolId
     * @return WatchListSecurity
     */
    public WatchListSecurity getWatchListSecurityById(Long symbolId) {
        // Null for a null id or an id not in the map; currentWatchListContainsSymbol relies on
        // this.
        return mWatchlistData.getWatchListSecuritiesMap().get(symbolId);
    }

    /**
     * Subscribe current watchlist to quotes
     *
     * @param currentWatchList - current watchlist to subscribe
     */
    public void subscribeWatchListToQuotes(WatchList currentWatchList) {
        // A null watchlist or a null security list leaves the current quote subscriptions
        // unchanged.
        if ((currentWatchList != null) && (currentWatchList.getSecurityList() != null)) {
            mWatchlistData.reSubscribeToQuotes(currentWatchList.getSecurityList());
        }
    }

    /**
     * Unsubscribe current watchlist from quotes
     */
    public void unsubscribeWatchListFromQuotes() {
        mWatchlistData.unsubscribeFromQuotes();
    }

    /**
     * Check whether the watchlist securities contain the symbol
     *
     * @param changeSymbolId - symbol id
     */
    public boolean currentWatchListContainsSymbol(Long changeSymbolId) {
        // False for a null id, without looking up the map.
        return (changeSymbolId != null) && (getWatchListSecurityById(changeSymbolId) != null);
    }

    /**
     * @param context - application Context
     * @return current watchlist for this session
     */
    public WatchList getCurrentWatchList(Context context) {
        return mWatchlistData.getCurrentWatchList(context);
    }

    /**
     * Change current watchlist to new.
     *
     * @param watchListId - id of new watchlist
     */
    public void setCurrentWatchList(Long watchListId) {
        mWatchlistData.setCurrentWatchList(watchListId);
    }

    /**
     * @return List<Position>
     */
    public List<Position> getPositions() {
        return mPositionData.getPositions();
    }

    public Position getPositionById(Long positionId) {
        return mPositionData.getPositionById(positionId);
    }

    public Position getPositionFor(Security security) {
        return mPositionData.getPositionFor(security);
    }

    public void reSubscribePositionsToQuotes() {
        // Resubscribes every position the manager holds, passing its own list back to it.
        mPositionData.reSubscribeToQuotes(mPositionData.getPositions());
    }

    public void unsubscribePositionsFromQuotes() {
        mPositionData.unsubscribeFromQuotes();
    }

    public Order getOrderById(Long orderId) {
        return mOrderData.getOrderById(orderId);
    }

    public OrderTab getAllOrders() {
        return mOrderData.getAllOrders();
    }

    public OrderTab getActiveOrders() {
        return mOrderData.getActiveOrders();
    }

    public OrderTab getFilledOrders() {
        return mOrderData.getFilledOrders();
    }

    public OrderTab getCancelledOrders() {
        return mOrderData.getCancelledOrders();
    }

    public void reSubscribeOrdersToQuotes() {
        // Only active orders are resubscribed; filled and cancelled ones get no quote updates from
        // this call.
        mOrderData.reSubscribeToQuotes(mOrderData.getActiveOrders().getOrders());
    }

    public void unsubscribeOrdersFromQuotes() {
        mOrderData.unsubscribeFromQuotes();
    }

    public Map<Long, Collection<Order>> getLegsWaitingForParent() {
        return mOrderData.getLegsWaitingForParent();
    }

    /**
     * A null security gives an immutable empty list, so callers must not add to it.
     */
    public List<Expiration> getExpirationDatesBySecurity(Security security) {
        if (security == null) {
            return Collections.emptyList();
        }
        List<Expiration> dates = mOptionData.getExpirationDatesBySecurity(security.getId());
        // With flex expirations disabled, Flex entries are removed in place from the list the
        // option manager returned. The type field is an int compared with the enum's ordinal.
        if (!DataManager.getInstance().getApplicationConfigurator().isEnableFlexExpirations()) {
            for (Iterator<Expiration> iterator = dates.iterator(); iterator.hasNext(); ) {
                Expiration expiration = iterator.next();
                if (expiration.getType() == Expiration.OptionExpirationType.Flex.ordinal()) {
                    iterator.remove();
                }
            }
        }
        return dates;
    }

    /**
     * A null security returns an immutable empty list; expiration and strikeRange are passed
     * through unchecked.
     */
    public List<Option> getOptionsBySecurityAndExpirationAndStrikeRange(Security security, Expiration expiration, Integer strikeRange) {
        if (security == null) {
            return Collections.emptyList();
        }
        return mOptionData.getOptionsBySecurityAndExpirationAndStrikeRange(security.getId(), expiration, strikeRange);
    }

    public List<AdvancedLeg> getLegsForTicket() {
        return mOptionData.getLegsForTicket();
    }

    public void removeLegsFromTicket() {
        mOptionData.removeLegsFromTicket();
    }

    public void addLegToTicket(AdvancedLeg advancedLeg) {
        mOptionData.addLegToTicket(advancedLeg);
    }

    public void removeLegFromTicket(AdvancedLeg advancedLeg) {
        mOptionData.removeLegFromTicket(advancedLeg);
    }

    public boolean isSelected(AdvancedLeg advancedLeg) {
        return mOptionData.isSelected(advancedLeg);
    }

    public void unsubscribeOptionsFromQuotes() {
        mOptionData.unsubscribeFromQuotes();
    }

    public void subscribeOptionsToQuotes(Collection<Option> options) {
        mOptionData.reSubscribeToQuotes(options);
    }

    public void subscribeLegsToQuotes(List<AdvancedLeg> advancedLegs) {
        mOptionData.subscribeLegsToQuotes(advancedLegs);
    }

    public void unsubscribeLegsFromQuotes() {
        mOptionData.unsubscribeLegsFromQuotes();
    }

    public ExchangeState getCurrentExchangeState() {
        return mExchangeData.getCurrentExchangeState();
    }

    public List<String> getExchanges() {
        return mExchangeData.getExchanges();
    }

    public List<AccountBalance.AccountField> getAccountFields() {
        return mAccountData.getAccountFields();
    }

    public List<AccountBalance.AccountField> getAccountFieldsOrganized() {
        return mAccountData.getFieldsOrganized();
    }

    /**
     * The old account is unsubscribed before setActiveAccount, because unsubscribeAccount reads
     * the id from the current active account. requestAccountData then subscribes and loads the new
     * one.
     */
    public void changeAccount(Context context, String ticket, Account account) throws SessionData.NotFoundException {
        unsubscribeAccount(AccountInfoStoreManager.getActiveAccount().getId());
        AccountInfoStoreManager.setActiveAccount(context, account);
        requestAccountData(ticket, account.getId());
    }

    public ExtendedUserSettings getUserSettings() {
        return mAccountData.getUserSettings();
    }

    /**
     * The argument must be an ExtendedUserSettings, or the cast throws. Notification changes are
     * sent first. The copy is compared with the stored settings before the store is replaced, so
     * the comparison still sees the old values; an UpdateSettingsMessage goes out only if
     * something differs.
     */
    public void updateUserSettings(UserSettings userSettings) {
        updateNotificationSettings(((ExtendedUserSettings) userSettings).getNotificationSettings());
        UserSettings newSettings = new UserSettings(userSettings);
        final boolean userSettingsChanged = newSettings.checkDifference(mAccountData.getUserSettings());

        mAccountData.updateUserSettings(userSettings);
        if (userSettingsChanged) {
            try {
                sendMessage(new UpdateSettingsMessage(new UpdateSettingsOperation(AccountInfoStoreManager.getTicket(), AccountInfoStoreManager.getUserId(), newSettings)));
            } catch (SessionData.NotFoundException e) {
                notifySessionDataNotFound(e);
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
        }
    }

    /**
     * Compares with the stored notification settings and sends one subscription update per changed
     * item; ticket and user id are read once, before the loop.
     */
    public void updateNotificationSettings(ExtendedUserSettings.NotificationSettings newNotificationSettings) {
        final List<NotificationInfo> changeList = newNotificationSettings.checkDifference(getUserSettings().getNotificationSettings());
        Logger.printToLog("updateNotificationSettings: changed=" + changeList);
        if (!changeList.isEmpty()) {
            try {
                final String ticket = AccountInfoStoreManager.getTicket();
                final long userId = AccountInfoStoreManager.getUserId();
                for (NotificationInfo notificationInfo : changeList) {
                    sendMessage(new UpdateNotificationSubscriptionMessage(new UpdateNotificationSubscriptionOperation(ticket, userId, notificationInfo)));
                }
            } catch (SessionData.NotFoundException e) {
                notifySessionDataNotFound(e);
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
        }
    }

    public PriceAlert getPriceAlertByID(Long priceAlertId) {
        return mPriceAlertData.getPriceAlertByID(priceAlertId);
    }

    public PriceAlertTab getAllPriceAlerts() {
        return mPriceAlertData.getAllPriceAlerts();
    }

    public PriceAlertTab getActivePriceAlerts() {
        return mPriceAlertData.getActivePriceAlerts();
    }

    public PriceAlertTab getOtherPriceAlerts() {
        return mPriceAlertData.getOtherPriceAlerts();
    }

    public PriceAlertTab getTriggeredPriceAlerts() {
        return mPriceAlertData.getTriggeredPriceAlerts();
    }

    public void subscribeQuotesForPriceAlerts() {
        // Only active alerts get quote subscriptions.
        mPriceAlertData.reSubscribeToQuotes(mPriceAlertData.getActivePriceAlerts().getPriceAlerts());
    }

    public void unsubscribeQuotesForPriceAlerts() {
        mPriceAlertData.unsubscribeFromQuotes();
    }

    /**
     * A null security gives an immutable empty list; news is looked up by symbol, not by id.
     */
    public List<News> getNewsFor(Security security) {
        if (security == null) {
            return Collections.emptyList();
        }
        return mNewsData.getNewsBySymbol(security.getSymbol());
    }

    public List<StrategySession> getStrategies() {
        return mStrategyData.getStrategiesByStatus(null);
    }

    /**
     * Filters on StatusActive; getStrategies passes null for the status instead.
     */
    public List<StrategySession> getActiveStrategies() {
        return mStrategyData.getStrategiesByStatus(StrategyStatusType.StatusActive);
    }

    public StrategySession getStrategyById(Long strategyId) {
        return mStrategyData.getStrategyById(strategyId);
    }

    public void subscribeStrategyContent(StrategySession strategySession) {
        mStrategyData.subscribeStrategyContent(strategySession);
    }

    public void unsubscribeStrategyContent(StrategySession strategySession) {
        mStrategyData.unsubscribeStrategyContent(strategySession);
    }

    public void subscribeQuotesForSignals(StrategySession strategySession) {
        // Each link in the chain is null-checked; if any is null, nothing is subscribed.
        if ((strategySession != null) && (strategySession.getSignalsBook() != null) && (strategySession.getSignalsBook().getSignals() != null)) {
            mStrategyData.reSubscribeToQuotes(strategySession.getSignalsBook().getSignals());
        }
    }

    public void unsubscribeQuotesForSignals() {
        mStrategyData.unsubscribeFromQuotes();
    }

    public void unsubscribeStrategies() {
        mStrategyData.unsubscribeStrategies();
    }

    public List<MarketDepthUpdateEntity> getMarketDepthDataFor(MarketDepthUpdateEntity.SideType side) {
        return mMarketDepthData.getDataFor(side);
    }

    public List<Quote> getTradesDataPatch() {
        return mMarketDepthData.getTradesDataPatch();
    }

    public void clearMarketDepthData() {
        mMarketDepthData.clearData();
    }

    public void subscribeMarketDepth(Security security) {
        // The same subscription string from the configurator is used for both market depth and
        // trades on the quote channel; security must not be null.
        String symbol = security.getSubscriptionString(applicationConfigurator);
        subscribeQuote(SubscribeEntity.MarketDepth, symbol);
        subscribeQuote(SubscribeEntity.Trade, symbol);
    }

    /**
     * Builds the string the same way as subscribeMarketDepth, so both topics are cancelled
     * exactly.
     */
    public void unsubscribeMarketDepth(Security security) {
        String symbol = security.getSubscriptionString(applicationConfigurator);
        unsubscribeQuote(SubscribeEntity.MarketDepth, symbol);
        unsubscribeQuote(SubscribeEntity.Trade, symbol);
    }

    /**
     * Returns null rather than an empty list when either argument is null, unlike the option and
     * news lookups.
     */
    public List<ChartData> getChartData(Security security, ChartTimeFrameContainer chartTimeFrameContainer) {
        if ((security == null) || (chartTimeFrameContainer == null)) {
            return null;
        }
        return getChartData(security, chartTimeFrameContainer.getChartPeriod().getPeriodValue(), chartTimeFrameContainer.getChartInterval().getCode());
    }

    /**
     * Converts the enums to their raw period value and interval code for the chart manager.
     */
    public List<ChartData> getChartData(Security security, ChartPeriod chartPeriod, ChartInterval chartInterval) {
        return getChartData(security, chartPeriod.getPeriodValue(), chartInterval.getCode());
    }

    public List<ChartData> getChartData(Security security, Integer periodValue, Integer intervalCode) {
        return mChartDataManager.getChartData(security, periodValue, intervalCode);
    }

    public ChartInfo getChartInfo(Security security, ChartPeriod chartPeriod, ChartInterval chartInterval) {
        return mChartDataManager.getChartInfo(security, chartPeriod.getPeriodValue(), chartInterval.getCode());
    }

    public ChartInfo getChartInfo(Security security, Integer periodValue, Integer intervalCode) {
        return mChartDataManager.getChartInfo(security, periodValue, intervalCode);
    }

    public ChartInfo getChartInfo(Security security, Integer periodValue, Integer intervalCode, Long from, Long to) {
        return mChartDataManager.getChartInfo(security, periodValue, intervalCode, from, to);
    }

    public ChartInfo getWatchlistChart(WatchListSecurity watchListSecurity) {
        return mChartDataManager.getWatchlistChart(watchListSecurity);
    }

    public void updateRequestedWatchlistCharts(WatchList watchList) {
        mChartDataManager.updateRequestedWatchlistCharts(watchList);
    }

    public ApplicationConfigurator getApplicationConfigurator() {
        return applicationConfigurator;
    }

    /**
     * Streamers are disconnected before clearData wipes the session data and the Handler
     * registrations.
     */
    public void signOut() {
        disconnectStreamers();
        clearData();
    }

    public WatchlistData getmWatchlistData() {
        return mWatchlistData;
    }

    public QuoteData getmQuoteData() {
        return mQuoteData;
    }

    public PositionData getmPositionData() {
        return mPositionData;
    }

    public OrderData getmOrderData() {
        return mOrderData;
    }

    public AccountData getmAccountData() {
        return mAccountData;
    }

    public OptionData getmOptionData() {
        return mOptionData;
    }

    public ExchangeData getmExchangeData() {
        return mExchangeData;
    }

    public NewsData getmNewsData() {
        return mNewsData;
    }

    public StrategyData getmStrategyData() {
        return mStrategyData;
    }

    /**
     * Scans every network on an AsyncTask and waits for its result: true as soon as one reports
     * connected. Any exception, including a collected Context, yields false, which sendMessage
     * reports as NO_CONNECTION.
     */
    protected boolean checkState() {
        try {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    NetworkInfo[] networks = ((ConnectivityManager) contextWeakReference.get().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
                    boolean result = false;
                    for (NetworkInfo network : networks) {
                        if (network.isConnected()) {
                            Logger.printToLog("Inet status is on for " + network.getTypeName());
                            result = true;
                            break;
                        }
                    }
                    Logger.printToLog("result=" + result);
                    return result;
                }
            };
            return task.execute().get();
        } catch (Exception e) {
            Logger.printToLog(e);
            return false;
        }
    }
}
