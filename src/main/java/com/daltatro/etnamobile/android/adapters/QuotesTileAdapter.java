/*
 * Shows watch list securities as tiles, each with the symbol, last price, change, change percent
 * and a mini chart. The three values are bound through QuoteValueColumn with shared field
 * descriptors, so tiles format them the same way as the table's value columns. Sorting and
 * clearing go through the base adapter, and a tap sends the security to the processor as
 * SELECT_SYMBOL_FROM_WATCHLIST.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.QuoteValueColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.QuoteSortableField;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.views.MiniChartView;

import java.util.ArrayList;
import java.util.Comparator;

/** The watch list as tiles: symbol, last price, change and the day's mini chart; a tap opens the security. */
public class QuotesTileAdapter extends BaseViewHolderAdapter<QuotesTileAdapter.TileHolder, WatchListSecurity> {

    /**
     * Static so one descriptor per value serves every tile and bind instead of being created per
     * row.
     */
    private static final QuoteSortableField LAST = new QuoteSortableField(QuoteSortableField.Kind.LAST),
            CHANGE = new QuoteSortableField(QuoteSortableField.Kind.CHANGE),
            CHANGE_PC = new QuoteSortableField(QuoteSortableField.Kind.CHANGE_PC);

    private final DataProcessor<Security> processor;

    public QuotesTileAdapter(Context context, ArrayList<WatchListSecurity> securities, DataProcessor<Security> processor) {
        super(context, securities);
        this.processor = processor;
    }

    /**
     * Exposes the base adapter's sort with a comparator over watch list securities.
     */
    public void sortWith(Comparator<WatchListSecurity> comparator) {
        sort(comparator);
    }

    /**
     * Hands null to the base update, which decides how the rows are emptied.
     */
    public void clearAndNotify() {
        update(null);
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.quote_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        final WatchListSecurity security = dataList.get(position);
        // Uses getSymbol, not getSymbolDisplay as other rows do.
        holder.symbol.setText(security.getSymbol());
        // Each value is formatted and set by QuoteValueColumn for its descriptor.
        QuoteValueColumn.bindValue(holder.last, LAST, security);
        QuoteValueColumn.bindValue(holder.change, CHANGE, security);
        QuoteValueColumn.bindValue(holder.changePc, CHANGE_PC, security);
        // The chart is given the whole security and draws from it.
        holder.chart.show(security);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The security captured at bind time is sent, so the tapped tile's security is the
                // one opened.
                processor.processData(ResponseType.SELECT_SYMBOL_FROM_WATCHLIST, security);
            }
        });
    }

    /**
     * Looks up the tile's five views once per inflated quote_tile so binds reuse them.
     */
    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView symbol, last, change, changePc;
        final MiniChartView chart;

        TileHolder(View view) {
            super(view);
            symbol = view.findViewById(R.id.symbolField);
            last = view.findViewById(R.id.lastField);
            change = view.findViewById(R.id.changeField);
            changePc = view.findViewById(R.id.changePcField);
            chart = view.findViewById(R.id.miniChart);
        }
    }
}
