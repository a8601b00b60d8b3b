/*
 * Binds each StrategySession to a strategy_row showing its name and its profit or loss, colored by
 * SignalViewHolderAdapter.showProfitLoss. A tap hands the session to the FragmentOpener, asking it
 * to open SignalsFragment for that session.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.fragment.strategy.SignalsFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;

import java.util.List;

/**
 * A strategy a row: its name and its profit or loss; a tap opens its signals.
 */
public class StrategyViewHolderAdapter extends BaseViewHolderAdapter<StrategyViewHolderAdapter.StrategyViewHolder, StrategySession> {

    /**
     * Supplied by the host; it receives the chosen session and the fragment class to open.
     */
    private final FragmentOpener<StrategySession> opener;

    public StrategyViewHolderAdapter(Context context, List<StrategySession> data, FragmentOpener<StrategySession> opener) {
        super(context, data);
        this.opener = opener;
    }

    @Override
    public StrategyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StrategyViewHolder(LayoutInflater.from(context).inflate(R.layout.strategy_row, parent, false));
    }

    @Override
    public void onBindViewHolder(StrategyViewHolder holder, int position) {
        final StrategySession session = dataList.get(position);
        holder.name.setText(session.getName());
        SignalViewHolderAdapter.showProfitLoss(context, holder.profitLoss, session.getProfitLoss());
        // The listener is set again on every bind because holders are recycled; it captures the
        // session of this position, so a reused row never opens the session it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opener.openDataFragment(session, SignalsFragment.class);
            }
        });
    }

    /**
     * Caches the two text views of one row, so binding skips findViewById.
     */
    public static class StrategyViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView profitLoss;

        public StrategyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.strategyName);
            profitLoss = itemView.findViewById(R.id.strategyProfitLoss);
        }
    }
}
