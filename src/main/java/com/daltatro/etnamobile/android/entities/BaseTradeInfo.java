package com.daltatro.etnamobile.android.entities;

import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What orders and positions share: an id and the security they hold, which the server sends whole.
 */
public abstract class BaseTradeInfo implements Serializable {
    private Long Id;
    private WatchListSecurity Security;

    public Long getId() {
        return Id;
    }

    /**
     * The getter is typed as Security, while the field holds a WatchListSecurity.
     */
    public Security getSecurity() {
        return Security;
    }

    void setSecurity(WatchListSecurity security) {
        Security = security;
    }

    public abstract boolean isActionAvailable();

    /** The rows of the details screen, priced with the quote's precision. */
    public abstract List<Field> getDetailsFields(Quote quote, Context context);

    /**
     * The symbol, then the security's name: "AAPL Apple Inc".
     */
    public String getNameValue() {
        if (Security == null) {
            // With no security, the name is an empty string rather than null.
            return "";
        }
        return Security.getName() != null ? Security.getSymbol() + " " + Security.getName() : String.valueOf(Security.getSymbol());
    }

    public EtnaSecurityType getEtnaSecurityType() {
        return Security != null ? Security.getSecurityType() : null;
    }

    /**
     * Dates come as epoch ms or as ISO-8601 UTC text ("2024-01-31T15:30:00"); null when absent or unreadable.
     */
    static Long parseDate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        // A string of digits, with an optional minus sign, is taken as epoch ms.
        if (value.matches("-?\\d+")) {
            return Long.parseLong(value);
        }
        // A new format is made on each call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Trailing text such as milliseconds or a zone is ignored, because parsing stops after
            // the pattern.
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
