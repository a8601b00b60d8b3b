package com.daltatro.etnamobile.android.entities.enums;

/** Whether a trade places a new order or modifies an existing one. */
public enum ExecutionTarget {
    /**
     * With MODIFY, TradeData replaces the order whose Id the trade holds.
     */
    NEW,
    MODIFY
}
