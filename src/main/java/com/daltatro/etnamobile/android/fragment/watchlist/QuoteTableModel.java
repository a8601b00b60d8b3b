/*
 * Defines the watch list table's columns for the base model: one fixed column and a scrolling
 * column for every quote value kind followed by the mini chart. The saved layout under
 * "quote_table_columns" is then applied over that default list.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.MiniChartColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.QuoteValueColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.WatchListSecuritySortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.QuoteSortableField.Kind;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch list table's columns: the symbol fixed, then the quote values and the mini chart in the
 * order (and shown or hidden) as the column editor last left them, else as wlInitialColumns says.
 */
public class QuoteTableModel extends BaseTFHModel<WatchListSecurity> {

    public QuoteTableModel(Context context) {
        super(context);
    }

    @Override
    protected BaseTFHColumn<WatchListSecurity> defineFixedColumn() {
        // The symbol column stays fixed while the others scroll.
        return new WatchListSecuritySortableColumn(true);
    }

    @Override
    protected List<BaseTFHColumn<WatchListSecurity>> defineScrollingColumns() {
        List<BaseTFHColumn<WatchListSecurity>> columns = new ArrayList<>();
        Kind[] kinds = Kind.values();
        for (int i = 0; i < kinds.length; i++) {
            // Each Kind gets one column, numbered from 2 upward in enum order, so the first kind
            // gets 2 and the third gets 4.
            columns.add(new QuoteValueColumn(i + 2, kinds[i]));
        }
        // The mini chart is appended after all quote value columns, before saved settings reorder
        // them.
        columns.add(new MiniChartColumn());
        return columns;
    }

    @Override
    protected String getColumnSettingsKey() {
        // The key under which the column editor's saved order and visibility are stored.
        return "quote_table_columns";
    }

    @Override
    protected List<BaseTFHColumn<WatchListSecurity>> applySavedColumnSettings(List<BaseTFHColumn<WatchListSecurity>> columnList) {
        // loadColumnSettings is given the wlInitialColumns text, and applyColumnSettings reorders
        // and shows or hides columnList from the result.
        return applyColumnSettings(columnList, loadColumnSettings(context.getString(getInitialSettingsStringRes())));
    }

    @Override
    public int getInitialSettingsStringRes() {
        return R.string.wlInitialColumns;
    }
}
