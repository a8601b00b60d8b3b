package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.daltatro.etnamobile.android.entities.Security;

import java.util.List;

/**
 * Symbol search suggestions that the server has matched already, so the filter keeps every item; a chosen
 * one fills the search box with its symbol.
 */
public abstract class ServerMatchedSecurityAdapter extends ArrayAdapter<Security> {

    public ServerMatchedSecurityAdapter(Context context, int rowLayout, List<Security> securities) {
        super(context, rowLayout, securities);
    }

    @Override
    public Filter getFilter() {
        // A new filter is handed out on every call, and it never drops any of the server's
        // suggestions.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // This runs off the main thread. The count passes through unchanged and no item is
                // dropped, because the server has already done the matching.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // This text goes into the search box when a suggestion is chosen.
                return ((Security) result).getSymbolDisplay();
            }
        };
    }
}
