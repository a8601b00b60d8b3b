/*
 * Reads one numeric value from a watch list row's quote, picked by a Kind that also supplies the
 * field's title resource. The value columns use the same object both to sort and to get the value
 * they display.
 */
package com.daltatro.etnamobile.android.fragment.watchlist.fields;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;

/**
 * A quote value of a watch list row; a row without a quote (or without the value) sorts last.
 */
public class QuoteSortableField extends SortableField<WatchListSecurity, Double> {

    /**
     * Each constant carries the string resource that getTitleResId returns as the field's title.
     */
    public enum Kind {
        LAST(R.string.wlLastColumn), CHANGE(R.string.wlChangeColumn), CHANGE_PC(R.string.wlChangePcColumn),
        BID(R.string.wlBidColumn), ASK(R.string.wlAskColumn), VOLUME(R.string.volumeFieldMobile),
        HIGH(R.string.highFieldMobile), LOW(R.string.lowFieldMobile);

        final int titleRes;

        Kind(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    private final Kind kind;

    public QuoteSortableField(Kind kind) {
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public int getTitleResId() {
        return kind.titleRes;
    }

    @Override
    public Double getField(WatchListSecurity item) {
        Quote q = item.getQuote();
        // A row without a quote gives null for every kind.
        if (q == null) {
            return null;
        }
        switch (kind) {
            case LAST: return q.getLast();
            case CHANGE: return q.getChange();
            case CHANGE_PC: return q.getChangePc();
            case BID: return q.getBid();
            case ASK: return q.getAsk();
            case VOLUME: return q.getTotalDailyVolume();
            case HIGH: return q.getHigh();
            // Of the present constants, only LOW reaches the default branch.
            default: return q.getLow();
        }
    }
}
