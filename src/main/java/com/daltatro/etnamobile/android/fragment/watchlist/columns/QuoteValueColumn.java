/*
 * Defines a watch list column that shows one quote value, chosen by a QuoteSortableField.Kind. The
 * static bindValue holds the formatting, so other watch list views can show a value the same way.
 * The caller supplies the column ID, so several instances with different kinds can sit in one
 * table. One field object both sorts the column and supplies the value that bindValue formats and
 * colors.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.columns;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.QuoteSortableField;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A column of one streamed quote value; the changes are green when up and red when down. */
public class QuoteValueColumn extends BaseSortableTFHColumn<WatchListSecurity, Double> {
    /**
     * Comes from the caller, so value columns of different kinds are told apart by the number they
     * are built with.
     */
    private final int id;
    /**
     * The column's only sortable field and also the value source that onBindCell passes to
     * bindValue.
     */
    private final QuoteSortableField field;

    public QuoteValueColumn(int id, QuoteSortableField.Kind kind) {
        super(true);
        this.id = id;
        this.field = new QuoteSortableField(kind);
    }

    @Override
    protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
        // The explicit type witness makes singletonList return a list of the base SortableField
        // type rather than of QuoteSortableField, which the override's generic return type needs.
        return Collections.<SortableField<WatchListSecurity, Double>>singletonList(field);
    }

    @Override
    protected Collection<ResponseType> defineResponseTypes() {
        // Declares QUOTE_UPDATE as the one response type of every value column, whatever its kind.
        return Collections.singletonList(ResponseType.QUOTE_UPDATE);
    }

    @Override
    protected int defineId() {
        return id;
    }

    @Override
    protected int defineColumnWidthResId() {
        return R.dimen.wlValueColumnWidth;
    }

    @Override
    protected int defineCellHeightResId() {
        return R.dimen.wlRowHeight;
    }

    @Override
    protected int defineCellLayoutResId() {
        return R.layout.quote_value_cell;
    }

    @Override
    protected int[] defineCellViewIDs() {
        return new int[]{R.id.valueField};
    }

    @Override
    protected int defineHeaderLayoutResId() {
        return R.layout.quote_column_header;
    }

    @Override
    protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity rowObject) {
        TextView view = cellViewHolder.get(R.id.valueField);
        bindValue(view, field, rowObject);
    }

    /** Shows a quote value as the watch list does (the table cells and the tiles). */
    public static void bindValue(TextView view, QuoteSortableField field, WatchListSecurity row) {
        Context context = view.getContext();
        // Null when the row has no quote or the quote lacks this value, which selects the null
        // placeholder text below.
        Double value = field.getField(row);
        Quote quote = row.getQuote();
        QuoteSortableField.Kind kind = field.getKind();
        // Decimals are 0 for VOLUME, 2 for CHANGE_PC and otherwise the quote's own precision. The
        // quote is non-null on that branch, because getField returns a non-null value only from a
        // present quote. For example, a CHANGE_PC of 1.234 is formatted with two decimals and then
        // gets a percent sign.
        String text = value == null ? FieldFormatUtil.getNullPrettyValue(context)
                : FieldFormatUtil.getNumberFormatted(context, value, kind == QuoteSortableField.Kind.VOLUME ? 0
                : kind == QuoteSortableField.Kind.CHANGE_PC ? 2 : quote.getPrecision());
        // The percent sign goes only after a real value and is never added to the null
        // placeholder.
        view.setText(kind == QuoteSortableField.Kind.CHANGE_PC && value != null ? text + "%" : text);
        // Only CHANGE and CHANGE_PC are colored by sign; LAST, BID, ASK, VOLUME, HIGH and LOW stay
        // neutral.
        boolean signed = kind == QuoteSortableField.Kind.CHANGE || kind == QuoteSortableField.Kind.CHANGE_PC;
        // A null or zero value stays neutral. A CHANGE of -0.5 picks fallColor, and 0.25 picks
        // riseColor.
        view.setTextColor(ContextCompat.getColor(context, !signed || value == null || value == 0 ? R.color.neutralColor
                : value > 0 ? R.color.riseColor : R.color.fallColor));
    }
}
