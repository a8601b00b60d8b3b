/*
 * Defines a watch list table column whose one cell view, a MiniChartView, gets the whole row to
 * draw, while the column sorts on the row's percent change through ChangePercentSortableField. The
 * base column builds each cell from the layout, width, height and view IDs that the define methods
 * return, then calls onBindCell for each row.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import android.content.Context;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangePercentSortableField;
import com.daltatro.etnamobile.android.views.MiniChartView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The day's mini chart of each row; it sorts by the day's change in percent. */
public class MiniChartColumn extends BaseSortableTFHColumn<WatchListSecurity, Double> {
    /**
     * Fixed column ID that defineId returns; the symbol column uses 1, and value columns get
     * theirs from the caller.
     */
    public static final int ID = 20;

    public MiniChartColumn() {
        // Passes true for the base-class flag that the symbol column's constructor calls
        // enableIntegrityCheck.
        super(true);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wlChartColumn);
    }

    @Override
    protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
        return Collections.singletonList(new ChangePercentSortableField());
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        // Declares VIEW_CHART as its one response type, where the quote value columns declare
        // QUOTE_UPDATE.
        return Collections.singletonList(ResponseType.VIEW_CHART);
    }

    @Override
    protected int defineId() {
        return ID;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.wlChartColumnWidth;
    }

    @Override
    protected int defineCellHeightResId() {
        return R.dimen.wlRowHeight;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.quote_chart_cell;
    }

    @Override
    protected int[] defineCellViewIDs() {
        // The one view ID here is the one that onBindCell reads back from the holder and casts to
        // MiniChartView.
        return new int[]{R.id.miniChart};
    }

    @Override
    protected int defineHeaderLayoutResId() {
        return R.layout.quote_column_header;
    }

    @Override
    protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity rowObject) {
        ((MiniChartView) cellViewHolder.get(R.id.miniChart)).show(rowObject);
    }
}
