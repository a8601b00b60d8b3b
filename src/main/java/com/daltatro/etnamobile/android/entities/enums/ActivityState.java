package com.daltatro.etnamobile.android.entities.enums;

/** Which step of the sign-in flow the start screens are in. */
public enum ActivityState {
    LOGIN,
    REGISTRATION,
    RESTORE_PASSWORD
}
