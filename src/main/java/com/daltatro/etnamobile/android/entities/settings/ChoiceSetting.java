/*
 * Base for settings chosen from a list: subclasses supply the labels, the index of the current
 * value and how to store a picked index. getValue turns the current index into its label. onClick
 * shows the same labels as a single-choice dialog preset to that index. Picking an item stores it,
 * closes the dialog and runs the changed callback.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** A setting picked from a list; a tap opens the list under the prompt. */
public abstract class ChoiceSetting extends Setting {

    protected final ExtendedUserSettings settings;
    private final int promptRes;

    protected ChoiceSetting(ExtendedUserSettings settings, int titleRes, int promptRes) {
        super(titleRes);
        this.settings = settings;
        this.promptRes = promptRes;
    }

    protected abstract List<String> getLabels(Context context);

    /** The index of the current value in the labels, -1 for none. */
    protected abstract int getSelected();

    protected abstract void select(int index);

    @Override
    public String getValue(Context context) {
        List<String> labels = getLabels(context);
        int selected = getSelected();
        // An index out of range, such as -1 when the value matches no label, shows an empty string
        // instead of throwing.
        return selected >= 0 && selected < labels.size() ? labels.get(selected) : "";
    }

    @Override
    public void onClick(View row, final Runnable changed) {
        new AlertDialog.Builder(row.getContext())
                .setTitle(promptRes)
                .setSingleChoiceItems(getLabels(row.getContext()).toArray(new String[0]), getSelected(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(which);
                        dialog.dismiss();
                        changed.run();
                    }
                })
                .show();
    }
}
