/*
 * Base for settings holding a whole-number quantity: subclasses read and write the value, while
 * this class shows it as text and edits it in a numeric dialog. The dialog is prefilled with the
 * current value and hinted with the max. OK stores the entry only if it parses and lies from 1 to
 * max, then runs the changed callback.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.daltatro.etnamobile.android.R;

/** A default quantity from 1 to max, typed in a dialog under the prompt. */
public abstract class QuantitySetting extends Setting {

    protected final ExtendedUserSettings settings;
    private final int promptRes;
    private final int max;

    protected QuantitySetting(ExtendedUserSettings settings, int titleRes, int promptRes, int max) {
        super(titleRes);
        this.settings = settings;
        this.promptRes = promptRes;
        this.max = max;
    }

    protected abstract Integer get();

    protected abstract void set(Integer quantity);

    @Override
    public String getValue(Context context) {
        // String.valueOf of a null Integer gives "null", so a missing quantity shows as that text.
        return String.valueOf(get());
    }

    @Override
    public void onClick(View row, final Runnable changed) {
        Context context = row.getContext();
        final EditText input = new EditText(context);
        // The plain number class gives a digit keyboard with no sign or decimal point.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(context.getString(R.string.quantityRangeMobile, max));
        input.setText(String.valueOf(get()));
        new AlertDialog.Builder(context)
                .setTitle(promptRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Empty text, or digits beyond the int range such as 9999999999, throw
                            // NumberFormatException and are caught below.
                            int quantity = Integer.parseInt(input.getText().toString());
                            // Out-of-range input such as 0 or max+1 is dropped without notice; the
                            // dialog still closes and changed is not run.
                            if (quantity >= 1 && quantity <= max) {
                                set(quantity);
                                changed.run();
                            }
                        } catch (NumberFormatException e) {
                            // Not a number: the quantity stays as it was.
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
