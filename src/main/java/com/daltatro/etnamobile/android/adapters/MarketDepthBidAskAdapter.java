/*
 * Shows one side of the market depth book as rows of price, size and market maker. update filters
 * out levels with no size before handing the rest to BaseViewHolderAdapter, so positions in
 * dataList match the visible rows. The precision given at construction formats every price, and a
 * tap passes the level to the opener to open TradeFragment.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.FragmentOpener;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of the book: price, size and market maker of each level. A level of size 0 has gone and
 * is left out. Tapping a level asks the opener for a ticket at that level.
 */
public class MarketDepthBidAskAdapter extends BaseViewHolderAdapter<MarketDepthBidAskAdapter.LevelViewHolder, MarketDepthUpdateEntity> {

    private final FragmentOpener<MarketDepthUpdateEntity> opener;
    /**
     * Fixed for the adapter's lifetime; a book of another precision needs a new adapter.
     */
    private final int precision;

    public MarketDepthBidAskAdapter(Context context, FragmentOpener<MarketDepthUpdateEntity> opener, int precision) {
        // No data at first; rows appear once update is called.
        super(context, null);
        this.opener = opener;
        this.precision = precision;
    }

    @Override
    public void update(List<MarketDepthUpdateEntity> data) {
        // Filters into a new list, leaving the caller's list unchanged: sizes 100, 0, null and 50
        // keep the first and last levels.
        List<MarketDepthUpdateEntity> levels = new ArrayList<>();
        for (MarketDepthUpdateEntity level : data) {
            if (level.getSize() != null && level.getSize() > 0) {
                levels.add(level);
            }
        }
        super.update(levels);
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(context).inflate(R.layout.market_data_row, parent, false));
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        final MarketDepthUpdateEntity level = dataList.get(position);
        holder.first.setText(FieldFormatUtil.getNumberFormatted(context, level.getPrice(), precision));
        holder.second.setText(FieldFormatUtil.getVolumeFormatted(context, level.getSize()));
        holder.third.setText(level.getMarketMaker());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level itself is passed, so the ticket opens with that level's data.
                opener.openDataFragment(level, TradeFragment.class);
            }
        });
    }

    /** A row of three columns (market_data_row). */
    public static class LevelViewHolder extends RecyclerView.ViewHolder {
        /**
         * Column meaning depends on the adapter: price, size and market maker here, last, volume
         * and time in MarketDepthTradesAdapter.
         */
        final TextView first;
        final TextView second;
        final TextView third;

        public LevelViewHolder(View view) {
            super(view);
            first = view.findViewById(R.id.marketDataFirst);
            second = view.findViewById(R.id.marketDataSecond);
            third = view.findViewById(R.id.marketDataThird);
        }
    }
}
