package com.daltatro.etnamobile.android.adapters;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.fragment.watchlist.QuoteTableModel;

import java.util.ArrayList;

/** The watch list as a table: the symbol column fixed, the quote columns the model shows. */
public class QuotesTableAdapter extends BaseTFHAdapter<WatchListSecurity> {

    /**
     * Adds nothing to BaseTFHAdapter but fixing the item type to WatchListSecurity. The model
     * decides the columns.
     */
    public QuotesTableAdapter(Context context, QuoteTableModel model, ArrayList<WatchListSecurity> securities) {
        super(context, model, securities);
    }
}
