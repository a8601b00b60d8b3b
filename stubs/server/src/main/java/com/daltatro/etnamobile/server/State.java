// Stand-in for the trading server that can't be had: everything it holds, in memory, built from seed.json, and the
// REST requests worked out against it. Every reply is computed from this state and from what the app sent.
package com.daltatro.etnamobile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class State {

    /** A refusal that goes back as {"ExceptionCode":code,"ExceptionMessage":...}. */
    static final class Fault extends RuntimeException {
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int AUTH_ERROR = 1;
    static final int INTERNAL_ERROR = 4;
    static final int RECOVER_INVALID_DATA = 5;
    static final int USERNAME_IN_USE = 6;
    static final int INVALID_CREDENTIALS = 8;
    /** The order statuses by their codes (the app's OrderStatus order). */
    static final List<String> STATUS_CODES = Arrays.asList(
            "New", "PartiallyFilled", "Filled", "Canceled", "Pending", "Rejected", "Expired", "Replaced");
    /** The order statuses an order can still fill or be cancelled in. */
    static final Set<String> ACTIVE = new HashSet<>(Arrays.asList("New", "PartiallyFilled", "Pending"));

    /** The moving prices of one security. */
    public static final class Px {
        public double last;
        public double bid;
        public double ask;
        public double bidSize = 100;
        public double askSize = 100;
        public double open;
        public double high;
        public double low;
        public double close;
        public double volume = 100;
        public double totalVolume;
        public double week52High;
        public double week52Low;
        /** Options follow their underlying (id, 0 for others): intrinsic value at the strike plus the time value. */
        final long underlying;
        final double spread;
        final double volatility;
        final double strike;
        final double timeValue;
        final double multiplier;
        final boolean call;
        /** Quote fields that do not move (dividend yield, market cap). */
        final JsonObject fixed = new JsonObject();

        Px(JsonObject m) {
            double price = num(m, "Price", 0);
            spread = num(m, "Spread", 0);
            volatility = num(m, "Volatility", 0);
            open = num(m, "Open", price);
            close = num(m, "Close", price);
            week52High = num(m, "Week52High", price);
            week52Low = num(m, "Week52Low", price);
            totalVolume = num(m, "TotalVolume", 0);
            underlying = (long) num(m, "Underlying", 0);
            strike = num(m, "Strike", 0);
            timeValue = num(m, "TimeValue", 0);
            multiplier = num(m, "Multiplier", 1);
            call = m.has("Call") && m.get("Call").getAsBoolean();
            for (String k : new String[]{"DividendYield", "MarketCap"}) {
                if (m.has(k)) {
                    fixed.add(k, m.get(k));
                }
            }
            high = Math.max(open, price);
            low = Math.min(open, price);
            quote(price);
        }

        void quote(double price) {
            last = round(price);
            bid = round(Math.max(0.01, price - spread / 2));
            ask = round(price + spread / 2);
            high = Math.max(high, last);
            low = Math.min(low, last);
            week52High = Math.max(week52High, last);
            week52Low = Math.min(week52Low, last);
        }
    }

    String baseUrl;
    String wsUrl;
    Streamer streamer;
    private final Random random;
    final Orders trading;
    final Market market;
    private long nextId = 100000;

    public final JsonObject appSettings;
    public final JsonArray users;
    public final Map<String, Long> tickets = new LinkedHashMap<>();
    public final Map<String, Long> sessions = new LinkedHashMap<>();
    public final Map<Long, JsonObject> securities = new LinkedHashMap<>();
    public final Map<Long, Px> prices = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();
    public final Map<Long, JsonObject> watchlists = new LinkedHashMap<>();
    public final Map<Long, JsonObject> positions = new LinkedHashMap<>();
    public final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    public final Map<Long, JsonObject> priceAlerts = new LinkedHashMap<>();
    public final JsonArray exchanges;
    public final JsonArray commentExchanges;
    public final JsonArray strategies;
    public final JsonArray signals;
    public final JsonArray news;
    public String exchangeStatus;
    public final Map<Long, String> userSettings = new LinkedHashMap<>();
    public final Map<Long, JsonArray> notificationSubscriptions = new LinkedHashMap<>();
    public final Map<Long, String> playerIds = new LinkedHashMap<>();
    public final List<JsonObject> audits = new ArrayList<>();
    /** The feedback sent: UserId, ContactDetails, Subject, Text and Screenshots (Base64 images). */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    /** Every REST call as it came: {"Endpoint":..., "Body":...}. */
    public final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<>());

    State(JsonObject seed) {
        random = new Random(seed.get("RandomSeed").getAsLong());
        trading = new Orders(this, seed.getAsJsonObject("Commission"));
        market = new Market(this, seed.get("RandomSeed").getAsLong());
        appSettings = seed.getAsJsonObject("ApplicationSettings");
        users = seed.getAsJsonArray("Users");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            userSettings.put(u.get("Id").getAsLong(), u.get("Settings").toString());
            notificationSubscriptions.put(u.get("Id").getAsLong(), u.getAsJsonArray("NotificationSubscriptions"));
        }
        for (JsonElement e : seed.getAsJsonArray("Securities")) {
            JsonObject s = e.getAsJsonObject();
            long id = s.get("Id").getAsLong();
            securities.put(id, s);
            prices.put(id, new Px(s.remove("Market").getAsJsonObject()));
        }
        for (Px px : prices.values()) {
            if (px.underlying != 0) {
                Px under = prices.get(px.underlying);
                px.open = px.low = round(optionPrice(px, under.open));
                px.close = round(optionPrice(px, under.close));
                px.high = px.open;
                px.quote(optionPrice(px, under.last));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("Accounts")) {
            accounts.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        }
        index(seed.getAsJsonArray("Watchlists"), watchlists);
        index(seed.getAsJsonArray("Positions"), positions);
        index(seed.getAsJsonArray("Orders"), orders);
        index(seed.getAsJsonArray("PriceAlerts"), priceAlerts);
        exchanges = seed.getAsJsonArray("Exchanges");
        commentExchanges = seed.getAsJsonArray("CommentExchanges");
        strategies = seed.getAsJsonArray("Strategies");
        signals = seed.getAsJsonArray("Signals");
        exchangeStatus = seed.get("ExchangeStatus").getAsString();
        news = seed.getAsJsonArray("News");
    }

    private void index(JsonArray array, Map<Long, JsonObject> map) {
        for (JsonElement e : array) {
            long id = e.getAsJsonObject().get("Id").getAsLong();
            map.put(id, e.getAsJsonObject());
            nextId = Math.max(nextId, id + 1);
        }
    }

    void init(String baseUrl, String wsUrl, Streamer streamer) {
        this.baseUrl = baseUrl;
        this.wsUrl = wsUrl;
        this.streamer = streamer;
        for (JsonElement tab : appSettings.getAsJsonObject("SecurityDetailsTabsConfig").getAsJsonArray("CustomTabs")) {
            JsonObject t = tab.getAsJsonObject();
            t.addProperty("Link", t.get("Link").getAsString().replace("%server%", baseUrl));
        }
    }

    long newId() {
        return nextId++;
    }

    synchronized Long userForSession(String sessionId) {
        return sessions.get(sessionId);
    }

    // ---------------------------------------------------------------------------------------------- REST

    /** Works out one REST call: the reply is {"Result":...} (plus extra fields) or the exception code. */
    synchronized String handle(String endpoint, JsonObject body) {
        JsonObject call = new JsonObject();
        call.addProperty("Endpoint", endpoint);
        call.add("Body", body);
        requests.add(call);
        JsonObject reply = new JsonObject();
        try {
            reply.add("Result", dispatch(endpoint, body, reply));
        } catch (Fault f) {
            reply = new JsonObject();
            reply.addProperty("ExceptionCode", f.code);
            reply.addProperty("ExceptionMessage", f.getMessage());
        } catch (RuntimeException e) {
            reply = new JsonObject();
            reply.addProperty("ExceptionCode", INTERNAL_ERROR);
            reply.addProperty("ExceptionMessage", String.valueOf(e));
        }
        return reply.toString();
    }

    private JsonElement dispatch(String endpoint, JsonObject body, JsonObject reply) {
        switch (endpoint) {
            case "GetServiceAddress":
                return new JsonPrimitive(baseUrl);
            case "GetApplicationSettings":
                return appSettings;
            case "Login":
                return login(body, reply);
            case "Registration":
                return register(body);
            case "Recovery":
                for (JsonElement e : users) {
                    if (String.valueOf(str(body, "Email")).equalsIgnoreCase(str(e.getAsJsonObject(), "Email"))) {
                        return new JsonPrimitive(true);
                    }
                }
                throw new Fault(RECOVER_INVALID_DATA, "No account matches this e-mail address");
            default:
        }
        long userId = userOf(body);
        JsonObject user = user(userId);
        switch (endpoint) {
            case "GetSignals":
                return signalsPage(body);
            case "GetUserInfo":
                return userInfo(user);
            case "WatchList":
                return watchlistsOf(userId);
            case "GetExchanges":
                return body.has("BySymbol") && body.get("BySymbol").getAsBoolean()
                        ? market.exchangesFor(body.get("SecurityId"), exchanges, commentExchanges) : exchanges;
            case "AddWatchlist":
            case "RenameWatchlist":
            case "DeleteWatchlist":
                return changeWatchlist(userId, body, endpoint);
            case "AddSymbolToWatchlist":
            case "DeleteSymbolFromWatchlist":
                return watchlistSymbol(userId, body, endpoint.startsWith("Add"));
            case "ChartData":
                return market.chart(body);
            case "News":
                return newsOf(str(body, "Symbol"));
            case "GetExpirations":
                return market.expirations(body.get("SecurityId").getAsLong());
            case "GetOptions":
                return market.options(body);
            case "VerifyOrder":
                return trading.verify(user, body);
            case "PlaceTrade":
            case "ReplaceTrade":
                return trading.place(user, body, endpoint.startsWith("Replace"));
            case "CancelOrder":
                return trading.cancel(user, body);
            case "CreateUserPriceAlert":
                return createAlert(userId, body.getAsJsonObject("Trigger"));
            case "ModifyPriceAlert":
                return modifyAlert(userId, body.getAsJsonObject("PriceAlert"));
            case "GetSettings":
                return new JsonPrimitive(userSettings.get(userId));
            case "UpdateSettings":
                JsonObject settings = JsonParser.parseString(userSettings.get(userId)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("Settings").entrySet()) {
                    settings.add(e.getKey(), e.getValue());
                }
                userSettings.put(userId, settings.toString());
                return new JsonPrimitive(true);
            case "GetStrategies":
                JsonArray sessions = new JsonArray();
                for (JsonElement e : strategies) {
                    sessions.add(strategyFrame(e.getAsJsonObject(), false));
                }
                return sessions;
            case "GetUserPriceAlerts":
                return filter(priceAlerts, "UserId", userId);
            case "GetPriceAlert":
                JsonObject alert = priceAlerts.get(body.getAsJsonObject("PriceAlert").get("Id").getAsLong());
                if (alert == null || alert.get("UserId").getAsLong() != userId) {
                    throw new Fault(INTERNAL_ERROR, "No alert");
                }
                return alert;
            case "GetNotificationSubscriptions":
                return notificationSubscriptions.get(userId);
            case "UpdateNotificationSubscription":
                return updateNotification(userId, body.getAsJsonObject("NotificationInfo"));
            case "Logout":
                tickets.remove(body.get("Ticket").getAsString());
                return new JsonPrimitive(true);
            case "OneSignalPlayerId":
                playerIds.put(userId, body.get("PlayerId").getAsString());
                return new JsonPrimitive(true);
            case "Audit":
                audits.add(body);
                return new JsonPrimitive(true);
            case "Feedback":
                JsonObject feedback = body.deepCopy();
                feedback.remove("Ticket");
                feedback.addProperty("UserId", userId);
                feedbacks.add(feedback);
                return new JsonPrimitive(true);
            case "Balance":
                return balance(account(user, body));
            case "Positions":
                return positionsOf(account(user, body));
            case "AccountInfo":
                return accountInfo(user, account(user, body));
            case "OrdersPage":
                return ordersPage(account(user, body), body);
            case "SearchWatchlistSymbol":
                JsonArray matches = new JsonArray();
                String text = String.valueOf(str(body, "Symbol")).trim().toUpperCase();
                for (JsonObject s : securities.values()) {
                    String symbol = str(s, "Symbol").toUpperCase();
                    if (!text.isEmpty()
                            && (symbol.startsWith(text) || String.valueOf(str(s, "Name")).toUpperCase().contains(text))) {
                        matches.add(security(s.get("Id").getAsLong()));
                    }
                }
                return matches;
            case "GetSecurityById":
                JsonArray found = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("SecurityIds")) {
                    if (securities.containsKey(id.getAsLong())) {
                        found.add(security(id.getAsLong()));
                    }
                }
                return found;
            default:
                throw new Fault(INTERNAL_ERROR, "Unknown request " + endpoint);
        }
    }

    private JsonElement login(JsonObject body, JsonObject reply) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("UserName").getAsString().equalsIgnoreCase(str(body, "UserName"))
                    && u.get("Password").getAsString().equals(str(body, "Password"))) {
                long userId = u.get("Id").getAsLong();
                String ticket = UUID.randomUUID().toString();
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, userId);
                sessions.put(sessionId, userId);
                JsonObject auth = new JsonObject();
                auth.addProperty("UserId", userId);
                auth.addProperty("SessionId", sessionId);
                auth.add("QuoteAddresses", addresses("quote", "Quote"));
                auth.add("DataAddresses", addresses("data", "Data"));
                reply.addProperty("Ticket", ticket);
                return auth;
            }
        }
        throw new Fault(INVALID_CREDENTIALS, "Wrong user name or password");
    }

    /** A new user (UserId is the user name) with the demo user's settings, an empty cash account and watch list. */
    private JsonElement register(JsonObject body) {
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "UserName").equalsIgnoreCase(str(body, "UserId"))) {
                throw new Fault(USERNAME_IN_USE, "This user name is already in use");
            }
        }
        long id = newId();
        JsonObject user = new JsonObject();
        user.addProperty("Id", id);
        user.addProperty("UserName", str(body, "UserId"));
        for (String k : new String[]{"Password", "FirstName", "LastName", "Email", "SecretQuestion", "AnswerSecretQuestion",
                "Pin", "PersonalPhrase", "SecretImage"}) {
            if (body.has(k)) {
                user.add(k, body.get(k));
            }
        }
        users.add(user);
        JsonObject demo = users.get(0).getAsJsonObject();
        userSettings.put(id, demo.get("Settings").toString());
        notificationSubscriptions.put(id, demo.getAsJsonArray("NotificationSubscriptions").deepCopy());
        JsonObject account = new JsonObject();
        account.addProperty("Id", (int) newId());
        account.addProperty("UserId", id);
        account.addProperty("Name", "Cash");
        account.addProperty("AccountNumber", "C-" + account.get("Id"));
        account.addProperty("Cash", 0.0);
        account.addProperty("Leverage", 1.0);
        accounts.put(account.get("Id").getAsInt(), account);
        JsonObject list = new JsonObject();
        list.addProperty("Id", newId());
        list.addProperty("UserId", id);
        list.addProperty("Name", "Favorites");
        list.addProperty("Type", 0);
        list.add("SecurityIds", new JsonArray());
        watchlists.put(list.get("Id").getAsLong(), list);
        return new JsonPrimitive(true);
    }

    private JsonArray addresses(String path, String type) {
        JsonObject url = new JsonObject();
        url.addProperty("URL", wsUrl + "/" + path);
        url.addProperty("Type", type);
        url.addProperty("SessionId", "");
        JsonArray list = new JsonArray();
        list.add(url);
        return list;
    }

    private long userOf(JsonObject body) {
        Long userId = body.has("Ticket") ? tickets.get(body.get("Ticket").getAsString()) : null;
        if (userId == null) {
            throw new Fault(AUTH_ERROR, "Unknown ticket");
        }
        return userId;
    }

    private JsonObject user(long userId) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("Id").getAsLong() == userId) {
                return e.getAsJsonObject();
            }
        }
        throw new Fault(AUTH_ERROR, "Unknown user");
    }

    JsonObject account(JsonObject user, JsonObject body) {
        int id = body.get("AccountId").getAsInt();
        JsonObject account = accounts.get(id);
        if (account == null || account.get("UserId").getAsLong() != user.get("Id").getAsLong()) {
            throw new Fault(INTERNAL_ERROR, "No account " + id);
        }
        return account;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.add("FirstName", user.get("FirstName"));
        info.add("LastName", user.get("LastName"));
        JsonArray list = new JsonArray();
        for (JsonObject a : accounts.values()) {
            if (a.get("UserId").getAsLong() == user.get("Id").getAsLong()) {
                JsonObject account = new JsonObject();
                account.add("Id", a.get("Id"));
                account.add("Name", a.get("Name"));
                list.add(account);
            }
        }
        info.add("Accounts", list);
        return info;
    }

    private JsonArray watchlistsOf(long userId) {
        JsonArray list = new JsonArray();
        for (JsonObject w : watchlists.values()) {
            if (w.get("UserId").getAsLong() != userId) {
                continue;
            }
            JsonObject wire = w.deepCopy();
            JsonArray secs = new JsonArray();
            for (JsonElement id : w.getAsJsonArray("SecurityIds")) {
                secs.add(security(id.getAsLong()));
            }
            wire.remove("SecurityIds");
            wire.remove("UserId");
            wire.add("Securities", secs);
            wire.addProperty("IsSystem", w.get("Type").getAsInt() == 1);
            list.add(wire);
        }
        return list;
    }

    private JsonElement updateNotification(long userId, JsonObject info) {
        JsonArray list = notificationSubscriptions.get(userId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("Type").equals(info.get("Type"))) {
                list.set(i, info);
                return info;
            }
        }
        list.add(info);
        return info;
    }

    /**
     * Adds a watch list (Name), renames one (WatchlistId, Name) or deletes one (WatchlistId) of the user's; system lists
     * (Type 1) stay as they are. The change is streamed as a Watchlist frame (key userId); the reply is the list, or the
     * deleted list's id.
     */
    private JsonElement changeWatchlist(long userId, JsonObject body, String endpoint) {
        String name = str(body, "Name");
        JsonObject list;
        if ("AddWatchlist".equals(endpoint)) {
            list = new JsonObject();
            list.addProperty("Id", newId());
            list.addProperty("UserId", userId);
            list.addProperty("Type", 0);
            list.add("SecurityIds", new JsonArray());
            watchlists.put(list.get("Id").getAsLong(), list);
        } else {
            list = body.has("WatchlistId") ? watchlists.get(body.get("WatchlistId").getAsLong()) : null;
            if (list == null || list.get("UserId").getAsLong() != userId || list.get("Type").getAsInt() == 1) {
                throw new Fault(INTERNAL_ERROR, "No watch list the user may change");
            }
        }
        boolean delete = "DeleteWatchlist".equals(endpoint);
        if (!delete && (name == null || name.trim().isEmpty())) {
            throw new Fault(INTERNAL_ERROR, "A watch list needs a name");
        }
        if (delete) {
            watchlists.remove(list.get("Id").getAsLong());
        } else {
            list.addProperty("Name", name.trim());
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("Id", list.get("Id").getAsString());
        frame.add("Name", list.get("Name"));
        frame.addProperty("Type", "UserList");
        frame.addProperty("UserId", String.valueOf(userId));
        frame.addProperty("IsDeleted", delete);
        publish("Watchlist", String.valueOf(userId), frame);
        if (delete) {
            return list.get("Id");
        }
        for (JsonElement w : watchlistsOf(userId)) {
            if (w.getAsJsonObject().get("Id").equals(list.get("Id"))) {
                return w;
            }
        }
        return list;
    }

    /** Adds a security to or removes it from a watch list of the user's; the change is streamed as WatchlistContent. */
    private JsonObject watchlistSymbol(long userId, JsonObject body, boolean add) {
        JsonElement listId = body.get("WatchlistId");
        JsonObject list = listId == null ? null : watchlists.get(listId.getAsLong());
        JsonElement securityId = body.get("SecurityId");
        if (list == null || list.get("UserId").getAsLong() != userId || securityId == null
                || !securities.containsKey(securityId.getAsLong())) {
            throw new Fault(INTERNAL_ERROR, "No watch list " + listId + " or security " + securityId);
        }
        JsonArray ids = list.getAsJsonArray("SecurityIds");
        if (add != ids.contains(securityId)) {
            if (add) {
                ids.add(securityId);
            } else {
                ids.remove(securityId);
            }
            JsonObject change = new JsonObject();
            change.addProperty("Key", list.get("Id").getAsString());
            JsonArray changed = new JsonArray();
            changed.add(securityId);
            change.add(add ? "AddedSymbols" : "RemovedSymbols", changed);
            change.add(add ? "RemovedSymbols" : "AddedSymbols", new JsonArray());
            publish("WatchlistContent", list.get("Id").getAsString(), change);
        }
        for (JsonElement w : watchlistsOf(userId)) {
            if (w.getAsJsonObject().get("Id").equals(list.get("Id"))) {
                return w.getAsJsonObject();
            }
        }
        return list;
    }

    /** A page of a strategy session's signals, newest first, each with its security. */
    private JsonObject signalsPage(JsonObject body) {
        int size = appSettings.get("DefaultOrdersPageSize").getAsInt();
        int page = (int) num(body, "Page", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : signals) {
            if (e.getAsJsonObject().get("SessionId").equals(body.get("SessionId"))) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.get("Date").getAsString().compareTo(a.get("Date").getAsString()));
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
            JsonObject signal = list.get(i).deepCopy();
            signal.add("Security", security(signal.get("SecurityId").getAsLong()));
            items.add(signal);
        }
        JsonObject result = new JsonObject();
        result.add("Signals", items);
        result.addProperty("TotalCount", list.size());
        return result;
    }

    /** A research page (the settings' custom security tabs): the security, its prices and its news, made now. */
    String research(String topic, String symbol) {
        StringBuilder html = new StringBuilder("<html><body><h2>").append(topic).append(": ").append(symbol).append("</h2>");
        for (JsonObject sec : securities.values()) {
            if (!sec.get("Symbol").getAsString().equalsIgnoreCase(symbol)) {
                continue;
            }
            Px px = prices.get(sec.get("Id").getAsLong());
            html.append("<p>").append(str(sec, "Name")).append(", ").append(str(sec, "Exchange")).append("</p><p>Last ").append(px.last)
                    .append(", day ").append(px.low).append(" - ").append(px.high).append(", 52 weeks ").append(px.week52Low)
                    .append(" - ").append(px.week52High).append("</p>");
            for (JsonElement n : newsOf(symbol)) {
                html.append("<p>").append(str(n.getAsJsonObject(), "Title")).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** The news of a symbol, newest first. */
    private JsonArray newsOf(String symbol) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news) {
            if (e.getAsJsonObject().get("Symbol").getAsString().equalsIgnoreCase(symbol)) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.get("Date").getAsString().compareTo(a.get("Date").getAsString()));
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private JsonElement createAlert(long userId, JsonObject trigger) {
        if (trigger == null || !trigger.has("SecurityId") || !securities.containsKey(trigger.get("SecurityId").getAsLong())) {
            throw new Fault(INTERNAL_ERROR, "No security for the alert");
        }
        JsonObject alert = new JsonObject();
        alert.addProperty("Id", nextId++);
        alert.addProperty("UserId", userId);
        alert.addProperty("Type", "New");
        alert.addProperty("CreateDate", System.currentTimeMillis());
        alert.add("Trigger", trigger.deepCopy());
        priceAlerts.put(alert.get("Id").getAsLong(), alert);
        return alert.get("Id");
    }

    /** Starts (Type New), stops (Stopped) or changes (a new Trigger) an alert of the user's. */
    private JsonElement modifyAlert(long userId, JsonObject change) {
        JsonObject alert = change == null || !change.has("Id") ? null : priceAlerts.get(change.get("Id").getAsLong());
        if (alert == null || alert.get("UserId").getAsLong() != userId) {
            throw new Fault(INTERNAL_ERROR, "No alert");
        }
        if (change.has("Type")) {
            alert.add("Type", change.get("Type"));
        }
        if (change.has("Trigger")) {
            alert.add("Trigger", change.getAsJsonObject("Trigger").deepCopy());
        }
        return alert.get("Id");
    }

    /** An active alert whose condition the price meets is triggered (Completed); one past its date expires. */
    private void checkAlerts() {
        long now = System.currentTimeMillis();
        for (JsonObject alert : priceAlerts.values()) {
            JsonObject t = alert.getAsJsonObject("Trigger");
            Px px = prices.get(t.get("SecurityId").getAsLong());
            String type = alert.get("Type").getAsString();
            if (!"New".equals(type) && !"Stopped".equals(type) || px == null) {
                continue;
            }
            long expires = (long) num(t, "ExpirationDate", 0);
            if (expires > 0 && expires < now) {
                alert.addProperty("Type", "Expired");
            } else if ("New".equals(type)) {
                String field = str(t, "Field");
                double value = "Bid".equals(field) ? px.bid : "Ask".equals(field) ? px.ask : px.last;
                double argument = num(t, "Argument", 0);
                if ("LessOrEqual".equals(str(t, "Operator")) ? value <= argument : value >= argument) {
                    alert.addProperty("Type", "Completed");
                    alert.addProperty("TriggerDate", now);
                }
            }
        }
    }

    private static JsonArray filter(Map<Long, JsonObject> map, String key, long value) {
        JsonArray list = new JsonArray();
        for (JsonObject o : map.values()) {
            if (o.get(key).getAsLong() == value) {
                list.add(o);
            }
        }
        return list;
    }

    /** A security as the app reads it (WatchListSecurity fields). */
    JsonObject security(long id) {
        return securities.get(id).deepCopy();
    }

    // ---------------------------------------------------------------------------------------------- accounts

    /** The balance fields of an account, computed from its cash and the last prices of its positions. */
    private JsonArray balanceFields(JsonObject account) {
        double cash = account.get("Cash").getAsDouble();
        double market = 0;
        double profit = 0;
        for (JsonObject p : positions.values()) {
            if (p.get("AccountId").equals(account.get("Id"))) {
                Px px = prices.get(p.get("SecurityId").getAsLong());
                double quantity = p.get("Quantity").getAsDouble() * px.multiplier;
                market += quantity * px.last;
                profit += quantity * (px.last - p.get("AveragePrice").getAsDouble());
            }
        }
        JsonArray fields = new JsonArray();
        field(fields, "Cash", cash);
        field(fields, "MarketValue", market);
        field(fields, "Equity", cash + market);
        field(fields, "BuyingPower", cash + (cash + market) * (account.get("Leverage").getAsDouble() - 1));
        field(fields, "UnrealizedProfitLoss", profit);
        return fields;
    }

    double buyingPower(JsonObject account) {
        for (JsonElement f : balanceFields(account)) {
            if ("BuyingPower".equals(str(f.getAsJsonObject(), "Name"))) {
                return f.getAsJsonObject().get("Value").getAsDouble();
            }
        }
        return 0;
    }

    private JsonObject balance(JsonObject account) {
        JsonObject balance = new JsonObject();
        balance.add("Attributes", balanceFields(account));
        return balance;
    }

    private static void field(JsonArray list, String name, double value) {
        JsonObject field = new JsonObject();
        field.addProperty("Name", name);
        field.addProperty("Value", String.format(Locale.US, "%.2f", value));
        list.add(field);
    }

    private JsonObject accountInfo(JsonObject user, JsonObject account) {
        JsonObject info = new JsonObject();
        info.addProperty("FullName", user.get("FirstName").getAsString() + " " + user.get("LastName").getAsString());
        info.add("AccountNumber", account.get("AccountNumber"));
        return info;
    }

    private JsonArray positionsOf(JsonObject account) {
        JsonArray list = new JsonArray();
        for (JsonObject p : positions.values()) {
            if (p.get("AccountId").getAsInt() == account.get("Id").getAsInt()) {
                list.add(position(p));
            }
        }
        return list;
    }

    /** A position as the app reads it: the stored one plus its security. */
    JsonObject position(JsonObject p) {
        JsonObject wire = p.deepCopy();
        long securityId = p.get("SecurityId").getAsLong();
        wire.add("Security", security(securityId));
        return wire;
    }

    private JsonObject ordersPage(JsonObject account, JsonObject body) {
        int pageSize = appSettings.get("DefaultOrdersPageSize").getAsInt();
        int page = body.has("Page") ? body.get("Page").getAsInt() : 0;
        JsonArray statuses = body.has("Statuses") && body.get("Statuses").isJsonArray()
                ? body.getAsJsonArray("Statuses") : null;
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (o.get("AccountId").getAsInt() == account.get("Id").getAsInt()
                    && (statuses == null || statuses.contains(o.get("Status")))) {
                matching.add(o);
            }
        }
        matching.sort((a, b) -> b.get("CreateDate").getAsString().compareTo(a.get("CreateDate").getAsString()));
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < Math.min(matching.size(), (page + 1) * pageSize); i++) {
            list.add(order(matching.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("Orders", list);
        result.addProperty("OrderCount", matching.size());
        if (statuses != null) {
            JsonArray codes = new JsonArray();
            for (JsonElement status : statuses) {
                codes.add(STATUS_CODES.indexOf(status.getAsString()));
            }
            result.add("OrderStatuses", codes);
        }
        return result;
    }

    /** An order as the app reads it: the stored one plus its security. */
    JsonObject order(JsonObject o) {
        JsonObject wire = o.deepCopy();
        wire.add("Security", security(o.get("SecurityId").getAsLong()));
        JsonArray legs = new JsonArray();
        for (JsonElement leg : o.has("Legs") ? o.getAsJsonArray("Legs") : legs) {
            legs.add(order(leg.getAsJsonObject()));
        }
        wire.add("Legs", legs);
        return wire;
    }

    // ---------------------------------------------------------------------------------------------- streaming

    /** An option follows its underlying: intrinsic value plus the seeded time value. */
    static double optionPrice(Px option, double s) {
        return Math.max(0, option.call ? s - option.strike : option.strike - s) + option.timeValue;
    }

    /** Moves every price one step, fills the orders the new prices reach, and sends the subscribed quotes. */
    synchronized void tick() {
        for (Px px : prices.values()) {
            if (px.underlying == 0) {
                px.quote(px.last * (1 + px.volatility * random.nextGaussian()));
            }
        }
        for (Px px : prices.values()) {
            if (px.underlying != 0) {
                px.quote(optionPrice(px, prices.get(px.underlying).last));
            }
            px.volume = 100 * (1 + random.nextInt(20));
            px.bidSize = 100 * (1 + random.nextInt(10));
            px.askSize = 100 * (1 + random.nextInt(10));
            px.totalVolume += px.volume;
        }
        trading.fillOpen();
        checkAlerts();
        for (String key : streamer.subscribedKeys("Quote")) {
            Long id = parseId(key);
            if (id != null && prices.containsKey(id)) {
                streamer.publish("Quote", key, quoteFrame(id));
            }
        }
        market.tick();
        for (String key : streamer.subscribedKeys("MarketScannerSessions")) {
            for (JsonElement e : strategies) {
                publish("MarketScannerSessions", key, strategyFrame(e.getAsJsonObject(), true));
            }
        }
        for (String key : streamer.subscribedKeys("StrategyProfitLoss")) {
            JsonObject strategy = strategy(key);
            if (strategy != null) {
                publish("StrategyProfitLoss", key, profitLossFrame(strategy));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------- strategies

    private JsonObject strategy(String id) {
        for (JsonElement e : strategies) {
            if (e.getAsJsonObject().getAsJsonObject("Session").get("Id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A strategy's profit or loss: the move of the last price since each of its signals. */
    private double profitLoss(JsonObject strategy) {
        double sum = 0;
        for (JsonElement e : signals) {
            JsonObject signal = e.getAsJsonObject();
            if (signal.get("SessionId").equals(strategy.getAsJsonObject("Session").get("Id"))) {
                sum += prices.get(signal.get("SecurityId").getAsLong()).last - signal.get("Price").getAsDouble();
            }
        }
        return round(sum);
    }

    /** The session with its profit or loss: as GetStrategies lists it, or flat as a MarketScannerSessions frame. */
    private JsonObject strategyFrame(JsonObject strategy, boolean streamed) {
        JsonObject session = strategy.getAsJsonObject("Session").deepCopy();
        session.addProperty("ProfitLoss", profitLoss(strategy));
        if (streamed) {
            return session;
        }
        JsonObject listed = new JsonObject();
        listed.add("Session", session);
        return listed;
    }

    private JsonObject profitLossFrame(JsonObject strategy) {
        JsonObject frame = new JsonObject();
        frame.add("Id", strategy.getAsJsonObject("Session").get("Id"));
        frame.addProperty("ProfitLoss", profitLoss(strategy));
        return frame;
    }

    /** The scanner finds a signal: the strategy's new signal at the security's last price, streamed as a ScannerAlert. */
    public synchronized JsonObject scan(long sessionId, long securityId) {
        JsonObject signal = new JsonObject();
        signal.addProperty("Id", newId());
        signal.addProperty("SessionId", sessionId);
        signal.addProperty("SecurityId", securityId);
        signal.addProperty("Price", prices.get(securityId).last);
        signal.addProperty("Date", now());
        signal.addProperty("Status", "Active");
        signals.add(signal);
        JsonObject frame = signal.deepCopy();
        frame.addProperty("ScannerSessionId", String.valueOf(sessionId));
        frame.add("Security", security(securityId));
        publish("ScannerAlert", String.valueOf(sessionId), frame);
        return signal;
    }

    static boolean isBuy(JsonObject order) {
        String side = order.get("Side").getAsString();
        return "Buy".equals(side) || "BuyToCover".equals(side);
    }

    /** Fills the rest of an order at the price: the position and the cash follow, and each change is streamed. */
    void fill(JsonObject o, double price) {
        double done = num(o, "ExecutedQuantity", 0);
        double qty = o.get("Quantity").getAsDouble() - done;
        double signed = isBuy(o) ? qty : -qty;
        long securityId = o.get("SecurityId").getAsLong();
        JsonObject account = accounts.get(o.get("AccountId").getAsInt());
        Px px = prices.get(securityId);
        account.addProperty("Cash",
                round(account.get("Cash").getAsDouble() - signed * price * px.multiplier - trading.commission(px, qty)));
        JsonObject position = null;
        for (JsonObject p : positions.values()) {
            if (p.get("AccountId").equals(o.get("AccountId")) && p.get("SecurityId").getAsLong() == securityId) {
                position = p;
            }
        }
        if (position == null) {
            position = new JsonObject();
            position.addProperty("Id", nextId++);
            position.add("AccountId", o.get("AccountId"));
            position.addProperty("SecurityId", securityId);
            position.addProperty("Quantity", 0.0);
            position.addProperty("AveragePrice", price);
            position.addProperty("OpenDate", now());
            positions.put(position.get("Id").getAsLong(), position);
        }
        double held = position.get("Quantity").getAsDouble();
        double after = held + signed;
        if (held == 0 || Math.signum(after) != Math.signum(held)) {
            position.addProperty("AveragePrice", price);
        } else if (Math.abs(after) > Math.abs(held)) {
            position.addProperty("AveragePrice",
                    round((held * position.get("AveragePrice").getAsDouble() + signed * price) / after));
        }
        position.addProperty("Quantity", after);
        if (after == 0) {
            positions.remove(position.get("Id").getAsLong());
        }
        o.addProperty("ExecutedQuantity", o.get("Quantity").getAsDouble());
        o.addProperty("AveragePrice", round((done * num(o, "AveragePrice", 0) + qty * price) / (done + qty)));
        o.addProperty("Status", "Filled");
        publishTrade(o, position);
    }

    /** The current value of an entity under a key, sent to a new subscriber. */
    synchronized List<JsonObject> snapshot(String entity, String key, long userId) {
        List<JsonObject> frames = new ArrayList<>();
        if ("MarketScannerSessions".equals(entity) || "StrategyProfitLoss".equals(entity)) {
            for (JsonElement e : strategies) {
                JsonObject strategy = e.getAsJsonObject();
                boolean all = "MarketScannerSessions".equals(entity);
                if (all || strategy.getAsJsonObject("Session").get("Id").getAsString().equals(key)) {
                    JsonObject frame = all ? strategyFrame(strategy, true) : profitLossFrame(strategy);
                    frame.addProperty("EntityType", entity);
                    frames.add(frame);
                }
            }
            return frames;
        }
        Long id = parseId(key);
        List<JsonObject> data = id != null && prices.containsKey(id) ? market.snapshot(entity, id) : null;
        if ("Quote".equals(entity) && id != null && prices.containsKey(id)) {
            frames.add(quoteFrame(id));
        } else if (data != null) {
            frames.addAll(data);
        } else if ("AccountBalance".equals(entity) && id != null && accounts.containsKey(id.intValue())
                && accounts.get(id.intValue()).get("UserId").getAsLong() == userId) {
            JsonObject frame = balanceFrame(accounts.get(id.intValue()));
            frame.addProperty("EntityType", entity);
            frames.add(frame);
        } else if ("ExchangeStatus".equals(entity)) {
            JsonObject status = new JsonObject();
            status.addProperty("EntityType", "ExchangeStatus");
            status.addProperty("Exchange", "");
            status.addProperty("Status", exchangeStatus);
            frames.add(status);
        }
        return frames;
    }

    JsonObject quoteFrame(long id) {
        Px px = prices.get(id);
        JsonObject q = new JsonObject();
        q.addProperty("ET", "Quote");
        q.addProperty("Key", id);
        q.add("Signature", securities.get(id).get("Signature"));
        q.addProperty("Bid", px.bid);
        q.addProperty("Ask", px.ask);
        q.addProperty("Last", px.last);
        q.addProperty("BidSize", px.bidSize);
        q.addProperty("AskSize", px.askSize);
        q.addProperty("Open", px.open);
        q.addProperty("High", px.high);
        q.addProperty("Low", px.low);
        q.addProperty("Close", px.close);
        q.addProperty("Change", round(px.last - px.close));
        q.addProperty("ChangePc", round((px.last - px.close) / px.close * 100));
        q.addProperty("Volume", px.volume);
        q.addProperty("TotalDailyVolume", px.totalVolume);
        q.addProperty("Week52High", px.week52High);
        q.addProperty("Week52Low", px.week52Low);
        JsonElement exchange = securities.get(id).get("Exchange");
        q.add("Exchange", exchange);
        q.add("BidMarket", exchange);
        q.add("AskMarket", exchange);
        q.add("LastMarket", exchange);
        for (Map.Entry<String, JsonElement> e : px.fixed.entrySet()) {
            q.add(e.getKey(), e.getValue());
        }
        q.addProperty("Date", now());
        return q;
    }

    /** Sends a data frame (the entity's fields plus its EntityType) to the subscribers of the key. */
    void publish(String entity, String key, JsonObject data) {
        JsonObject frame = data.deepCopy();
        frame.addProperty("EntityType", entity);
        streamer.publish(entity, key, frame);
    }

    /** Streams an order change, its position and its account's balance (the app renames Legs and Items). */
    void publishTrade(JsonObject order, JsonObject position) {
        String account = order.get("AccountId").getAsString();
        JsonObject o = order(order);
        JsonArray legs = o.remove("Legs").getAsJsonArray();
        for (JsonElement leg : legs) {
            leg.getAsJsonObject().remove("Legs");
        }
        o.addProperty("Legs", legs.toString());
        publish("Order", account, o);
        if (position != null) {
            publish("Position", account, position(position));
        }
        publish("AccountBalance", account, balanceFrame(accounts.get(order.get("AccountId").getAsInt())));
    }

    private JsonObject balanceFrame(JsonObject account) {
        JsonObject frame = new JsonObject();
        frame.add("AccountId", account.get("Id"));
        frame.addProperty("Items", balanceFields(account).toString());
        return frame;
    }

    static Long parseId(String key) {
        try {
            return Long.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double num(JsonObject o, String name, double otherwise) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? otherwise : e.getAsDouble();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
