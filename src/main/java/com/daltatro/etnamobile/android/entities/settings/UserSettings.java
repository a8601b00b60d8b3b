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

    private Integer Stocks = 100;
    private Integer Options = 1;
    private Integer Spreads = 1;
    private int MaxStocksQuantity = 1000000;
    private int MaxOptionsQuantity = 10000;
    private int MaxSpreadsQuantity = 1000;
    private OrderType OrderType;
    private TimeInForce DurationType;
    private String ExchangeType;
    private boolean AON;
    private String Theme = "Dark";
    private String QuoteFlashMode = "Cell";
    private boolean SkipVerifyOrder;
    private boolean SkipVerifyCancelOrder;
    private boolean SkipVerifyClosingPosition;
    private boolean BuyPermission = true;
    private boolean SellPermission = true;
    /** How the trade screen offers the buy-back side: Show, Lock or Hide. */
    private String BuyBack = "Show";

    public UserSettings() {
    }

    public UserSettings(UserSettings settings) {
        copy(settings);
    }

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
    }

    /** True when the two differ in any stored setting. */
    public boolean checkDifference(UserSettings other) {
        return other == null
                || !JsonUtils.writeValue(new UserSettings(this)).equals(JsonUtils.writeValue(new UserSettings(other)));
    }

    public Integer getStocks() {
        return Stocks;
    }

    public Integer getOptions() {
        return Options;
    }

    public Integer getSpreads() {
        return Spreads;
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

    public TimeInForce getDurationType() {
        return DurationType;
    }

    public String getExchangeType() {
        return ExchangeType;
    }

    public boolean isAON() {
        return AON;
    }

    public String getTheme() {
        return Theme;
    }

    public String getQuoteFlashMode() {
        return QuoteFlashMode;
    }

    public boolean isSkipVerifyOrder() {
        return SkipVerifyOrder;
    }

    public boolean isSkipVerifyCancelOrder() {
        return SkipVerifyCancelOrder;
    }

    public boolean isSkipVerifyClosingPosition() {
        return SkipVerifyClosingPosition;
    }

    public boolean hasBuyPermission() {
        return BuyPermission;
    }

    public boolean hasSellPermission() {
        return SellPermission;
    }

    public boolean hasBuyOrSellPermissions() {
        return BuyPermission || SellPermission;
    }

    public String getBuyBack() {
        return BuyBack;
    }
}
