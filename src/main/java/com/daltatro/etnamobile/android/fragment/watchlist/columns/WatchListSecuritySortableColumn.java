/*
 * Defines the watch list's symbol column: each cell shows the row's symbol and description in two
 * text views, and the column sorts on the symbol string through SymbolSortableField. Unlike the
 * value and chart columns, it lets the caller set the base-class flag, and it declares no response
 * types.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.SymbolSortableField;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The symbol column (symbol and description), sorted by symbol. */
public class WatchListSecuritySortableColumn extends BaseSortableTFHColumn<WatchListSecurity, String> {
    /**
     * Column ID that defineId returns.
     */
    public static final int ID = 1;

    public WatchListSecuritySortableColumn(boolean enableIntegrityCheck) {
        super(enableIntegrityCheck);
    }

    @Override
    protected List<SortableField<WatchListSecurity, String>> defineSortableFields() {
        return Collections.singletonList(new SymbolSortableField());
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        // Declares no response types, since the cell shows only fields read from the row itself.
        return Collections.emptyList();
    }

    @Override
    protected int defineId() {
        return ID;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.wlSymbolColumnWidth;
    }

    @Override
    protected int defineCellHeightResId() {
        return R.dimen.wlRowHeight;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.quote_symbol_cell;
    }

    @Override
    protected int[] defineCellViewIDs() {
        // Two view IDs, matching the two text views that onBindCell fills.
        return new int[]{R.id.symbolField, R.id.descriptionField};
    }

    @Override
    protected int defineHeaderLayoutResId() {
        return R.layout.quote_column_header;
    }

    @Override
    protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity rowObject) {
        ((TextView) cellViewHolder.get(R.id.symbolField)).setText(rowObject.getSymbol());
        ((TextView) cellViewHolder.get(R.id.descriptionField)).setText(rowObject.getDescription());
    }
}
