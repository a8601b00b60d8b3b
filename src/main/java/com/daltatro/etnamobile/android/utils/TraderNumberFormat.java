package com.daltatro.etnamobile.android.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A DecimalFormat that passes a null number through as null.
 */
public class TraderNumberFormat extends DecimalFormat {

    public TraderNumberFormat(String pattern) {
        // US symbols keep the decimal point a dot and grouping a comma, whatever the device locale
        // is.
        super(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    /**
     * A null value gives null instead of the exception format would throw.
     */
    public String formatWithNulls(Number value) {
        return value != null ? format(value) : null;
    }
}
