package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/** Order side. */
public enum Side {
    Buy(R.string.sideBuy, R.string.sideBuyFull),
    Sell(R.string.sideSell, R.string.sideSellFull),
    SellShort(R.string.sideSellShort, R.string.sideSellShortFull),
    BuyToCover(R.string.sideBuyToCover, R.string.sideBuyToCoverFull);

    /** The sides that add to the position's quantity. */
    public static final List<Side> POSITIVE_SIDES = Arrays.asList(Buy, BuyToCover);

    private final int shortLabel;
    private final int fullLabel;

    Side(int shortLabel, int fullLabel) {
        this.shortLabel = shortLabel;
        this.fullLabel = fullLabel;
    }

    public int getLabelResourceCode(boolean isFullName) {
        return isFullName ? fullLabel : shortLabel;
    }

    /** The side that closes or reverses this one: Buy and Sell, SellShort and BuyToCover. */
    public static Side getOppositeSide(Side side) {
        switch (side) {
            case Buy:
                return Sell;
            case Sell:
                return Buy;
            case SellShort:
                return BuyToCover;
            default:
                return SellShort;
        }
    }
}
