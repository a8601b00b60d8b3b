/*
 * Sorts watch list rows by their symbol string, and titles the field with the symbol column label.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;

public class SymbolSortableField extends SortableField<WatchListSecurity, String> {
    @Override
    public int getTitleResId() {
        return R.string.wlSymbolColumn;
    }

    @Override
    public String getField(WatchListSecurity item) {
        return item.getSymbol();
    }
}
