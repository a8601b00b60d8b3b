package com.daltatro.etnamobile.android.textwatchers;

import android.widget.EditText;

import com.daltatro.etnamobile.android.managers.InputValidationManager;

/**
 * Kept in a field's tag: checks the field's text by its ValidationType.
 */
public class SingleFieldValidator {

    private final InputValidationManager.ValidationType type;
    private final String invalidMessage;
    private final String emptyMessage;

    public SingleFieldValidator(InputValidationManager.ValidationType type, String invalidMessage, String emptyMessage) {
        this.type = type;
        this.invalidMessage = invalidMessage;
        this.emptyMessage = emptyMessage;
    }

    /**
     * Puts the error on the field (empty, or not of the type) or clears it.
     *
     * @return true when the field is in error
     */
    public boolean validate(EditText edit) {
        // Trimmed, so blanks alone count as empty and the type check ignores surrounding spaces.
        String text = edit.getText().toString().trim();
        // Empty wins over invalid: the type is checked only on non-empty text.
        String error = text.isEmpty() ? emptyMessage : InputValidationManager.isValid(type, text) ? null : invalidMessage;
        // A null error clears any error shown before.
        edit.setError(error);
        return error != null;
    }
}
