package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

import java.util.Arrays;
import java.util.Collection;

/** The trading sessions an order may execute in besides the regular one. */
public enum ExtendedHours {
    /**
     * RegularHours lists every ExchangeState, so it is offered in any state, undefined and closed
     * included.
     */
    RegularHours(R.string.extendedHoursRegular, R.id.RegularHoursButton, ExchangeState.values()),
    PreMarket(R.string.extendedHoursPreMarket, R.id.PreMarketButton, ExchangeState.preMarket),
    AfterHours(R.string.extendedHoursAfterHours, R.id.AfterHoursButton, ExchangeState.afterMarket),
    /**
     * AllSessions is offered in every state except undefined and closed.
     */
    AllSessions(R.string.extendedHoursAllSessions, R.id.AllSessionsButton, ExchangeState.preMarket, ExchangeState.opened, ExchangeState.afterMarket);

    private final int stringResourceId;
    private final int buttonId;
    private final Collection<ExchangeState> exchangeStates;

    ExtendedHours(int stringResourceId, int buttonId, ExchangeState... exchangeStates) {
        this.stringResourceId = stringResourceId;
        this.buttonId = buttonId;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding or removing
        // states throws.
        this.exchangeStates = Arrays.asList(exchangeStates);
    }

    public int getButtonID() {
        return buttonId;
    }

    /** The market states in which this session choice is offered (when the settings follow the market status). */
    public Collection<ExchangeState> getExchangeStates() {
        return exchangeStates;
    }

    /** The value of an extended hours radio button; null for any other id. */
    public static ExtendedHours getByButtonId(int buttonId) {
        for (ExtendedHours value : values()) {
            if (value.buttonId == buttonId) {
                return value;
            }
        }
        return null;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }
}
