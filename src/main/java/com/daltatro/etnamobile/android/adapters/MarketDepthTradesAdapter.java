/*
 * Shows trades in the three-column market_data_row layout, reusing MarketDepthBidAskAdapter's
 * holder, with prices formatted at the precision fixed at construction.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * The latest trades, newest first: price, size and time of each.
 */
public class MarketDepthTradesAdapter extends BaseViewHolderAdapter<MarketDepthBidAskAdapter.LevelViewHolder, Quote> {

    protected final int precision;

    public MarketDepthTradesAdapter(Context context, int precision) {
        // No data at first; rows come from the base adapter's update.
        super(context, null);
        this.precision = precision;
    }

    @Override
    public MarketDepthBidAskAdapter.LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketDepthBidAskAdapter.LevelViewHolder(LayoutInflater.from(context).inflate(R.layout.market_data_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MarketDepthBidAskAdapter.LevelViewHolder holder, int position) {
        // The trade's last price, volume and time fill the three columns; trade rows get no click
        // handler.
        Quote trade = dataList.get(position);
        holder.first.setText(FieldFormatUtil.getNumberFormatted(context, trade.getLast(), precision));
        holder.second.setText(FieldFormatUtil.getVolumeFormatted(context, trade.getVolume()));
        holder.third.setText(trade.getTime());
    }

}
