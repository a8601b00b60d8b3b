package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fixed-header table of rows whose columns a model defines: the model's fixed column and its shown
 * scrolling columns, the header row on top. A tap on a header sorts the rows (the model tells this
 * adapter); an update keeps the sort in force.
 */
public abstract class BaseTFHAdapter<T> extends BaseTableAdapter {

    public interface TableSortListener<T> {
        void onPerformTableSort(Comparator<T> itemComparator);
    }

    protected final Context context;
    protected BaseTFHModel<T> model;
    private final List<T> dataList = new ArrayList<>();
    private final TableSortListener<T> sortListener = new TableSortListener<T>() {
        @Override
        public void onPerformTableSort(Comparator<T> itemComparator) {
            sortWith(itemComparator);
        }
    };
    /** While one row is bound again for one response type, the other cells keep their views as they are. */
    private int changedRow = -1;
    private ResponseType changedType;

    public BaseTFHAdapter(Context context, BaseTFHModel<T> model, List<T> data) {
        this.context = context;
        // The rows are a copy, and updateModel below sorts them by the model's sort.
        dataList.addAll(data);
        updateModel(model);
    }

    public void updateModel(BaseTFHModel<T> newModel) {
        model = newModel;
        // The model calls the listener when a header is tapped, so every new model is registered
        // again.
        model.setUpModelSorting(sortListener);
        sortAndNotify();
    }

    public T getItem(int row) {
        return dataList.get(row);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void update(List<T> items) {
        dataList.clear();
        dataList.addAll(items);
        sortAndNotify();
    }

    public void sortWith(Comparator<T> comparator) {
        Collections.sort(dataList, comparator);
        notifyDataSetChanged();
    }

    public void clearAndNotify() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /** Binds again the cells of the row whose columns show what a response of this type changes. */
    public void notifyItemChanged(int row, ResponseType responseType) {
        changedRow = row;
        changedType = responseType;
        try {
            notifyDataSetChanged();
        } finally {
            // The type is cleared even if the refresh fails, so later refreshes rebind every cell.
            changedType = null;
        }
    }

    private void sortAndNotify() {
        Comparator<T> sort = model.getSort();
        if (sort != null) {
            Collections.sort(dataList, sort);
        }
        notifyDataSetChanged();
    }

    private BaseTFHColumn<T> column(int column) {
        // Column -1 is the fixed column; 0 onwards index the shown scrolling columns.
        return column < 0 ? model.getFixedColumn() : model.getScrollingColumns().get(column);
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return model.getScrollingColumns().size();
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        BaseTFHColumn<T> c = column(column);
        // During a partial refresh, a cell that already has a view is rebound only if it is in the
        // changed row and its column shows what that response type changes.
        if (convertView != null && changedType != null && (row != changedRow || !c.isUpdatedBy(changedType))) {
            return convertView;
        }
        // Row -1 is the header row.
        return row < 0 ? c.getHeaderView(convertView, parent) : c.getCellView(convertView, parent, dataList.get(row));
    }

    @Override
    public int getWidth(int column) {
        return context.getResources().getDimensionPixelSize(column(column).getWidthResId());
    }

    @Override
    public int getHeight(int row) {
        // The header row wraps its content. Every data row takes the fixed column's cell height.
        return row < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : context.getResources().getDimensionPixelSize(model.getFixedColumn().getCellHeightResId());
    }
}
