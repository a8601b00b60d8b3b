// Stand-in for the trading server that can't be had: the market data made from the same moving prices as the quotes
// (chart history and live candles, depth, trades) and the option chains of the seeded securities.
package com.daltatro.etnamobile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static com.daltatro.etnamobile.server.State.num;
import static com.daltatro.etnamobile.server.State.round;

final class Market {

    private final State s;
    private final long seed;
    /** Depth sizes, apart from the quote walk so that subscriptions don't change the prices. */
    private final Random noise;
    /** The candle being built per "securityId:period": time, open, high, low, close, volume. */
    private final Map<String, double[]> live = new HashMap<>();
    /** The depth levels last sent per security: "Bid:152.1" -> size. */
    private final Map<Long, Map<String, Double>> books = new HashMap<>();

    Market(State s, long seed) {
        this.s = s;
        this.seed = seed;
        noise = new Random(seed + 1);
    }

    /** ChartData: candles of Period minutes over the last Interval days (or Start..End), the live one last. History
     * walks back from the live candle by a random walk seeded per candle, so a candle looks the same every time. */
    JsonArray chart(JsonObject body) {
        long id = body.get("SecurityId").getAsLong();
        State.Px px = s.prices.get(id);
        if (px == null) {
            throw new State.Fault(State.INTERNAL_ERROR, "No security " + id);
        }
        int period = body.get("Period").getAsInt();
        long ms = period * 60000L;
        long now = System.currentTimeMillis();
        long start = body.has("Start") ? body.get("Start").getAsLong() : now - (long) num(body, "Interval", 1) * 86400000L;
        long end = body.has("End") ? body.get("End").getAsLong() : now;
        long under = px.underlying != 0 ? px.underlying : id;
        double sd = s.prices.get(under).volatility * 2 * Math.pow(period, 0.25);
        double[] current = candle(id, period);
        double[] underCurrent = candle(under, period);
        double close = underCurrent[1];
        List<double[]> list = new ArrayList<>();
        for (long t = (long) current[0] - ms, n = 0; t >= start && n < 5000; t -= ms, n++) {
            Random r = new Random(seed ^ (under * 1000003L + period) * 31 ^ t);
            double open = close / Math.exp(sd * r.nextGaussian());
            double high = Math.max(open, close) * (1 + sd * Math.abs(r.nextGaussian()) / 2);
            double low = Math.min(open, close) * (1 - sd * Math.abs(r.nextGaussian()) / 2);
            double[] c = {t, open, high, low, close, 100 * (1 + r.nextInt(40)) * Math.sqrt(period)};
            if (under != id) {
                double a = State.optionPrice(px, high);
                double b = State.optionPrice(px, low);
                c = new double[]{t, State.optionPrice(px, open), Math.max(a, b), Math.min(a, b), State.optionPrice(px, close), c[5] / 10};
            }
            if (t <= end) {
                list.add(0, c);
            }
            close = open;
        }
        if (current[0] >= start && current[0] <= end) {
            list.add(current);
        }
        JsonArray result = new JsonArray();
        for (double[] c : list) {
            result.add(candleJson(State.str(body, "SecurityKey"), c, c != current));
        }
        return result;
    }

    /** The live candle of a security for a period, started now if there is none. */
    private double[] candle(long id, int period) {
        long ms = period * 60000L;
        State.Px px = s.prices.get(id);
        return live.computeIfAbsent(id + ":" + period, k -> new double[]{
                System.currentTimeMillis() / ms * ms, px.last, px.last, px.last, px.last, px.volume});
    }

