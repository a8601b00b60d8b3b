package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.List;

/** Order side. */
public enum Side {
    Buy(R.string.sideBuy, R.string.sideBuyFull, R.id.buyOrderBtn),
    Sell(R.string.sideSell, R.string.sideSellFull, R.id.sellOrderBtn),
    SellShort(R.string.sideSellShort, R.string.sideSellShortFull, R.id.sellShortOrderBtn),
    /**
     * Button ids must be unique across sides, because getByButtonId returns the first match.
     */
    BuyToCover(R.string.sideBuyToCover, R.string.sideBuyToCoverFull, R.id.buyToCoverOrderBtn);

    /** The sides that add to the position's quantity. */
    public static final List<Side> POSITIVE_SIDES = Arrays.asList(Buy, BuyToCover);

    private final int shortLabel;
    private final int fullLabel;
    private final int buttonId;

    Side(int shortLabel, int fullLabel, int buttonId) {
        this.shortLabel = shortLabel;
        this.fullLabel = fullLabel;
        this.buttonId = buttonId;
    }

    /** The side radio button's id; -1 (no button) for null. */
    public static int getButtonIdBySide(Side side) {
        return side != null ? side.buttonId : -1;
    }

    /** The side of a side radio button; null for any other id. */
    public static Side getByButtonId(int buttonId) {
        for (Side side : values()) {
            if (side.buttonId == buttonId) {
                return side;
            }
        }
        return null;
    }

    /**
     * true picks the long label and false the short one.
     */
    public int getLabelResourceCode(boolean isFullName) {
        return isFullName ? fullLabel : shortLabel;
    }

    /** The side that closes or reverses this one: Buy and Sell, SellShort and BuyToCover. */
    public static Side getOppositeSide(Side side) {
        // Throws NullPointerException for null, since a switch on a null enum does.
        switch (side) {
            case Buy:
                return Sell;
            case Sell:
                return Buy;
            case SellShort:
                return BuyToCover;
            // Only BuyToCover reaches this branch; a new constant would also fall through here and
            // get SellShort.
            default:
                return SellShort;
        }
    }
}
