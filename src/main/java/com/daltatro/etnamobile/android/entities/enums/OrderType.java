package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/**
 * Order type. NewTrade sends it as the declaration index. The price strings take the order's prices:
 * none for Market, the stop or the limit price, or stop then limit for the stop-limit kinds.
 */
public enum OrderType {
    Market(R.string.orderTypeMarket, R.string.orderTypeMarketDescription, R.string.priceMarket, R.string.priceMarket, R.string.priceMarket),
    Limit(R.string.orderTypeLimit, R.string.orderTypeLimitDescription, R.string.priceShortOne, R.string.priceLimit, R.string.priceLimitFull),
    Stop(R.string.orderTypeStop, R.string.orderTypeStopDescription, R.string.priceShortOne, R.string.priceStop, R.string.priceStopFull),
    StopLimit(R.string.orderTypeStopLimit, R.string.orderTypeStopLimitDescription, R.string.priceShortTwo, R.string.priceStopLimit, R.string.priceStopLimitFull),
    TrailingStop(R.string.orderTypeTrailingStop, R.string.orderTypeTrailingStopDescription, R.string.priceShortOne, R.string.priceTrailingStop, R.string.priceTrailingStopFull),
    TrailingStopLimit(R.string.orderTypeTrailingStopLimit, R.string.orderTypeTrailingStopLimitDescription, R.string.priceShortTwo, R.string.priceTrailingStopLimit, R.string.priceTrailingStopLimitFull);

    private final int displayNameCode;
    private final int descriptionResId;
    private final int shortPriceStringId;
    private final int normalPriceStringId;
    private final int fullPriceStringId;

    OrderType(int displayNameCode, int descriptionResId, int shortPriceStringId, int normalPriceStringId, int fullPriceStringId) {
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
}
