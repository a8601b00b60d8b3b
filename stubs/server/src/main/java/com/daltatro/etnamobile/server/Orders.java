// Stand-in for the trading server that can't be had: verifying, placing, replacing, cancelling and filling orders
// against the accounts, positions and moving prices that State holds.
package com.daltatro.etnamobile.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import static com.daltatro.etnamobile.server.State.num;
import static com.daltatro.etnamobile.server.State.round;
import static com.daltatro.etnamobile.server.State.str;

final class Orders {

    private final State s;
    private final JsonObject fees;

    Orders(State s, JsonObject fees) {
        this.s = s;
        this.fees = fees;
    }

    /** VerifyOrder: the order priced against the account (VerifyOrderInfo). */
    JsonObject verify(JsonObject user, JsonObject body) {
        JsonObject info = new JsonObject();
        check(user, body, "MODIFY".equals(str(body, "ExecutionTarget")), info);
        return info;
    }

    /** PlaceTrade / ReplaceTrade: stores the order (a replaced one becomes Replaced) and fills it if it can. */
    JsonElement place(JsonObject user, JsonObject body, boolean replace) {
        JsonObject info = new JsonObject();
        JsonObject o = check(user, body, replace, info);
        if (!info.get("Result").getAsBoolean()) {
            throw new State.Fault(State.INTERNAL_ERROR, info.get("Message").getAsString());
        }
        if (replace) {
            JsonObject old = s.orders.get(body.getAsJsonObject("Order").get("Id").getAsLong());
            for (JsonObject part : parts(old)) {
                part.addProperty("Status", "Replaced");
            }
            old.addProperty("Status", "Replaced");
            s.publishTrade(old, null);
        }
        long id = s.newId();
        o.addProperty("Id", id);
        for (JsonObject leg : o.has("Legs") ? parts(o) : new ArrayList<JsonObject>()) {
            leg.addProperty("Id", s.newId());
            leg.addProperty("ParentId", id);
        }
        s.orders.put(id, o);
        s.publishTrade(o, null);
        Double price = fillPrice(o);
        if (price != null) {
            fill(o, price);
        }
        return new JsonPrimitive(id);
    }

    /** CancelOrder: an open order of the user's becomes Canceled. */
    JsonElement cancel(JsonObject user, JsonObject body) {
        JsonElement id = body.get("OrderId");
        JsonObject o = id == null ? null : s.orders.get(id.getAsLong());
        if (o == null || !isOpen(o, s.account(user, body))) {
            throw new State.Fault(State.INTERNAL_ERROR, "Order " + id + " is not open");
        }
        for (JsonObject part : parts(o)) {
            part.addProperty("Status", "Canceled");
        }
        o.addProperty("Status", "Canceled");
        s.publishTrade(o, null);
        return id;
    }

    /** Fills every open order the current prices reach. */
    void fillOpen() {
        for (JsonObject o : new ArrayList<>(s.orders.values())) {
            Double price = fillPrice(o);
            if (price != null) {
                fill(o, price);
            }
        }
    }

