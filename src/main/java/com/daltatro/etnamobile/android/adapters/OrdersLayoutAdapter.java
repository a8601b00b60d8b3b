/*
 * Lists orders with three row kinds decided by getItemViewType: a null entry in dataList is a
 * separator, the position one past the data is the loading row, and any other position is an
 * order. Only order rows are bound; each shows the name, side and quantity, price, status and the
 * last price of the order's security read from DataManager. updateQuote re-binds the rows whose
 * security matches an incoming quote.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

/**
 * Order rows: name, side and quantity, price, status and the security's last price. A null item is a
 * separator between groups; while loading a progress row ends the list. A tap opens the order's details.
 */
public class OrdersLayoutAdapter extends BaseViewHolderAdapter<RecyclerView.ViewHolder, Order> {

    /**
     * View types returned by getItemViewType and used to pick the layout in onCreateViewHolder.
     */
    private static final int ORDER = 0;
    private static final int SEPARATOR = 1;
    private static final int LOADING = 2;

    private final DataProcessor<Order> processor;

    public OrdersLayoutAdapter(Context context, List<Order> orders, DataProcessor<Order> processor) {
        super(context, orders);
        this.processor = processor;
    }

    /** Refreshes the rows of the quote's security. */
    public void updateQuote(Quote quote) {
        // Separators and a quote without a security are skipped; every order on that security is
        // re-bound, which re-reads the quote from DataManager.
        for (int i = 0; i < dataList.size(); i++) {
            Order order = dataList.get(i);
            if (order != null && quote.getSecurity() != null && quote.getSecurity().equals(order.getSecurity())) {
                notifyItemChanged(i);
            }
        }
    }

    /** True when no order is held; separators do not count. */
    @Override
    public boolean isEmpty() {
        // A list of only separators counts as empty, for example one null entry gives true.
        for (Order order : dataList) {
            if (order != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because dataList has no entry at this position; the loading row sits one
        // past the last item.
        if (position == dataList.size()) {
            return LOADING;
        }
        return dataList.get(position) == null ? SEPARATOR : ORDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ORDER or SEPARATOR gets the loading layout.
        int layout = viewType == ORDER ? R.layout.order_row : viewType == SEPARATOR ? R.layout.order_separator_row : R.layout.list_loading_row;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // view; order fields are found with findViewById on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Separator and loading rows show fixed content and need no binding.
        if (getItemViewType(position) != ORDER) {
            return;
        }
        final Order order = dataList.get(position);
        View view = holder.itemView;
        // May be null when DataManager has no quote; the last-price column then formats null with
        // the precision Quote.getPrecisionFor gives for a null quote.
        Quote quote = DataManager.getInstance().getQuoteFor(order.getSecurity());
        ((TextView) view.findViewById(R.id.orderName)).setText(FieldFormatUtil.getOrderNameFormatted(context, order));
        ((TextView) view.findViewById(R.id.orderSideQuantity)).setText(context.getString(R.string.orderSideQuantityMobile,
                FieldFormatUtil.getSideFormatted(context, order.getSide(), true), FieldFormatUtil.getQuantityFormatted(context, order)));
        // The legs of a spread carry no price of their own: the parent has the net one.
        boolean unpricedLeg = order.hasParent() && order.getPrice() == null && order.getStopPrice() == null;
        ((TextView) view.findViewById(R.id.orderPrice)).setText(unpricedLeg ? "" : FieldFormatUtil.getOrderNormalPriceStringFormatted(context, order));
        ((TextView) view.findViewById(R.id.orderStatus)).setText(FieldFormatUtil.getOrderStatusFormatted(context, order.getStatus()));
        ((TextView) view.findViewById(R.id.orderLast)).setText(FieldFormatUtil.getNumberFormatted(context,
                quote != null ? quote.getLast() : null, Quote.getPrecisionFor(quote)));
        // Without a processor the tap is ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (processor != null) {
                    processor.processData(ResponseType.OPEN_ORDER_DETAILS, order);
                }
            }
        });
    }
}
