package com.daltatro.etnamobile.android.textwatchers;

import android.view.View;
import android.widget.EditText;

/** Empties a field when it gets the focus, so it is always typed anew. */
public class ClearFiledOnFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The view must be an EditText, or the cast fails. Losing the focus leaves the text as it
        // is.
        if (hasFocus) {
            ((EditText) v).setText("");
        }
    }
}