    /** The order a TradeData asks for, checked and priced into info (Result, Message, Price, EstimatedCost, ...). */
    private JsonObject check(JsonObject user, JsonObject body, boolean replace, JsonObject info) {
        JsonObject account = s.account(user, body);
        JsonObject t = body.getAsJsonObject("Order");
        JsonObject o = build(account, t, num(body, "Spreads", 1));
        String type = o.get("Type").getAsString();
        String problem = null;
        boolean multi = o.has("Legs");
        double cost = 0;
        double commission = 0;
        for (JsonObject leg : parts(o)) {
            JsonObject sec = leg.has("SecurityId") ? s.securities.get(leg.get("SecurityId").getAsLong()) : null;
            if (sec == null) {
                problem = "Choose a security";
                break;
            }
            String side = str(leg, "Side");
            String symbol = str(sec, "Symbol");
            double qty = num(leg, "Quantity", 0);
            double held = 0;
            for (JsonObject p : s.positions.values()) {
                if (p.get("AccountId").equals(account.get("Id")) && p.get("SecurityId").equals(sec.get("Id"))) {
                    held = num(p, "Quantity", 0);
                }
            }
            State.Px px = s.prices.get(sec.get("Id").getAsLong());
            // Options may be sold to open; stock is sold from a long position, or sold short where that is allowed.
            boolean stock = px.multiplier == 1;
            if (!allowed(sec, "AllowTrade")) {
                problem = symbol + " cannot be traded";
            } else if (side == null) {
                problem = "Choose a side";
            } else if (qty <= 0) {
                problem = "Enter a quantity for " + symbol;
            } else if (stock && "SellShort".equals(side) && !allowed(sec, "AllowShort")) {
                problem = symbol + " cannot be sold short";
            } else if (stock && "Sell".equals(side) && qty > held) {
                problem = "Not enough " + symbol + " to sell (" + held + " held)";
            } else if (stock && "BuyToCover".equals(side) && qty > -held) {
                problem = "No short position of " + symbol + " to cover";
            }
            if (problem != null) {
                break;
            }
            cost += (State.isBuy(leg) ? px.ask : -px.bid) * qty * px.multiplier;
            commission += commission(px, qty);
        }
        double units = num(o, "Quantity", 0);
        double mult = problem == null && !multi ? s.prices.get(o.get("SecurityId").getAsLong()).multiplier : 1;
        double price = problem != null ? 0 : multi ? cost / units / 100 : Math.abs(cost) / units / mult;
        boolean limit = type.contains("Limit") && !type.startsWith("Trailing");
        if (problem != null) {
            cost = commission = 0;
        } else if (multi && !"Market".equals(type) && !"Limit".equals(type)) {
            problem = "A multi-leg order is a market or a limit order";
        } else if (limit && (!o.has("Price") || !multi && num(o, "Price", 0) <= 0)) {
            problem = "Enter a limit price";
        } else if (type.startsWith("Stop") && num(o, "StopPrice", 0) <= 0
                || type.startsWith("Trailing") && num(o, "TrailingStopAmount", 0) <= 0) {
            problem = "Enter a stop price";
        } else if (replace && !(t.has("Id") && s.orders.containsKey(t.get("Id").getAsLong())
                && isOpen(s.orders.get(t.get("Id").getAsLong()), account))) {
            problem = "Order " + t.get("Id") + " is not open";
        } else if (limit || "Stop".equals(type)) {
            price = num(o, limit ? "Price" : "StopPrice", 0);
            cost = multi ? price * units * 100 : Math.signum(cost) * price * units * mult;
        }
        double power = s.buyingPower(account);
        double after = power - cost - commission;
        if (problem == null && cost > 0 && after < 0) {
            problem = "Not enough buying power";
        }
        info.addProperty("Result", problem == null);
        info.addProperty("Message", problem == null ? "" : problem);
        info.addProperty("Price", round(price));
        info.addProperty("EstimatedCost", round(cost));
        info.addProperty("Commission", round(commission));
        info.addProperty("BuyingPowerAfter", round(after));
        return o;
    }

    private static boolean allowed(JsonObject security, String flag) {
        return security.has(flag) && security.get(flag).getAsBoolean();
    }

    /** Per contract for options; per share, with a minimum, for the rest. */
    double commission(State.Px px, double qty) {
        return px.multiplier > 1 ? num(fees, "PerContract", 0) * qty : Math.max(num(fees, "Minimum", 0), num(fees, "PerShare", 0) * qty);
    }

    private boolean isOpen(JsonObject o, JsonObject account) {
        return o.get("AccountId").equals(account.get("Id")) && State.ACTIVE.contains(o.get("Status").getAsString());
    }

    /** The stored form of an order: one leg makes a single order; several make a multi-leg order whose legs are
     * orders of their own, each leg's quantity times the spreads, the order's quantity the spread units. */
    private JsonObject build(JsonObject account, JsonObject t, double spreads) {
        JsonObject o = new JsonObject();
        o.add("AccountId", account.get("Id"));
        o.addProperty("Type", t.has("Type") ? t.get("Type").getAsString() : "Market");
        o.addProperty("Status", "New");
        o.addProperty("TimeInForce", t.has("TimeInForce") ? t.get("TimeInForce").getAsString() : "Day");
        o.addProperty("ExecutedQuantity", 0.0);
        o.addProperty("CreateDate", State.now());
        for (String k : new String[]{"Price", "StopPrice", "TrailingStopAmountType", "TrailingStopAmount", "TrailingLimitAmountType",
                "TrailingLimitAmount", "ExtendedHours", "Exchange", "AllOrNone", "Comment", "BuyBack"}) {
            if (t.has(k)) {
                o.add(k, t.get(k));
            }
        }
        JsonArray legs = t.has("Legs") ? t.getAsJsonArray("Legs") : new JsonArray();
        JsonArray stored = new JsonArray();
        long g = 0;
        boolean stock = false;
        boolean option = false;
        for (JsonElement e : legs) {
            JsonObject leg = e.getAsJsonObject();
            JsonObject l = new JsonObject();
            for (String k : new String[]{"AccountId", "Type", "Status", "TimeInForce", "ExecutedQuantity", "CreateDate"}) {
                l.add(k, o.get(k));
            }
            for (String k : new String[]{"SecurityId", "Side"}) {
                if (leg.has(k)) {
                    l.add(k, leg.get(k));
                }
            }
            long qty = (long) num(leg, "Quantity", 0);
            l.addProperty("Quantity", legs.size() > 1 ? qty * spreads : qty);
            g = BigInteger.valueOf(g).gcd(BigInteger.valueOf(qty)).longValue();
            State.Px px = leg.has("SecurityId") ? s.prices.get(leg.get("SecurityId").getAsLong()) : null;
            if (px != null && px.multiplier > 1) {
                option = true;
            } else {
                stock = true;
            }
            stored.add(l);
        }
        if (stored.size() == 0) {
            throw new State.Fault(State.INTERNAL_ERROR, "No legs");
        }
        for (String k : new String[]{"SecurityId", "Side", "Quantity"}) {
            if (stored.get(0).getAsJsonObject().has(k)) {
                o.add(k, stored.get(0).getAsJsonObject().get(k));
            }
        }
        if (stored.size() > 1) {
            o.addProperty("Quantity", spreads * (stock && option || g == 0 ? 1 : g));
            o.add("Legs", stored);
        }
        return o;
    }

