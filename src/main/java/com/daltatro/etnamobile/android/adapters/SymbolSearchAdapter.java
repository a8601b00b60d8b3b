/*
 * Draws each server-supplied search suggestion into the given row layout and wires its add/remove
 * button to the DataProcessor. Whether a security is new decides the icon, the accessibility
 * description and the request sent: ADD_SYMBOL_TO_WATCHLIST for a new one,
 * DELETE_SYMBOL_FROM_WATCHLIST otherwise. setAddOptionEnabled hides or shows the button on every
 * row at once.
 */
package com.daltatro.etnamobile.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;

import java.util.ArrayList;

/**
 * The watch list search's suggestions: symbol, description and a button that adds the security to the
 * current watch list or, when it is there already, removes it (only for a list the user may change).
 * The server has matched them already, so the filter keeps them all.
 */
public class SymbolSearchAdapter extends ServerMatchedSecurityAdapter {

    /**
     * Kept here because this class inflates each row itself; the layout must contain searchSymbol,
     * searchDescription and addRemoveSymbolButton.
     */
    private final int rowLayout;
    private final DataProcessor<Security> processor;
    private boolean addOptionEnabled = true;

    public SymbolSearchAdapter(Activity activity, int rowLayout, ArrayList<Security> securities, DataProcessor<Security> processor) {
        super(activity, rowLayout, securities);
        this.rowLayout = rowLayout;
        this.processor = processor;
    }

    /**
     * Redraws the list at once so every visible row shows or hides its button; the option starts
     * enabled.
     */
    public void setAddOptionEnabled(boolean enabled) {
        addOptionEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        final Security security = getItem(position);
        ((TextView) view.findViewById(R.id.searchSymbol)).setText(security.getSymbolDisplay());
        ((TextView) view.findViewById(R.id.searchDescription)).setText(security.getDescription());
        ImageButton button = view.findViewById(R.id.addRemoveSymbolButton);
        button.setVisibility(addOptionEnabled ? View.VISIBLE : View.GONE);
        button.setImageResource(security.isNew() ? R.drawable.action_add_to_watch_list : R.drawable.action_remove_from_watch_list);
        button.setContentDescription(getContext().getString(security.isNew() ? R.string.addToWatchListMobile : R.string.removeFromWatchListMobile));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNew is read at tap time, so the request follows the security's state then, not
                // when the row was drawn.
                processor.processData(security.isNew()
                        ? ResponseType.ADD_SYMBOL_TO_WATCHLIST : ResponseType.DELETE_SYMBOL_FROM_WATCHLIST, security);
            }
        });
        return view;
    }
}
