package com.daltatro.etnamobile.android.entities.enums;

/** How a quote field moved on its last update. */
public enum FieldBehavior {
    NEUTRAL,
    RISE,
    FALL
}
