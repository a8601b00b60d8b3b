/*
 * Reuses the trades adapter's three-column rows and price precision to list trades: the first
 * column holds the trade time as received, the second the last price at that precision, and the
 * third the formatted volume.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.adapters.MarketDepthBidAskAdapter.LevelViewHolder;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

/**
 * Time and sales, newest first: time, price and size of each trade.
 */
public class TimeAndSalesTradesAdapter extends MarketDepthTradesAdapter {

    public TimeAndSalesTradesAdapter(Context context, int precision) {
        super(context, precision);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        Quote trade = dataList.get(position);
        holder.first.setText(trade.getTime());
        holder.second.setText(FieldFormatUtil.getNumberFormatted(context, trade.getLast(), precision));
        holder.third.setText(FieldFormatUtil.getVolumeFormatted(context, trade.getVolume()));
    }
}
