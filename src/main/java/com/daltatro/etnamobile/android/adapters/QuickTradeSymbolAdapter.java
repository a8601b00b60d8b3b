package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick-trade suggestions: symbol and description of each security the server found. The server already
 * matched the text (symbol or name), so the filter keeps every item.
 */
public class QuickTradeSymbolAdapter extends ServerMatchedSecurityAdapter {

    /**
     * Kept so getView can inflate the same layout the parent was given.
     */
    private final int rowLayout;

    public QuickTradeSymbolAdapter(Context context, int rowLayout, List<Security> securities) {
        super(context, rowLayout, securities);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; otherwise the row layout is inflated.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        // The item at this position of the adapter's current list.
        Security security = getItem(position);
        ((TextView) view.findViewById(R.id.quickTradeSymbol)).setText(security.getSymbolDisplay());
        ((TextView) view.findViewById(R.id.quickTradeName)).setText(security.getDescription());
        return view;
    }
}
