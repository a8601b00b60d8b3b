/*
 * A switch row for placing orders without the verify step: its checked state reads and writes the
 * skip-verify-order flag of the shared ExtendedUserSettings.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** Orders are placed without the verify step. */
public class SkipVerifyOrdersSetting extends ToggleSetting {

    public SkipVerifyOrdersSetting(ExtendedUserSettings settings, int titleRes) {
        super(settings, titleRes);
    }

    @Override
    public boolean isChecked() {
        return settings.isSkipVerifyOrder();
    }

    @Override
    protected void setChecked(boolean checked) {
        settings.setSkipVerifyOrder(checked);
    }
}
