package com.daltatro.etnamobile.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats; each call gives a new formatter, since callers change their time zone.
 */
public class DateUtil {

    /** The quote Date the server sends, in UTC, e.g. 2024-03-01T14:30:05. */
    public static DateFormat getQuoteDateFormatter() {
        // Locale.US keeps the digits and the 'T' layout fixed whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Read as UTC, so the instant does not shift with the device zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static DateFormat getTimeAndSalesFormatter() {
        // No zone is set, so times show in the device zone; the same holds for the order and alert
        // formats.
        return new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    public static DateFormat getOrderDateFormatter() {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    }

    public static DateFormat getOptionExpirationShortFormatter() {
        return utc("MMM dd");
    }

    public static DateFormat getOptionExpirationLongFormatter() {
        return utc("MMM dd, yyyy");
    }

    public static DateFormat getAlertCreateDateFormatter() {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    }

    public static DateFormat getAlertExpirationDateFormatter() {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    }

    /** A chart axis label: the parts that change across the shown range. */
    public static DateFormat getChartDateFormatterEx(boolean crossesDay, boolean crossesMonth, boolean crossesYear, boolean crossesTime) {
        StringBuilder pattern = new StringBuilder();
        // The year label leaves out the day: crossesYear with crossesDay gives "MMM yyyy".
        if (crossesYear) {
            pattern.append("MMM yyyy");
        } else if (crossesMonth || crossesDay) {
            pattern.append("MMM dd");
        }
        // With nothing else to show, the time is shown, so the pattern is never empty. Example:
        // crossesDay with crossesTime gives "MMM dd HH:mm"; no flags give "HH:mm".
        if (crossesTime || pattern.length() == 0) {
            pattern.append(pattern.length() > 0 ? " " : "").append("HH:mm");
        }
        return new SimpleDateFormat(pattern.toString(), Locale.US);
    }

    /** Expiration dates are calendar days: shown as they are in UTC, whatever the device zone. */
    private static DateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A date stored at UTC midnight would show as the day before in a zone west of UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
