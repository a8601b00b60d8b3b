/*
 * Holds the user's trading defaults, per-type quantity limits, permissions and display choices as
 * one serializable value, starting from the field defaults set here. copy moves every field from
 * another instance, and the copy constructor uses it; checkDifference compares two instances by
 * turning copies of both into JSON through JsonUtils. The Max* limits, the permissions and BuyBack
 * have no setters in this class, so copy is the only method here that changes them.
 */
package com.daltatro.etnamobile.android.entities.settings;

import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.utils.JsonUtils;

import java.io.Serializable;

/**
 * The user's trading preferences and limits, stored on the server as JSON (GET_USER_SETTINGS) and in
 * the preferences. A key the JSON lacks keeps its default.
 */
public class UserSettings implements Serializable {

    /**
     * Default order quantities, boxed so a value may be null, unlike the int limits below.
     */
    private Integer Stocks = 100;
    private Integer Options = 1;
    private Integer Spreads = 1;
    /**
     * Per-type quantity limits with defaults of 1000000 stocks, 10000 options and 1000 spreads.
     */
    private int MaxStocksQuantity = 1000000;
    private int MaxOptionsQuantity = 10000;
    private int MaxSpreadsQuantity = 1000;
    /**
     * null until set; TimeInForceSetting shows a null DurationType as no selection.
     */
    private OrderType OrderType;
    private TimeInForce DurationType;
    private String ExchangeType;
    private boolean AON;
    /**
     * The default must be one of ThemeSetting's values, or the theme row selects nothing.
     */
    private String Theme = "Dark";
    private String QuoteFlashMode = "Cell";
    private boolean SkipVerifyOrder;
    private boolean SkipVerifyCancelOrder;
    private boolean SkipVerifyClosingPosition;
    /**
     * Both permissions default to on; hasBuyOrSellPermissions is false only when both are off.
     */
    private boolean BuyPermission = true;
    private boolean SellPermission = true;
    /** How the trade screen offers the buy-back side: Show, Lock or Hide. */
    private String BuyBack = "Show";
    /** Strikes shown around the money in the option chain, and with "more". */
    private int StrikeRangeNearMoney = 4;
    private int StrikeRangeMore = 8;

    /**
     * Leaves every field at the default given in its declaration.
     */
    public UserSettings() {
    }

    public UserSettings(UserSettings settings) {
        copy(settings);
    }

    /**
     * Assigns each field in turn; a field added to the class must be added here too, or copies
     * drop it and checkDifference never sees a change in it.
     */
    protected void copy(UserSettings settings) {
        Stocks = settings.Stocks;
        Options = settings.Options;
        Spreads = settings.Spreads;
        MaxStocksQuantity = settings.MaxStocksQuantity;
        MaxOptionsQuantity = settings.MaxOptionsQuantity;
        MaxSpreadsQuantity = settings.MaxSpreadsQuantity;
        OrderType = settings.OrderType;
        DurationType = settings.DurationType;
        ExchangeType = settings.ExchangeType;
        AON = settings.AON;
        Theme = settings.Theme;
        QuoteFlashMode = settings.QuoteFlashMode;
        SkipVerifyOrder = settings.SkipVerifyOrder;
        SkipVerifyCancelOrder = settings.SkipVerifyCancelOrder;
        SkipVerifyClosingPosition = settings.SkipVerifyClosingPosition;
        BuyPermission = settings.BuyPermission;
        SellPermission = settings.SellPermission;
        BuyBack = settings.BuyBack;
        StrikeRangeNearMoney = settings.StrikeRangeNearMoney;
        StrikeRangeMore = settings.StrikeRangeMore;
    }

    /** True when the two differ in any stored setting. */
    public boolean checkDifference(UserSettings other) {
        // A null other counts as different. Both sides pass through the copy constructor first, so
        // only the fields copy knows, and no extra state of a subclass, reach the JSON. For
        // example, two objects that differ only in Theme give different strings, so the result is
        // true.
        return other == null
                || !JsonUtils.writeValue(new UserSettings(this)).equals(JsonUtils.writeValue(new UserSettings(other)));
    }

    public Integer getStocks() {
        return Stocks;
    }

    public void setStocks(Integer stocks) {
        Stocks = stocks;
    }

    public Integer getOptions() {
        return Options;
    }

    public void setOptions(Integer options) {
        Options = options;
    }

    public Integer getSpreads() {
        return Spreads;
    }

    public void setSpreads(Integer spreads) {
        Spreads = spreads;
    }

    public int getMaxStocksQuantity() {
        return MaxStocksQuantity;
    }

    public int getMaxOptionsQuantity() {
        return MaxOptionsQuantity;
    }

    public int getMaxSpreadsQuantity() {
        return MaxSpreadsQuantity;
    }

    public OrderType getOrderType() {
        return OrderType;
    }

    public void setOrderType(OrderType orderType) {
        OrderType = orderType;
    }

    public TimeInForce getDurationType() {
        return DurationType;
    }

    public void setDurationType(TimeInForce durationType) {
        DurationType = durationType;
    }

    public String getExchangeType() {
        return ExchangeType;
    }

    public void setExchangeType(String exchangeType) {
        ExchangeType = exchangeType;
    }

    public boolean isAON() {
        return AON;
    }

    public void setAON(boolean aon) {
        AON = aon;
    }

    public String getTheme() {
        return Theme;
    }

    public void setTheme(String theme) {
        Theme = theme;
    }

    public String getQuoteFlashMode() {
        return QuoteFlashMode;
    }

    public void setQuoteFlashMode(String quoteFlashMode) {
        QuoteFlashMode = quoteFlashMode;
    }

    public boolean isSkipVerifyOrder() {
        return SkipVerifyOrder;
    }

    public void setSkipVerifyOrder(boolean skip) {
        SkipVerifyOrder = skip;
    }

    public boolean isSkipVerifyCancelOrder() {
        return SkipVerifyCancelOrder;
    }

    public void setSkipVerifyCancelOrder(boolean skip) {
        SkipVerifyCancelOrder = skip;
    }

    public boolean isSkipVerifyClosingPosition() {
        return SkipVerifyClosingPosition;
    }

    public void setSkipVerifyClosingPosition(boolean skip) {
        SkipVerifyClosingPosition = skip;
    }

    public int getStrikeRangeNearMoney() {
        return StrikeRangeNearMoney;
    }

    public void setStrikeRangeNearMoney(int range) {
        StrikeRangeNearMoney = range;
    }

    public int getStrikeRangeMore() {
        return StrikeRangeMore;
    }

    public void setStrikeRangeMore(int range) {
        StrikeRangeMore = range;
    }

    public boolean hasBuyPermission() {
        return BuyPermission;
    }

    public boolean hasSellPermission() {
        return SellPermission;
    }

    /**
     * False only when BuyPermission and SellPermission are both false.
     */
    public boolean hasBuyOrSellPermissions() {
        return BuyPermission || SellPermission;
    }

    public String getBuyBack() {
        return BuyBack;
    }
}
