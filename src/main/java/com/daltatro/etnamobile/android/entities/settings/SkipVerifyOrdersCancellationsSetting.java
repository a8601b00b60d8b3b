/*
 * A switch row for cancelling orders without the verify step: its checked state reads and writes
 * the skip-verify-cancel flag of the shared ExtendedUserSettings directly.
 */
package com.daltatro.etnamobile.android.entities.settings;

/** Orders are cancelled without the verify step. */
public class SkipVerifyOrdersCancellationsSetting extends ToggleSetting {

    public SkipVerifyOrdersCancellationsSetting(ExtendedUserSettings settings, int titleRes) {
        super(settings, titleRes);
    }

    @Override
    public boolean isChecked() {
        return settings.isSkipVerifyCancelOrder();
    }

    @Override
    protected void setChecked(boolean checked) {
        settings.setSkipVerifyCancelOrder(checked);
    }
}
