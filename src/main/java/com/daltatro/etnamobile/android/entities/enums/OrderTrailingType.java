package com.daltatro.etnamobile.android.entities.enums;

/** How a trailing amount is given: in price units or in percent. */
public enum OrderTrailingType {
    ABSOLUTE_ORDER_TRAILING,
    PERCENTAGE_ORDER_TRAILING;

    /** From a name or a declaration index as text; null for anything else. */
    public static OrderTrailingType getTrailingAmountTypeConverted(String value) {
        for (OrderTrailingType type : values()) {
            if (type.name().equals(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
