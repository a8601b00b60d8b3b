/*
 * A toggle row that reads and writes the all-or-none flag of the shared ExtendedUserSettings
 * directly, so a tap changes that object at once.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** Orders are all or none by default. */
public class AONSetting extends ToggleSetting {

    public AONSetting(ExtendedUserSettings settings, int titleRes) {
        super(settings, titleRes);
    }

    @Override
    public boolean isChecked() {
        return settings.isAON();
    }

    @Override
    protected void setChecked(boolean checked) {
        settings.setAON(checked);
    }
}
