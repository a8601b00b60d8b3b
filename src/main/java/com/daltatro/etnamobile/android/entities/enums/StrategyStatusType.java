package com.daltatro.etnamobile.android.entities.enums;

/** State of a strategy (market scanner) session. */
public enum StrategyStatusType {
    /**
     * Plain constants; there is no label or code beyond the name and ordinal.
     */
    StatusActive,
    StatusPaused,
    StatusStopped
}
