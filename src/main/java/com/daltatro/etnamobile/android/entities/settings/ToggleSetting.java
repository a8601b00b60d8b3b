/*
 * A base for on/off rows: subclasses map isChecked and setChecked onto one flag of the shared
 * ExtendedUserSettings.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.view.View;

/** A setting that is on or off; a tap switches it. */
public abstract class ToggleSetting extends Setting {

    protected final ExtendedUserSettings settings;

    protected ToggleSetting(ExtendedUserSettings settings, int titleRes) {
        super(titleRes);
        this.settings = settings;
    }

    public abstract boolean isChecked();

    protected abstract void setChecked(boolean checked);

    @Override
    public void onClick(View row, Runnable changed) {
        // Flips the state the subclass reports, then runs changed so the caller can refresh;
        // changed must not be null.
        setChecked(!isChecked());
        changed.run();
    }
}
