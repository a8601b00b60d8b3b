package com.daltatro.etnamobile.android.entities.enums;

/** Events the user can subscribe notifications for. */
public enum NotificationEventType {
    /**
     * Plain constants without resource ids; name and ordinal are the only values.
     */
    PriceAlert,
    OrderExecution,
    OrderForReview,
    OrderPlacement,
    OrderReplacement
}
