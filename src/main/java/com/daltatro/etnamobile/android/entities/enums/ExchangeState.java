package com.daltatro.etnamobile.android.entities.enums;

/** Market session state of an exchange, as streamed in ExchangeStatus. */
public enum ExchangeState {
    /**
     * ExtendedHours.RegularHours lists every value, so any new state is added to it as well.
     */
    undefined,
    preMarket,
    opened,
    afterMarket,
    closed
}
