package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;
import android.view.View;

/**
 * A row of the settings screen: a title and, for most rows, a value of the user settings that a tap
 * edits.
 */
public abstract class Setting {

    /**
     * A string resource id; rows that show no value keep the null from getValue.
     */
    private final int titleRes;

    protected Setting(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /** The text shown beside the title, null for none. */
    public String getValue(Context context) {
        return null;
    }

    /** Handles a tap on the row; runs changed once the value has changed. */
    public abstract void onClick(View row, Runnable changed);
}
