package com.daltatro.etnamobile.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

import java.util.ArrayList;

/**
 * The quick alert search's suggestions: symbol, description and an alert button that opens the alert
 * form for the security (CREATE_ALERT_INTERNAL). The server has matched them already, so the filter
 * keeps them all.
 */
public class PriceAlertSearchSymbolAdapter extends ServerMatchedSecurityAdapter {

    /**
     * Kept so getView can inflate the same layout the parent was given.
     */
    private final int rowLayout;
    private final DataProcessor<Security> processor;

    public PriceAlertSearchSymbolAdapter(Activity activity, int rowLayout, ArrayList<Security> securities, DataProcessor<Security> processor) {
        super(activity, rowLayout, securities);
        this.rowLayout = rowLayout;
        this.processor = processor;
    }

    /** Any found security can get an alert. */
    public boolean isAddOptionEnabled() {
        // Fixed: every security found can get an alert.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Its button listener is replaced on each call, so it sends the
        // security now shown.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        final Security security = getItem(position);
        ((TextView) view.findViewById(R.id.searchSymbol)).setText(security.getSymbolDisplay());
        ((TextView) view.findViewById(R.id.searchDescription)).setText(security.getDescription());
        view.findViewById(R.id.addAlertButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hands over the row's security.
                processor.processData(ResponseType.CREATE_ALERT_INTERNAL, security);
            }
        });
        return view;
    }
}
