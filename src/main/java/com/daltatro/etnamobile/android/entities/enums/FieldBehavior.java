package com.daltatro.etnamobile.android.entities.enums;

import com.daltatro.etnamobile.android.R;

/** How a quote field moved on its last update; getColorId is the theme attribute of its colour. */
public enum FieldBehavior {
    /**
     * These are theme attributes and must be resolved through the theme, not read as colour
     * resources.
     */
    NEUTRAL(R.attr.neutralColor),
    RISE(R.attr.riseColor),
    FALL(R.attr.fallColor);

    private final int colorId;

    FieldBehavior(int colorId) {
        this.colorId = colorId;
    }

    public int getColorId() {
        return colorId;
    }
}
