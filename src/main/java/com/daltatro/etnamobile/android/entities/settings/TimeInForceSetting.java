/*
 * A choice row for the default order duration, built on the declaration order of the TimeInForce
 * enum.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.enums.TimeInForce;

import java.util.ArrayList;
import java.util.List;

/** The default order duration. */
public class TimeInForceSetting extends ChoiceSetting {

    public TimeInForceSetting(ExtendedUserSettings settings, int titleRes, int promptRes) {
        super(settings, titleRes, promptRes);
    }

    @Override
    protected List<String> getLabels(Context context) {
        List<String> labels = new ArrayList<>();
        // Labels follow TimeInForce.values() order, so label i belongs to the constant with
        // ordinal i, which getSelected and select rely on.
        for (TimeInForce timeInForce : TimeInForce.values()) {
            labels.add(context.getString(timeInForce.getStringResourceId()));
        }
        return labels;
    }

    @Override
    protected int getSelected() {
        // When no duration is stored the row reports -1, meaning no selection.
        return settings.getDurationType() != null ? settings.getDurationType().ordinal() : -1;
    }

    @Override
    protected void select(int index) {
        // index must lie between 0 and values().length - 1, or this throws.
        settings.setDurationType(TimeInForce.values()[index]);
    }
}
