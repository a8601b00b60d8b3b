/*
 * A switch row for closing positions without the verify step: its checked state is read from, and
 * written straight to, the skip-verify-closing flag of the shared ExtendedUserSettings.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** Positions are closed without the verify step. */
public class SkipVerifyClosingPositionSetting extends ToggleSetting {

    public SkipVerifyClosingPositionSetting(ExtendedUserSettings settings, int titleRes) {
        super(settings, titleRes);
    }

    @Override
    public boolean isChecked() {
        return settings.isSkipVerifyClosingPosition();
    }

    @Override
    protected void setChecked(boolean checked) {
        settings.setSkipVerifyClosingPosition(checked);
    }
}
