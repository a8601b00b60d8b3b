package com.daltatro.etnamobile.android.entities.settings;

import android.view.View;

/** A row that only opens something: a tap goes to its listener. */
public class TextSetting extends Setting {

    private final View.OnClickListener listener;

    public TextSetting(int titleRes, View.OnClickListener listener) {
        super(titleRes);
        this.listener = listener;
    }

    @Override
    public void onClick(View row, Runnable changed) {
        // changed is not run, as a tap stores nothing; listener must not be null.
        listener.onClick(row);
    }
}
