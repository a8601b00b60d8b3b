/*
 * A choice row over the exchange names held by DataManager that stores the chosen name as the
 * user's exchange type.
 */
package com.daltatro.etnamobile.android.entities.settings;

import android.content.Context;

import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.List;

/** The default exchange, one of those the server lists. */
public class ExchangeSetting extends ChoiceSetting {

    public ExchangeSetting(ExtendedUserSettings settings, int titleRes, int promptRes) {
        super(settings, titleRes, promptRes);
    }

    @Override
    protected List<String> getLabels(Context context) {
        return DataManager.getInstance().getExchanges();
    }

    @Override
    protected int getSelected() {
        // indexOf gives -1 when the stored exchange is not in the list, so the row shows no value
        // and the dialog preselects no item.
        return DataManager.getInstance().getExchanges().indexOf(settings.getExchangeType());
    }

    @Override
    protected void select(int index) {
        settings.setExchangeType(DataManager.getInstance().getExchanges().get(index));
    }
}
