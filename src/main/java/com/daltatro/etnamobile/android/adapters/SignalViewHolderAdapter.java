/*
 * Binds each StrategySignal of the list to a signal_row, turning its raw status into localized
 * text and its profit or loss into signed, colored text. showProfitLoss is public and static so
 * that other lists, such as the strategy rows, color a profit or loss the same way. Each row's
 * views are looked up once when the holder is made and reused on every rebind.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.enums.SignalStatus;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.List;

/**
 * A signal a row: symbol, status, signal price and date, and the move of the last price since.
 */
public class SignalViewHolderAdapter extends BaseViewHolderAdapter<SignalViewHolderAdapter.SignalViewHolder, StrategySignal> {

    public SignalViewHolderAdapter(Context context, List<StrategySignal> data) {
        super(context, data);
    }

    /** Shows a profit or loss with its sign, green for a gain and red for a loss. */
    public static void showProfitLoss(Context context, TextView view, Double value) {
        view.setText(FieldFormatUtil.getNumberFormatted(context, value, 2, FieldFormatUtil.NumberFormatDecorationType.SHOW_POSITIVE_SIGN));
        // Null and exactly zero both count as flat; for example, 1.5 gets the profit color and
        // -0.2 the loss color.
        view.setTextColor(context.getResources().getColor(value == null || value == 0 ? R.color.strategyFlat
                : value > 0 ? R.color.strategyProfit : R.color.strategyLoss));
    }

    @Override
    public SignalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignalViewHolder(LayoutInflater.from(context).inflate(R.layout.signal_row, parent, false));
    }

    @Override
    public void onBindViewHolder(SignalViewHolder holder, int position) {
        StrategySignal signal = dataList.get(position);
        // A signal without a security shows the formatter's placeholder for a missing value
        // instead of failing.
        holder.symbol.setText(signal.getSecurity() != null ? signal.getSecurity().getSymbolDisplay() : FieldFormatUtil.getNullPrettyValue(context));
        // The status arrives as text; when it equals a SignalStatus constant's name, it is
        // replaced by that constant's display string, and otherwise it is shown as received.
        String status = signal.getStatus();
        for (SignalStatus s : SignalStatus.values()) {
            if (s.name().equals(status)) {
                status = context.getString(s.getDisplayNameResId());
            }
        }
        holder.status.setText(status);
        // The price is formatted with two decimals and placed, together with the formatted date,
        // into the signalPriceMobile string.
        holder.price.setText(context.getString(R.string.signalPriceMobile,
                FieldFormatUtil.getNumberFormatted(context, signal.getPrice(), 2), FieldFormatUtil.getStringFormatted(context, signal.getDate())));
        showProfitLoss(context, holder.profitLoss, signal.getProfitLoss());
    }

    public static class SignalViewHolder extends RecyclerView.ViewHolder {
        final TextView symbol;
        final TextView status;
        final TextView price;
        final TextView profitLoss;

        public SignalViewHolder(View itemView) {
            super(itemView);
            symbol = itemView.findViewById(R.id.signalSymbol);
            status = itemView.findViewById(R.id.signalStatus);
            price = itemView.findViewById(R.id.signalPrice);
            profitLoss = itemView.findViewById(R.id.signalProfitLoss);
        }
    }
}
