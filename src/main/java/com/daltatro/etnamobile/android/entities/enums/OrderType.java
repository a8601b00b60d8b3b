package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Order type. NewTrade sends it as the declaration index. The price strings take the order's prices:
 * none for Market, the stop or the limit price, or stop then limit for the stop-limit kinds.
 */
public enum OrderType {
    /**
     * NewTrade sends the declaration index, so keep this order. Market has no price and uses the
     * market text for all three price strings.
     */
    Market(R.string.orderTypeMarket, R.string.orderTypeMarketDescription, R.string.priceMarket, R.string.priceMarket, R.string.priceMarket, R.id.MarketButton),
    Limit(R.string.orderTypeLimit, R.string.orderTypeLimitDescription, R.string.priceShortOne, R.string.priceLimit, R.string.priceLimitFull, R.id.LimitButton),
    Stop(R.string.orderTypeStop, R.string.orderTypeStopDescription, R.string.priceShortOne, R.string.priceStop, R.string.priceStopFull, R.id.StopButton),
    /**
     * StopLimit and TrailingStopLimit use the two-price short string, stop price first and then
     * limit.
     */
    StopLimit(R.string.orderTypeStopLimit, R.string.orderTypeStopLimitDescription, R.string.priceShortTwo, R.string.priceStopLimit, R.string.priceStopLimitFull, R.id.StopLimitButton),
    TrailingStop(R.string.orderTypeTrailingStop, R.string.orderTypeTrailingStopDescription, R.string.priceShortOne, R.string.priceTrailingStop, R.string.priceTrailingStopFull, R.id.TrailingStopButton),
    TrailingStopLimit(R.string.orderTypeTrailingStopLimit, R.string.orderTypeTrailingStopLimitDescription, R.string.priceShortTwo, R.string.priceTrailingStopLimit, R.string.priceTrailingStopLimitFull, R.id.TrailingStopLimitButton);

    private final int displayNameCode;
    private final int descriptionResId;
    private final int shortPriceStringId;
    private final int normalPriceStringId;
    private final int fullPriceStringId;
    private final int buttonId;

    OrderType(int displayNameCode, int descriptionResId, int shortPriceStringId, int normalPriceStringId, int fullPriceStringId, int buttonId) {
        this.buttonId = buttonId;
        this.displayNameCode = displayNameCode;
        this.descriptionResId = descriptionResId;
        this.shortPriceStringId = shortPriceStringId;
        this.normalPriceStringId = normalPriceStringId;
        this.fullPriceStringId = fullPriceStringId;
    }

    public int getDisplayNameCode() {
        return displayNameCode;
    }

    public int getOrderDescriptionResId() {
        return descriptionResId;
    }

    public int getShortPriceStringId() {
        return shortPriceStringId;
    }

    public int getNormalPriceStringId() {
        return normalPriceStringId;
    }

    public int getFullPriceStringId() {
        return fullPriceStringId;
    }

    /**
     * TrailingStopLimit has both a trailing stop and a limit price.
     */
    public boolean isWithLimitPrice() {
        return this == Limit || this == StopLimit || this == TrailingStopLimit;
    }

    /**
     * Every type except Market and Limit has a stop price, including the trailing ones; the
     * stop-limit kinds have both prices.
     */
    public boolean isWithStopPrice() {
        return this == Stop || this == StopLimit || this == TrailingStop || this == TrailingStopLimit;
    }

    /** The order type radio button's id; -1 (no button) for null. */
    public static int getButtonIdByOrderType(OrderType orderType) {
        return orderType != null ? orderType.buttonId : -1;
    }

    /** The order type of an order type radio button; null for any other id. */
    public static OrderType getByButtonId(int buttonId) {
        for (OrderType type : values()) {
            if (type.buttonId == buttonId) {
                return type;
            }
        }
        return null;
    }

    /**
     * The types the tickets offer, from the settings' "OrderTypes" / "MultiLegOrderTypes" names; by default
     * every type for a single leg and Market and Limit for a multi-leg order.
     */
    public static List<OrderType> getAllowedTypes(ApplicationConfigurator configurator, boolean isMultiLeg) {
        // A null configurator behaves like absent settings and gives the defaults.
        List<String> names = configurator != null ? configurator.getAllowedOrderTypes(isMultiLeg) : null;
        if (names == null) {
            // These default lists are fixed-size, while the filtered list below can grow, so
            // callers must not add or remove types.
            return isMultiLeg ? Arrays.asList(Market, Limit) : Arrays.asList(values());
        }
        List<OrderType> types = new ArrayList<>();
        // Iterates values(), so the result keeps declaration order whatever order the names come
        // in. Unknown names are ignored, and an empty name list gives no types.
        for (OrderType type : values()) {
            if (names.contains(type.name())) {
                types.add(type);
            }
        }
        return types;
    }
}
