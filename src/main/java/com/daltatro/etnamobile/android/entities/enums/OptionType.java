/*
 * Maps each option type to the string resource of its display name, which getNameResId returns.
 */
package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** Call or put. */
public enum OptionType {
    Call(R.string.optionTypeCall),
    Put(R.string.optionTypePut);

    private final int nameResId;

    OptionType(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
