/*
 * Adds a match against a second field to SingleFieldValidator's check; validate compares the texts
 * only once the type and empty check passes, and like its parent returns true when the field is in
 * error.
 */
package com.daltatro.etnamobile.android.textwatchers;

import android.widget.EditText;

import com.daltatro.etnamobile.android.interfaces.InputErrorHandler;
import com.daltatro.etnamobile.android.managers.InputValidationManager;

/**
 * A field that must repeat another one (otherFieldResId): valid by its type and equal to it. The
 * handler shows the mismatch.
 */
public class ConfirmationFieldValidator extends SingleFieldValidator {

    private final int otherFieldResId;
    private final InputErrorHandler errorHandler;
    private final String mismatchMessage;

    public ConfirmationFieldValidator(InputValidationManager.ValidationType type, String invalidMessage, String emptyMessage,
                                      int otherFieldResId, InputErrorHandler errorHandler, String mismatchMessage) {
        super(type, invalidMessage, emptyMessage);
        this.otherFieldResId = otherFieldResId;
        this.errorHandler = errorHandler;
        this.mismatchMessage = mismatchMessage;
    }

    @Override
    public boolean validate(EditText edit) {
        if (super.validate(edit)) {
            return true;
        }
        // The other field is looked up from the root view, so both fields must share one view
        // hierarchy.
        EditText other = (EditText) edit.getRootView().findViewById(otherFieldResId);
        errorHandler.handleError(otherFieldResId, edit.getId(), mismatchMessage);
        // Raw, untrimmed texts are compared, unlike the parent's trimmed check, so "abc " and
        // "abc" count as different.
        return !other.getText().toString().equals(edit.getText().toString());
    }
}
