/*
 * Drives the DataManager singleton against the local test server inherited from StandInTest, then
 * checks the client's stores and broadcasts against that server's recorded requests and state.
 * Most tests first call signIn() and then fire a DataManager call that replies asynchronously, so
 * they poll with waitFor until the expected state appears. Recorder instances collect the
 * responses of the given ResponseTypes. The private helpers turn server JSON records and client
 * entities into sorted id sets, so comparisons ignore order and duplicates.
 */
package com.daltatro.etnamobile.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.LoginOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;

import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.managers.datamanagers.impl.OrderDataManager2;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.entities.enums.StreamerType;
import com.daltatro.etnamobile.android.utils.JsonUtils;
import com.daltatro.etnamobile.android.messaging.WebSocketSendingManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class DataManagerTest extends StandInTest {

    @Test
    public void signInRunsInitSettingsLoginAndUserInfoThenOpensBothStreamers() throws Exception {
        signIn();
        // Application settings are fetched before and again after Login; subList(0, 5) ignores any
        // requests sent after user info, such as streamer traffic.
        assertEquals(Arrays.asList("GetServiceAddress", "GetApplicationSettings", "Login", "GetApplicationSettings", "GetUserInfo"),
                endpoints().subList(0, 5));
        assertEquals("Dana", AccountInfoStoreManager.getUserInfo().getFirstName());
    }

    @Test
    public void requestAccountDataFillsBalancePositionsAndOrderTabsFromTheServer() throws Exception {
        signIn();
        int accountId = AccountInfoStoreManager.getActiveAccount().getId();
        DataManager dataManager = DataManager.getInstance();
        dataManager.requestAccountData(AccountInfoStoreManager.getTicket(), accountId);
        // requestAccountData returns before replies arrive, so the wait also compares order counts
        // with the server; the exact set assertions below then run on filled tabs.
        waitFor("account data", () -> dataManager.getAccountFields().size() > 2 && !dataManager.getPositions().isEmpty()
                && dataManager.getAllOrders().getOrders().size() == serverOrders(accountId, null).size()
                && dataManager.getCancelledOrders().getOrders().size() == serverOrders(accountId, "Canceled|Rejected|Expired").size());

        String cash = server.getState().accounts.get(accountId).get("Cash").getAsString();
        // Tolerates display formatting: a server value of 1500.0 becomes "1500", and a shown
        // "1,500.00" becomes "1500.00", which contains it.
        assertTrue(dataManager.getAccountFields().stream().anyMatch(f -> "Cash".equals(f.getName()) && f.getValue().replace(",", "").contains(cash.replace(".0", ""))));
        assertEquals(serverIds(server.getState().positions.values(), accountId, null), ids(dataManager.getPositions()));
        // String.matches needs the whole status to match, so "New|PartiallyFilled|Pending" selects
        // exactly those three statuses for the active tab.
        assertEquals(serverOrders(accountId, "New|PartiallyFilled|Pending"), ids(dataManager.getActiveOrders().getOrders()));
        assertEquals(serverOrders(accountId, "Filled"), ids(dataManager.getFilledOrders().getOrders()));
        assertEquals(serverOrders(accountId, "Canceled|Rejected|Expired"), ids(dataManager.getCancelledOrders().getOrders()));
    }

    @Test
    public void subscribedSymbolsStreamChangingQuotesUntilUnsubscribed() throws Exception {
        signIn();
        Recorder recorder = new Recorder(ResponseType.QUOTE_UPDATE);
        List<Security> acme = Collections.singletonList(new Security(1L, "ACME"));
        DataManager.getInstance().subscribeSymbols(acme);
        // lastPrices is a set, so more than one entry means at least two different prices arrived,
        // not one repeated snapshot.
        waitFor("changing quotes", () -> lastPrices(recorder).size() > 1);

        DataManager.getInstance().unsubscribeSymbols(acme);
        // Waits for the server to drop key "1" before counting, so quotes already sent before the
        // unsubscribe are included in seen.
        waitFor("unsubscribe at the server", () -> quoteSubscribers() == 0);
        int seen = lastPrices(recorder).size();
        // Nothing is polled during this wait; it only lets 1.5 s pass, after which no new distinct
        // price may have been added.
        long until = System.currentTimeMillis() + 1500;
        waitFor("a quiet second and a half", () -> System.currentTimeMillis() > until);
        assertEquals(seen, lastPrices(recorder).size());
    }

    @Test
    public void signOutClosesBothStreamersAndClearsTheStores() throws Exception {
        signIn();
        DataManager dataManager = DataManager.getInstance();
        dataManager.requestAccountData(AccountInfoStoreManager.getTicket(), AccountInfoStoreManager.getActiveAccount().getId());
        waitFor("positions", () -> !dataManager.getPositions().isEmpty());

        dataManager.signOut();
        // Checked right after signOut returns, with no wait, so signOut must have closed every
        // streamer by then.
        for (WebSocketSendingManager streamer : dataManager.getStreamManagers().values()) {
            assertTrue(!streamer.isSessionOpened() && !streamer.isConnected());
        }
        assertTrue(dataManager.getPositions().isEmpty());
        assertTrue(dataManager.getAllOrders().getOrders().isEmpty());
        // The store must throw NotFoundException; if getTicket returns normally, the
        // AssertionError fails the test.
        try {
            AccountInfoStoreManager.getTicket();
            throw new AssertionError("the ticket outlived sign-out");
        } catch (SessionData.NotFoundException expected) {
        }
    }

    /** A streamer session that the server refuses on coming back to the foreground closes its socket. */
    @Test
    public void aStreamerSessionTheServerRefusesClosesItsSocket() throws Exception {
        signIn();
        Recorder recorder = new Recorder(ResponseType.SESSION_REFRESH);
        DataManager dataManager = DataManager.getInstance();
        // Minimize, drop every server session under the state's monitor, then maximize, so the
        // session refresh on return is refused.
        dataManager.processEvent(new Response<>(null, ResponseType.APP_MINIMIZED));
        synchronized (server.getState()) {
            server.getState().sessions.clear();
        }
        dataManager.processEvent(new Response<>(null, ResponseType.APP_MAXIMIZED));
        waitFor("the refused session", () -> recorder.first(ResponseType.SESSION_REFRESH) != null);
        waitFor("no socket left open", () -> dataManager.getStreamManagers().values().stream().noneMatch(WebSocketSendingManager::isConnected));
    }

    /** Screens subscribe and unsubscribe on the main thread while replies are handed on from the REST thread. */
    @Test
    public void subscribersChangingDuringADispatchOnAnotherThreadMissNoReply() throws Exception {
        DataManager dataManager = DataManager.getInstance();
        Recorder recorder = new Recorder(ResponseType.CHANGE_ENVIRONMENT);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // 2000 dispatches run off the test thread; a Throwable thrown there would not fail the
        // test, so it is kept in failure and checked after the loop.
        Thread dispatcher = new Thread(() -> {
            try {
                for (int i = 0; i < 2000; i++) {
                    dataManager.processEvent(new Response<>("demo", ResponseType.CHANGE_ENVIRONMENT));
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        dispatcher.start();
        // For as long as the dispatcher runs, the test thread keeps adding and removing a fresh
        // Handler, changing the subscriber set while dispatches iterate it.
        while (dispatcher.isAlive()) {
            Handler handler = new Handler(Looper.getMainLooper());
            dataManager.addSubscriber(handler, ResponseType.CHANGE_ENVIRONMENT);
            dataManager.removeSubscriber(handler, ResponseType.CHANGE_ENVIRONMENT);
        }
        assertNull(failure.get());
        // All 2000 events must reach the recorder, none lost to the concurrent subscriber changes.
        waitFor("every reply", () -> recorder.all(ResponseType.CHANGE_ENVIRONMENT).size() == 2000);
    }

    private java.util.stream.Stream<String> securityRequests() {
        // The matches are copied into a list while the lock is held, so callers stream the copy
        // after the lock is released.
        synchronized (server.getState().requests) {
            return server.getState().requests.stream().filter(r -> r.get("Endpoint").getAsString().equals("GetSecurityById"))
                    .map(r -> r.getAsJsonObject("Body").get("SecurityIds").toString()).collect(Collectors.toList()).stream();
        }
    }

    private static Set<Double> lastPrices(Recorder recorder) {
        // Keeps only quotes for security 1, the one the quote test subscribes to.
        return recorder.all(ResponseType.QUOTE_UPDATE).stream().map(r -> (Quote) r.getResult())
                .filter(q -> q.getSecurity().getId() == 1L).map(Quote::getLast).collect(Collectors.toSet());
    }

    private int quoteSubscribers() {
        // Gives 0 or 1, depending on whether the server still holds the quote key "1".
        return server.subscribedKeys("Quote").contains("1") ? 1 : 0;
    }

    private Set<Long> serverOrders(int accountId, String statuses) {
        return serverIds(server.getState().orders.values(), accountId, statuses);
    }

    private static Set<Long> serverIds(Collection<JsonObject> items, int accountId, String statuses) {
        // A null statuses keeps every status; otherwise the whole status string must match the
        // regex.
        return items.stream().filter(o -> o.get("AccountId").getAsInt() == accountId)
                .filter(o -> statuses == null || o.get("Status").getAsString().matches(statuses))
                .map(o -> o.get("Id").getAsLong()).collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<Long> ids(Collection<? extends BaseTradeInfo> items) {
        return items.stream().map(BaseTradeInfo::getId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void aFailedInitDropsTheQueuedMessages() {
        Recorder recorder = new Recorder(ResponseType.INIT);
        // Port 1 on loopback refuses the connection, so this INIT fails while the login below
        // waits queued.
        DataManager.getInstance().initEnvironment(context, "http://127.0.0.1:1/api");
        DataManager.getInstance().sendMessage(new LoginMessage(new LoginOperation(USER, PASSWORD)));
        waitFor("failed init", () -> recorder.first(ResponseType.INIT) != null);
        assertTrue(recorder.first(ResponseType.INIT).isExceptionThrown());

        // After a working init, a login with the password "wrong" is sent. Exactly one Login
        // request carrying "wrong" proves the queued login was dropped, not replayed.
        DataManager.getInstance().initEnvironment(context, server.getBaseUrl());
        DataManager.getInstance().sendMessage(new LoginMessage(new LoginOperation(USER, "wrong")));
        waitFor("the second login", () -> endpoints().contains("Login"));
        // Gives a replayed login 500 ms to reach the server before counting.
        long until = System.currentTimeMillis() + 500;
        waitFor("stray requests", () -> System.currentTimeMillis() > until);
        assertEquals(1, endpoints().stream().filter("Login"::equals).count());
        assertEquals("wrong", server.getState().requests.stream().filter(r -> r.get("Endpoint").getAsString().equals("Login"))
                .findFirst().get().getAsJsonObject("Body").get("Password").getAsString());
    }

    @Test
    public void aLoginIsAnsweredLocallyWhenTheServerWantsANewerClient() {
        // The server now requires compatible version code 52; as the assertions show, the client
        // then counts as too old and answers the login itself.
        server.getState().appSettings.addProperty("CompatibleAndroidVersionCode", 52);
        Recorder recorder = new Recorder(ResponseType.LOGIN);
        DataManager.getInstance().sendMessage(new LoginMessage(new LoginOperation(USER, PASSWORD)));
        waitFor("login reply", () -> recorder.first(ResponseType.LOGIN) != null);
        assertEquals(TraderException.CLIENT_VERSION_IS_TOO_OLD, TraderException.getById(recorder.first(ResponseType.LOGIN).getExceptionCode()));
        // The server must never have seen a Login request.
        assertTrue(!endpoints().contains("Login"));
    }

    @Test
    public void onlySecuritiesMissingFromTheWatchlistsAreRequested() throws Exception {
        signIn();
        DataManager dataManager = DataManager.getInstance();
        dataManager.requestTicketData(new Ticket(AccountInfoStoreManager.getTicket()));
        // Security 1 is in the watchlists once ticket data has loaded.
        waitFor("watchlists", () -> dataManager.getWatchListSecurityById(1L) != null);
        // Of ids 1 and 100, only 100 is missing from the watchlists, so the request body's
        // SecurityIds must be exactly "[100]".
        dataManager.requestForMissingSecurities(new HashSet<>(Arrays.asList(new Security(1L, "ACME"), new Security(100L, "ACME300621C00140000"))));
        waitFor("the request for 100", () -> securityRequests().anyMatch(ids -> ids.contains("100")));
        assertEquals("[100]", securityRequests().filter(ids -> ids.contains("100")).findFirst().get());
    }

    @Test
    public void theLegsOfEveryOrderAreExtractedEvenWhenOrdersShareASecurity() {
        // Both orders use security 1; their legs use 100 and 102. The expected set {1, 100, 102}
        // fails if the second order's leg is skipped because its main security was already seen.
        Order first = JsonUtils.readObject("{\"Id\":1,\"Security\":{\"Id\":1},\"Legs\":[{\"Id\":2,\"Security\":{\"Id\":100}}]}", Order.class);
        Order second = JsonUtils.readObject("{\"Id\":3,\"Security\":{\"Id\":1},\"Legs\":[{\"Id\":4,\"Security\":{\"Id\":102}}]}", Order.class);
        Set<Long> ids = new TreeSet<>();
        for (Security security : ((OrderDataManager2) dataManagerOrders()).extractSecurities(Arrays.asList(first, second))) {
            ids.add(security.getId());
        }
        assertEquals(new TreeSet<>(Arrays.asList(1L, 100L, 102L)), ids);
    }

    /**
     * Returned as Object; the caller casts it to OrderDataManager2 to reach extractSecurities.
     */
    private static Object dataManagerOrders() {
        return DataManager.getInstance().getmOrderData();
    }
}