    /** The legs of a multi-leg order, or the order itself. */
    static List<JsonObject> parts(JsonObject o) {
        List<JsonObject> legs = new ArrayList<>();
        for (JsonElement e : o.has("Legs") ? o.getAsJsonArray("Legs") : new JsonArray()) {
            legs.add(e.getAsJsonObject());
        }
        if (legs.isEmpty()) {
            legs.add(o);
        }
        return legs;
    }

    /** The price an open order fills at now, or null while it waits: a market order at the ask (buy) or bid (sell);
     * a limit order once the market reaches its price; stop and trailing orders once the last price crosses the
     * stop (then as market or limit). A multi-leg order goes by its net price per unit (credit negative). */
    Double fillPrice(JsonObject o) {
        if (!State.ACTIVE.contains(o.get("Status").getAsString())) {
            return null;
        }
        String type = o.get("Type").getAsString();
        if (o.has("Legs") && o.getAsJsonArray("Legs").size() > 0) {
            double net = 0;
            for (JsonObject leg : parts(o)) {
                State.Px px = s.prices.get(leg.get("SecurityId").getAsLong());
                net += (State.isBuy(leg) ? px.ask : -px.bid) * num(leg, "Quantity", 0) * px.multiplier / num(o, "Quantity", 1) / 100;
            }
            return "Market".equals(type) || "Limit".equals(type) && net <= num(o, "Price", 0) ? round(net) : null;
        }
        State.Px px = s.prices.get(o.get("SecurityId").getAsLong());
        boolean buy = State.isBuy(o);
        double market = buy ? px.ask : px.bid;
        Double stop = null;
        Double limit = type.contains("Limit") ? num(o, "Price", 0) : null;
        if (type.startsWith("Trailing")) {
            double peak = buy ? Math.min(num(o, "TrailingPeak", px.last), px.last) : Math.max(num(o, "TrailingPeak", px.last), px.last);
            o.addProperty("TrailingPeak", peak);
            stop = peak + (buy ? 1 : -1) * amount(o, "TrailingStop", peak);
            if (limit != null) {
                limit = stop + (buy ? 1 : -1) * amount(o, "TrailingLimit", stop);
            }
        } else if (type.startsWith("Stop")) {
            stop = num(o, "StopPrice", 0);
        }
        if (stop != null && !o.has("Triggered")) {
            if (buy ? px.last < stop : px.last > stop) {
                return null;
            }
            o.addProperty("Triggered", true);
        }
        return limit == null || (buy ? market <= limit : market >= limit) ? market : null;
    }

    /** A trailing amount in price: percent amounts come as fractions of the base. */
    private static double amount(JsonObject o, String prefix, double base) {
        double amount = num(o, prefix + "Amount", 0);
        return "PERCENTAGE_ORDER_TRAILING".equals(str(o, prefix + "AmountType")) ? amount * base : amount;
    }

    /** Fills the order at the price; a multi-leg order fills each leg at its own market price. */
    void fill(JsonObject o, double price) {
        if (!o.has("Legs")) {
            s.fill(o, price);
            return;
        }
        for (JsonObject leg : parts(o)) {
            State.Px px = s.prices.get(leg.get("SecurityId").getAsLong());
            s.fill(leg, State.isBuy(leg) ? px.ask : px.bid);
        }
        o.add("ExecutedQuantity", o.get("Quantity"));
        o.addProperty("AveragePrice", price);
        o.addProperty("Status", "Filled");
        s.publishTrade(o, null);
    }
}
