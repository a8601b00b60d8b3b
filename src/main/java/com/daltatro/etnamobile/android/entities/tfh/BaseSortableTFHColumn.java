/*
 * A generic table column that builds its header and cells from layout and id values its subclass
 * defines, and cycles through the subclass's sortable fields. A header tap goes to the owning
 * BaseTFHModel through model.sortBy, which calls nextSort here; nextSort advances sortFieldIndex
 * and sortOrder, and currentSort returns the chosen SortableField set to that order. Each inflated
 * cell keeps a CellViewHolder on its tag, so its views are looked up once and rebound on every
 * call.
 */
package com.daltatro.etnamobile.android.entities.tfh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.SortOrder;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A column that sorts by its fields: a tap on its header sorts ascending by the first field, the next
 * tap descending, the next by the following field, and so on. With the integrity check on, a cell
 * layout that lacks one of the column's view ids is refused.
 */
public abstract class BaseSortableTFHColumn<T, F extends Comparable<? super F>> extends BaseTFHColumn<T> {
    /**
     * Checked only when a cell is inflated, not when a tagged cell is reused.
     */
    private final boolean enableIntegrityCheck;
    /**
     * Filled by fields() on first use; null before that.
     */
    private List<SortableField<T, F>> fields;
    /**
     * -1 means this column is not the sort; otherwise it is an index into fields().
     */
    private int sortFieldIndex = -1;
    /**
     * Applies to the field at sortFieldIndex; set back to ASC whenever the index moves on.
     */
    private SortOrder sortOrder = SortOrder.ASC;

    public BaseSortableTFHColumn(boolean enableIntegrityCheck) {
        this.enableIntegrityCheck = enableIntegrityCheck;
    }

    protected abstract List<SortableField<T, F>> defineSortableFields();

    protected abstract Collection<ResponseType> defineResponseTypes();

    protected abstract int defineId();

    protected abstract int defineColumnWidthResId();

    protected abstract int defineCellHeightResId();

    protected abstract int defineCellLayoutResId();

    protected abstract int[] defineCellViewIDs();

    protected abstract int defineHeaderLayoutResId();

    protected abstract void onBindCell(CellViewHolder cellViewHolder, T rowObject);

    /** Asked for on first use: subclasses may set what their fields need in their own constructor. */
    private List<SortableField<T, F>> fields() {
        // defineSortableFields is asked for once; later calls reuse the same list.
        if (fields == null) {
            fields = defineSortableFields();
        }
        return fields;
    }

    @Override
    public int getId() {
        return defineId();
    }

    @Override
    public String getTitle(Context context) {
        // Before any sort, with index -1, the header shows the first field's title, so fields()
        // must not be empty.
        return context.getString(fields().get(Math.max(sortFieldIndex, 0)).getTitleResId());
    }

    @Override
    public int getWidthResId() {
        return defineColumnWidthResId();
    }

    @Override
    public int getCellHeightResId() {
        return defineCellHeightResId();
    }

    @Override
    public boolean isUpdatedBy(ResponseType responseType) {
        return defineResponseTypes().contains(responseType);
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        // A given convertView is reused as it is; title and indicator are reset on every call, and
        // the indicator is empty while the column is not sorted.
        View header = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(defineHeaderLayoutResId(), parent, false);
        ((TextView) header.findViewById(R.id.columnTitle)).setText(getTitle(parent.getContext()));
        ((TextView) header.findViewById(R.id.sortIndicator)).setText(sortFieldIndex < 0 ? ""
                : sortOrder == SortOrder.ASC ? "\u25B2" : "\u25BC");
        // A new listener replaces the one on a reused header; with no model attached, a tap does
        // nothing.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    model.sortBy(BaseSortableTFHColumn.this);
                }
            }
        });
        return header;
    }

    @Override
    public View getCellView(View convertView, ViewGroup parent, T row) {
        View cell = convertView;
        // A recycled view without a CellViewHolder tag is not reused but replaced by a new
        // inflation.
        if (cell == null || !(cell.getTag() instanceof CellViewHolder)) {
            cell = LayoutInflater.from(parent.getContext()).inflate(defineCellLayoutResId(), parent, false);
            CellViewHolder holder = new CellViewHolder(cell, defineCellViewIDs());
            if (enableIntegrityCheck && !holder.hasAllViews()) {
                // Holders are built only here, so a layout missing an id fails on first inflation
                // rather than later in onBindCell.
                throw new IllegalStateException("The cell layout of column " + defineId() + " lacks a view");
            }
            cell.setTag(holder);
        }
        // Binding runs on both new and reused cells, so onBindCell must set every view it uses.
        onBindCell((CellViewHolder) cell.getTag(), row);
        return cell;
    }

    @Override
    Comparator<T> nextSort() {
        // With two fields, starting at -1: tap 1 gives field 0 ascending, tap 2 field 0
        // descending, tap 3 field 1 ascending, tap 4 field 1 descending, and tap 5 gives (1 + 1) %
        // 2 = 0 ascending again. An empty field list makes the modulo throw.
        if (sortFieldIndex >= 0 && sortOrder == SortOrder.ASC) {
            sortOrder = SortOrder.DESC;
        } else {
            sortFieldIndex = (sortFieldIndex + 1) % fields().size();
            sortOrder = SortOrder.ASC;
        }
        return currentSort();
    }

    @Override
    Comparator<T> currentSort() {
        if (sortFieldIndex < 0) {
            return null;
        }
        SortableField<T, F> field = fields().get(sortFieldIndex);
        // The SortableField is shared and changed in place, so a comparator taken earlier from
        // this field now follows the new order as well.
        field.setSortOrder(sortOrder);
        return field;
    }

    @Override
    void clearSort() {
        // sortOrder is left as it is; the next nextSort sees -1 and restarts at field 0,
        // ascending.
        sortFieldIndex = -1;
    }
}
