/*
 * A choice row over min to max: the labels are the numbers as text, and a list index maps to a
 * value by adding min.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A whole number picked from min to max. */
public abstract class RangeSetting extends ChoiceSetting {

    private final int min;
    private final int max;

    protected RangeSetting(ExtendedUserSettings settings, int titleRes, int promptRes, int min, int max) {
        super(settings, titleRes, promptRes);
        this.min = min;
        this.max = max;
    }

    protected abstract int get();

    protected abstract void set(int value);

    @Override
    protected List<String> getLabels(Context context) {
        List<String> labels = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            labels.add(String.valueOf(i));
        }
        return labels;
    }

    @Override
    protected int getSelected() {
        // With min 1 and max 10, a value of 3 is index 2; a value below min or above max gives an
        // index outside the labels, which ChoiceSetting shows as empty.
        return get() - min;
    }

    @Override
    protected void select(int index) {
        set(min + index);
    }
}
