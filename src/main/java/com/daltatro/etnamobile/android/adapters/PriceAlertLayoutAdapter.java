/*
 * Lists price alerts, each row showing the symbol, the current price of the field the trigger
 * watches, the formatted condition and the alert type, with a loading row one past the data. On
 * bind a trigger without a quote takes DataManager's quote for its security and keeps it. Tapping
 * a row sends the alert to the processor as ALERT_DETAILS_INTERNAL.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Comparator;
import java.util.List;

/**
 * Price alert rows: symbol, the live price of the trigger's field, the condition and the state. While
 * loading a progress row ends the list. A tap opens the alert's details (ALERT_DETAILS_INTERNAL).
 */
public class PriceAlertLayoutAdapter extends BaseViewHolderAdapter<RecyclerView.ViewHolder, PriceAlert> {

    /**
     * View types: an alert row, or the loading row at the position past the data.
     */
    private static final int ALERT = 0;
    private static final int LOADING = 1;

    private final DataProcessor<PriceAlert> processor;

    public PriceAlertLayoutAdapter(Context context, List<PriceAlert> alerts, DataProcessor<PriceAlert> processor) {
        super(context, alerts);
        this.processor = processor;
    }

    /**
     * Exposes the base adapter's sort to callers.
     */
    public void sortWith(Comparator<? super PriceAlert> comparator) {
        sort(comparator);
    }

    public PriceAlert getDataItem(int position) {
        return dataList.get(position);
    }

    public void notifyDataItemChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the data size is the loading row; every other position is an
        // alert.
        return position == dataList.size() ? LOADING : ALERT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ALERT ? R.layout.price_alert_row : R.layout.list_loading_row;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (getItemViewType(position) != ALERT) {
            return;
        }
        final PriceAlert alert = dataList.get(position);
        PriceAlert.Trigger trigger = alert.getTrigger();
        // The quote is fetched only once and stored on the trigger; later binds show the stored
        // quote, not a fresh one from DataManager.
        if (trigger.getQuote() == null) {
            trigger.setQuote(DataManager.getInstance().getQuoteFor(trigger.getSecurity()));
        }
        Quote quote = trigger.getQuote();
        Double price = null;
        if (quote != null && trigger.getField() != null) {
            // Ask and Bid read those fields, and any other field reads the last price; a null
            // field or a missing quote leaves the price null.
            switch (trigger.getField()) {
                case Ask:
                    price = quote.getAsk();
                    break;
                case Bid:
                    price = quote.getBid();
                    break;
                default:
                    price = quote.getLast();
            }
        }
        // The type is shown through String.valueOf, so a null type appears as "null".
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.alertSymbol)).setText(trigger.getSecurity().getSymbolDisplay());
        ((TextView) view.findViewById(R.id.alertPrice)).setText(FieldFormatUtil.getNumberFormatted(context, price, Quote.getPrecisionFor(quote)));
        ((TextView) view.findViewById(R.id.alertCondition)).setText(FieldFormatUtil.getAlertTriggerFormatted(context, trigger));
        ((TextView) view.findViewById(R.id.alertStatus)).setText(String.valueOf(alert.getType()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert captured at bind time is sent, so the details match the row that was
                // tapped.
                processor.processData(ResponseType.ALERT_DETAILS_INTERNAL, alert);
            }
        });
    }
}
