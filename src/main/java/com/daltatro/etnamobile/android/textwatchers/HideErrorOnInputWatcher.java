/*
 * Clears the error of the EditText given at construction after each text change; only
 * afterTextChanged acts, the other two TextWatcher callbacks do nothing.
 */
package com.daltatro.etnamobile.android.textwatchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Takes the error off a field as soon as its text changes. */
public class HideErrorOnInputWatcher implements TextWatcher {

    private final EditText edit;

    public HideErrorOnInputWatcher(EditText edit) {
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passing null removes both the error message and its icon.
        edit.setError(null);
    }
}
