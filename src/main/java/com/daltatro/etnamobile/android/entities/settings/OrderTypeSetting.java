/*
 * Lists every OrderType by its display name in declaration order, so a label's index equals the
 * type's ordinal. That match lets getSelected return the ordinal and select index straight back
 * into values().
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.entities.enums.OrderType;

import java.util.ArrayList;
import java.util.List;

/** The default order type; the application settings name no order-type switch, so every type is offered. */
public class OrderTypeSetting extends ChoiceSetting {

    public OrderTypeSetting(ExtendedUserSettings settings, ApplicationConfigurator configurator, int titleRes, int promptRes) {
        super(settings, titleRes, promptRes);
    }

    @Override
    protected List<String> getLabels(Context context) {
        List<String> labels = new ArrayList<>();
        for (OrderType type : OrderType.values()) {
            labels.add(context.getString(type.getDisplayNameCode()));
        }
        return labels;
    }

    @Override
    protected int getSelected() {
        // A null order type maps to -1, which shows an empty value and leaves no item preselected.
        return settings.getOrderType() != null ? settings.getOrderType().ordinal() : -1;
    }

    @Override
    protected void select(int index) {
        // The index comes from the dialog built on getLabels, so it lies within values().
        settings.setOrderType(OrderType.values()[index]);
    }
}
