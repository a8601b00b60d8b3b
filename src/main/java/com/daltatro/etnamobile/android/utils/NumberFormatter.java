package com.daltatro.etnamobile.android.utils;

import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;

/**
 * Number formats: grouped thousands and a fixed count of decimals.
 */
public class NumberFormatter {
    private static final int PERCENTS_PRECISION = 2;

    /** A precision below zero (unknown) gives two decimals. */
    public static TraderNumberFormat getNumberFormatter(int precision) {
        // Example: precision 3 builds "#,##0.000"; -1 builds "#,##0.00"; 0 builds "#,##0", with no
        // point.
        int decimals = precision < 0 ? 2 : precision;
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < decimals; i++) {
            // The first decimal brings the point with it.
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new TraderNumberFormat(pattern.toString());
    }

    /** Whole quantities show no decimals; fractional ones (FX, funds) up to four. */
    public static TraderNumberFormat getQuantityNumberFormatter(Number quantity) {
        return new TraderNumberFormat("#,##0.####");
    }

    /** @return null for a null value, so callers show their placeholder */
    public static String format(Number value, int precision) {
        return getNumberFormatter(precision).formatWithNulls(value);
    }

    public static String formatPercents(Double percents, EtnaSecurityType securityType) {
        // Always two decimals, whatever the security type.
        return format(percents, PERCENTS_PRECISION);
    }
}