    private static JsonObject candleJson(String key, double[] c, boolean completed) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", key);
        o.addProperty("Time", (long) c[0]);
        o.addProperty("Open", round(c[1]));
        o.addProperty("High", round(c[2]));
        o.addProperty("Low", round(c[3]));
        o.addProperty("Close", round(c[4]));
        o.addProperty("Volume", Math.round(c[5]));
        o.addProperty("IsCompleted", completed);
        return o;
    }

    /** The security and period of a candle key: Name|Exchange|Currency:period, as the chart subscribes. */
    private long[] candleKey(String key) {
        for (JsonObject sec : s.securities.values()) {
            String prefix = State.str(sec, "Name") + "|" + State.str(sec, "Exchange") + "|";
            if (key.startsWith(prefix) && key.matches(".*:\\d+")) {
                return new long[]{sec.get("Id").getAsLong(), Long.parseLong(key.substring(key.lastIndexOf(':') + 1))};
            }
        }
        return null;
    }

    /** The depth levels around the price now: bids below the bid and asks above the ask on a price grid. */
    private Map<String, Double> levels(long id) {
        State.Px px = s.prices.get(id);
        double step = Math.max(0.01, round(px.last * 0.0005));
        double bid = Math.floor(px.bid / step) * step;
        double ask = Math.ceil(px.ask / step) * step;
        Map<String, Double> book = new LinkedHashMap<>();
        for (int i = 0; i < 5; i++) {
            if (bid - i * step > 0) {
                book.put("Bid:" + round(bid - i * step), 100.0 * (1 + noise.nextInt(20)));
            }
            book.put("Ask:" + round(ask + i * step), 100.0 * (1 + noise.nextInt(20)));
        }
        return book;
    }

    private JsonObject depthFrame(long id, String command, String level, double size) {
        JsonObject f = new JsonObject();
        f.addProperty("EntityType", "MarketDepth");
        f.addProperty("Command", command);
        if (level != null) {
            int colon = level.indexOf(':');
            f.addProperty("Side", level.substring(0, colon));
            f.addProperty("Price", Double.parseDouble(level.substring(colon + 1)));
            f.addProperty("Size", size);
            f.add("MarketMaker", s.securities.get(id).get("Exchange"));
        }
        return f;
    }

    /** A trade: the quote as it is now, under the Trade entity. */
    private JsonObject tradeFrame(long id) {
        JsonObject f = s.quoteFrame(id);
        f.remove("ET");
        f.addProperty("EntityType", "Trade");
        return f;
    }

    /** What a new depth subscriber gets at once: the whole book (null for other entities). */
    List<JsonObject> snapshot(String entity, long id) {
        List<JsonObject> frames = new ArrayList<>();
        if ("MarketDepth".equals(entity)) {
            frames.add(depthFrame(id, "BeginRecovery", null, 0));
            for (Map.Entry<String, Double> e : books.computeIfAbsent(id, this::levels).entrySet()) {
                frames.add(depthFrame(id, "Add", e.getKey(), e.getValue()));
            }
            return frames;
        }
        return null;
    }

    /** After the prices moved: the live candles follow, and subscribers get candles, depth changes and a trade. */
    void tick() {
        long now = System.currentTimeMillis();
        Map<String, double[]> done = new HashMap<>();
        for (Map.Entry<String, double[]> e : live.entrySet()) {
            String[] k = e.getKey().split(":");
            State.Px px = s.prices.get(Long.parseLong(k[0]));
            double[] c = e.getValue();
            long ms = Long.parseLong(k[1]) * 60000L;
            long t = now / ms * ms;
            if (t != (long) c[0]) {
                done.put(e.getKey(), c.clone());
                c[0] = t;
                c[1] = c[2] = c[3] = px.last;
                c[5] = 0;
            }
            c[2] = Math.max(c[2], px.last);
            c[3] = Math.min(c[3], px.last);
            c[4] = px.last;
            c[5] += px.volume;
        }
        for (String key : s.streamer.subscribedKeys("Candle")) {
            long[] k = candleKey(key);
            if (k == null) {
                continue;
            }
            double[] before = done.get(k[0] + ":" + k[1]);
            if (before != null) {
                s.publish("Candle", key, candleJson(key, before, true));
            }
            s.publish("Candle", key, candleJson(key, candle(k[0], (int) k[1]), false));
        }
        Map<Long, Map<String, Double>> kept = new HashMap<>();
        for (String key : s.streamer.subscribedKeys("MarketDepth")) {
            Long id = State.parseId(key);
            if (id == null || !s.prices.containsKey(id)) {
                continue;
            }
            Map<String, Double> old = books.getOrDefault(id, new HashMap<>());
            Map<String, Double> book = levels(id);
            kept.put(id, book);
            for (String level : old.keySet()) {
                if (!book.containsKey(level)) {
                    s.streamer.publish("MarketDepth", key, depthFrame(id, "Replace", level, 0));
                }
            }
            for (Map.Entry<String, Double> e : book.entrySet()) {
                s.streamer.publish("MarketDepth", key, depthFrame(id, "Replace", e.getKey(), e.getValue()));
            }
        }
        books.clear();
        books.putAll(kept);
        for (String key : s.streamer.subscribedKeys("Trade")) {
            Long id = State.parseId(key);
            if (id != null && s.prices.containsKey(id)) {
                s.streamer.publish("Trade", key, tradeFrame(id));
            }
        }
    }

    /** The expiry of an option from its symbol (underlying, YYMMDD, C/P, strike x 1000 in 8 digits). */
    private static LocalDate expiry(JsonObject option) {
        String symbol = option.get("Symbol").getAsString();
        return LocalDate.parse("20" + symbol.substring(symbol.length() - 15, symbol.length() - 9), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static long millis(LocalDate date) {
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private List<JsonObject> optionsOf(long underlying) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sec : s.securities.values()) {
            if (sec.has("ParentId") && sec.get("ParentId").getAsLong() == underlying) {
                list.add(sec);
            }
        }
        return list;
    }

    /** GetExpirations: the expiration dates of the underlying's options; the third Friday of a month is Monthly (0),
     * any other date Weekly (1). */
    JsonArray expirations(long underlying) {
        TreeMap<LocalDate, Integer> dates = new TreeMap<>();
        for (JsonObject option : optionsOf(underlying)) {
            LocalDate d = expiry(option);
            dates.put(d, d.getDayOfWeek() == DayOfWeek.FRIDAY && (d.getDayOfMonth() + 6) / 7 == 3 ? 0 : 1);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<LocalDate, Integer> e : dates.entrySet()) {
            JsonObject expiration = new JsonObject();
            expiration.addProperty("Date", millis(e.getKey()));
            expiration.addProperty("Type", e.getValue());
            list.add(expiration);
        }
        return list;
    }

    /** GetOptions: call and put per strike for one expiration, Range strikes each side of the underlying's price. */
    JsonArray options(JsonObject body) {
        long underlying = body.get("SecurityId").getAsLong();
        long date = body.getAsJsonObject("Expiration").get("Date").getAsLong();
        TreeMap<Double, JsonObject> strikes = new TreeMap<>();
        for (JsonObject sec : optionsOf(underlying)) {
            if (millis(expiry(sec)) != date) {
                continue;
            }
            double strike = sec.get("StrikePrice").getAsDouble();
            JsonObject option = strikes.computeIfAbsent(strike, k -> new JsonObject());
            option.addProperty("StrikePrice", strike);
            JsonObject side = new JsonObject();
            side.add("Security", s.security(sec.get("Id").getAsLong()));
            option.add(s.prices.get(sec.get("Id").getAsLong()).call ? "Call" : "Put", side);
        }
        List<JsonObject> list = new ArrayList<>(strikes.values());
        int range = (int) num(body, "Range", 0);
        int at = 0;
        double last = s.prices.get(underlying).last;
        for (int i = 0; i < list.size(); i++) {
            if (Math.abs(list.get(i).get("StrikePrice").getAsDouble() - last)
                    < Math.abs(list.get(at).get("StrikePrice").getAsDouble() - last)) {
                at = i;
            }
        }
        JsonArray result = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            if (range <= 0 || Math.abs(i - at) <= range) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /** GetExchanges by symbol: the security's own exchange (if it has one) first, then the others, and whether
     * orders there take a comment (a string). */
    JsonArray exchangesFor(JsonElement securityId, JsonArray exchanges, JsonArray withComment) {
        JsonArray names = new JsonArray();
        JsonArray list = new JsonArray();
        JsonObject security = securityId == null ? null : s.securities.get(securityId.getAsLong());
        if (security != null && security.has("Exchange")) {
            names.add(security.get("Exchange"));
        }
        for (JsonElement name : exchanges) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        for (JsonElement name : names) {
            JsonObject exchange = new JsonObject();
            exchange.add("Name", name);
            exchange.addProperty("ShowComment", String.valueOf(withComment.contains(name)));
            list.add(exchange);
        }
        return list;
    }
}
