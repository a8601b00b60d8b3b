package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** How a trailing amount is given: in price units or in percent. */
public enum OrderTrailingType {
    /**
     * Both radio groups use these same ids, so getByButtonId works for either group.
     */
    ABSOLUTE_ORDER_TRAILING(R.id.AbsoluteTrailingButton),
    PERCENTAGE_ORDER_TRAILING(R.id.PercentageTrailingButton);

    private final int buttonId;

    OrderTrailingType(int buttonId) {
        this.buttonId = buttonId;
    }

    /** The radio button id (the same in the trailing amount and the limit offset groups); -1 for null. */
    public static int getButtonId(OrderTrailingType type) {
        return type != null ? type.buttonId : -1;
    }

    /** The type of a trailing type radio button; null for any other id. */
    public static OrderTrailingType getByButtonId(int buttonId) {
        for (OrderTrailingType type : values()) {
            if (type.buttonId == buttonId) {
                return type;
            }
        }
        return null;
    }

    /** From a name or a declaration index as text; null for anything else. */
    public static OrderTrailingType getTrailingAmountTypeConverted(String value) {
        for (OrderTrailingType type : values()) {
            // Matches exactly: "1" gives PERCENTAGE_ORDER_TRAILING, but " 1" or a lower-case name
            // gives null.
            if (type.name().equals(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
