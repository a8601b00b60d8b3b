/*
 * Shows the option ticket's legs as RecyclerView rows over a list the caller hands in, which the
 * adapter keeps and changes in place. Each bind wires listeners that edit the row's leg and report
 * it to the processor as EDITED_TICKET_LEG, or remove it and report REMOVED_TICKET_LEG. An option
 * leg whose contract is not yet picked shows a placeholder. Picking a contract reads the
 * underlying's chain from DataManager, and asks OptionChainFragment for the chain when none is
 * stored. Quotes arrive through updateQuote, which re-reads them from DataManager for the matching
 * legs.
 */
package com.daltatro.etnamobile.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.fragment.OptionChainFragment;
import com.daltatro.etnamobile.android.fragment.trade.BaseTradeFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The legs of the option ticket: side, quantity and security of each leg, its bid / ask, and buttons to choose
 * the option of an option leg, to create a price alert and to remove the leg. Every change goes to the
 * processor as EDITED_TICKET_LEG or REMOVED_TICKET_LEG.
 */
public class LegRecyclerAdapter extends RecyclerView.Adapter<LegRecyclerAdapter.LegViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied: addAndNotify and the remove button change the caller's list
     * directly.
     */
    private final List<AdvancedLeg> legs;
    private final Security parentSecurity;
    private final DataProcessor<AdvancedLeg> processor;
    /**
     * Starts as an empty reference, so delegate.get() returns null and the alert button does
     * nothing until setDelegate is called.
     */
    private WeakReference<LegRecyclerAdapterDelegate> delegate = new WeakReference<>(null);

    public LegRecyclerAdapter(Context context, List<AdvancedLeg> legs, Security parentSecurity, DataProcessor<AdvancedLeg> processor) {
        this.context = context;
        this.legs = legs;
        this.parentSecurity = parentSecurity;
        this.processor = processor;
    }

    public void setDelegate(WeakReference<LegRecyclerAdapterDelegate> delegate) {
        this.delegate = delegate;
    }

    public List<AdvancedLeg> getDataList() {
        return legs;
    }

    public AdvancedLeg getDataItem(int position) {
        return legs.get(position);
    }

    public boolean isEmpty() {
        return legs.isEmpty();
    }

    /** Gives the quote to the legs of its security; true when some leg has it. */
    public boolean updateQuote(Quote quote) {
        boolean used = false;
        for (int i = 0; i < legs.size(); i++) {
            AdvancedLeg leg = legs.get(i);
            if (leg.getSecurity() != null && leg.getSecurity().equals(quote.getSecurity())) {
                // The stored quote comes from DataManager for the leg's security, not from the
                // argument, which is only used for matching.
                leg.setQuote(DataManager.getInstance().getQuoteFor(leg.getSecurity()));
                notifyItemChanged(i);
                used = true;
            }
        }
        return used;
    }

    /**
     * A mixed stock-and-option ticket makes both hasOption and hasStock true; an empty ticket
     * makes both false.
     */
    public boolean hasOption() {
        for (AdvancedLeg leg : legs) {
            if (leg.isOption()) return true;
        }
        return false;
    }

    public boolean hasStock() {
        for (AdvancedLeg leg : legs) {
            if (!leg.isOption()) return true;
        }
        return false;
    }

    /**
     * Index must be within 0..size, as List.add requires; the size overload appends at the end.
     */
    public void addAndNotify(int index, AdvancedLeg leg) {
        legs.add(index, leg);
        notifyItemInserted(index);
    }

    public void addAndNotify(AdvancedLeg leg) {
        addAndNotify(legs.size(), leg);
    }

    /** After a leg is added: the option chain of the underlying is asked for when none is known yet. */
    public void processAdding() {
        // The chain is requested only when some option leg still lacks a contract and options()
        // finds nothing stored; with a null parent security options() is always empty.
        if (hasUnchosenOption() && options().isEmpty()) {
            OptionChainFragment.requestChain(parentSecurity);
        }
    }

    /** False when two legs trade the same security on the same side. */
    public boolean checkLegs() {
        // Relies on AdvancedLeg's equals and hashCode: three legs of which two are equal give a
        // set of 2 against a size of 3, so false. An empty list gives true.
        return new HashSet<>(legs).size() == legs.size();
    }

    public void notifyDataItemChanged(int position) {
        // A negative position, such as -1 from a failed indexOf, is ignored rather than passed to
        // RecyclerView.
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return legs.size();
    }

    @Override
    public LegViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LegViewHolder(LayoutInflater.from(context).inflate(R.layout.leg_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final LegViewHolder h, int position) {
        final AdvancedLeg leg = legs.get(position);
        // Decided once per bind and used for the label, the quote text and the alert button's
        // visibility.
        boolean unchosen = isUnchosen(leg);
        h.security.setText(unchosen ? context.getString(R.string.chooseOptionMobile) : leg.getSecurity().getSymbolDisplay());
        Quote quote = leg.getQuote();
        // Shown as "bid / ask", each formatted with the quote's own precision; blank when there is
        // no quote or no contract yet.
        h.quote.setText(quote == null || unchosen ? "" : NumberFormatter.format(quote.getBid(), quote.getPrecision()) + " / " + NumberFormatter.format(quote.getAsk(), quote.getPrecision()));

        // The old listener belongs to whichever leg this recycled row showed before, and check()
        // below would fire it, so it is removed first.
        h.sideGroup.setOnCheckedChangeListener(null);
        BaseTradeFragment.setupButtons(context, h.sideGroup, leg);
        h.sideGroup.check(Side.getButtonIdBySide(leg.getSide()));
        h.sideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Side side = Side.getByButtonId(checkedId);
                // A null side or the leg's current side sends nothing, so re-checking the same
                // button does not report an edit.
                if (side != null && side != leg.getSide()) {
                    leg.setSide(side);
                    processor.processData(ResponseType.EDITED_TICKET_LEG, leg);
                }
            }
        });

        h.quantity.setOnFocusChangeListener(null);
        // Shown as a whole number through longValue, so a stored 2.7 appears as "2".
        h.quantity.setText(leg.getQuantity() == null ? "" : String.valueOf(leg.getQuantity().longValue()));
        h.quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when the field loses focus, not on each keystroke.
                if (hasFocus) return;
                String text = h.quantity.getText().toString().trim();
                // A blank field counts as 0, which falls into the restore branch below.
                double quantity = text.isEmpty() ? 0 : Double.parseDouble(text);
                // Reports only a positive value that differs from the stored one: stored 5, typed
                // 10 sets 10 and reports; typed 5 does nothing.
                if (quantity > 0 && (leg.getQuantity() == null || quantity != leg.getQuantity())) {
                    leg.setQuantity(quantity);
                    processor.processData(ResponseType.EDITED_TICKET_LEG, leg);
                } else if (quantity <= 0) {
                    h.quantity.setText(leg.getQuantity() == null ? "" : String.valueOf(leg.getQuantity().longValue()));
                }
            }
        });

        // Shown for every option leg, even one that already has a contract, so the contract can be
        // changed.
        h.choose.setVisibility(leg.isOption() ? View.VISIBLE : View.GONE);
        h.choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseOption(leg);
            }
        });
        // Hidden for an unchosen option leg because that leg has no contract security to alert on.
        h.alert.setVisibility(unchosen ? View.GONE : View.VISIBLE);
        h.alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is weakly held, so it is null when never set or already collected;
                // the click then does nothing.
                LegRecyclerAdapterDelegate d = delegate.get();
                if (d != null) d.onCreateAlert(leg.getSecurity());
            }
        });
        h.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove uses equals, so the first leg equal to this one is taken out; it is
                // then dropped from DataManager's ticket and reported.
                legs.remove(leg);
                DataManager.getInstance().removeLegFromTicket(leg);
                processor.processData(ResponseType.REMOVED_TICKET_LEG, leg);
            }
        });
    }

    /** Lists the calls and puts of the known chain; the chosen one becomes the leg's security. */
    private void chooseOption(final AdvancedLeg leg) {
        // With no stored chain the dialog is skipped and the chain is requested, so the user must
        // tap again once it has loaded.
        final List<Security> options = options();
        if (options.isEmpty()) {
            OptionChainFragment.requestChain(parentSecurity);
            return;
        }
        // Labels are parallel to options, so the dialog's which index selects the matching
        // Security.
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i).getSymbolDisplay();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.chooseOptionMobile)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces the leg's security in place; what the processor does with the
                        // edit decides how the row is refreshed.
                        leg.setSecurity(options.get(which));
                        processor.processData(ResponseType.EDITED_TICKET_LEG, leg);
                    }
                })
                .show();
    }

    /**
     * Ordered by expiration as DataManager returns them, then by option, with each option's call
     * before its put. Only strikes within OptionChainFragment.STRIKE_RANGE are included, and a
     * null parent security gives an empty list.
     */
    private List<Security> options() {
        List<Security> result = new ArrayList<>();
        if (parentSecurity == null) return result;
        DataManager dm = DataManager.getInstance();
        for (Expiration expiration : dm.getExpirationDatesBySecurity(parentSecurity)) {
            for (Option option : dm.getOptionsBySecurityAndExpirationAndStrikeRange(parentSecurity, expiration, OptionChainFragment.STRIKE_RANGE)) {
                if (option.getCall() != null) result.add(option.getCall().getSecurity());
                if (option.getPut() != null) result.add(option.getPut().getSecurity());
            }
        }
        return result;
    }

    /**
     * An option leg is unchosen unless its security is a WatchListSecurity of type Option; a null
     * security fails instanceof and so counts as unchosen. A stock leg is never unchosen.
     */
    private boolean isUnchosen(AdvancedLeg leg) {
        Security security = leg.getSecurity();
        return leg.isOption() && !(security instanceof WatchListSecurity && ((WatchListSecurity) security).getSecurityType() == EtnaSecurityType.Option);
    }

    private boolean hasUnchosenOption() {
        for (AdvancedLeg leg : legs) {
            if (isUnchosen(leg)) return true;
        }
        return false;
    }

    /**
     * Looks its views up once per inflated leg_row so binds reuse them.
     */
    static class LegViewHolder extends RecyclerView.ViewHolder {
        final TextView security;
        final TextView quote;
        final RadioGroup sideGroup;
        final EditText quantity;
        final Button choose;
        final Button alert;
        final Button remove;

        LegViewHolder(View v) {
            super(v);
            security = v.findViewById(R.id.legSecurityText);
            quote = v.findViewById(R.id.legQuoteText);
            sideGroup = v.findViewById(R.id.legSideGroup);
            quantity = v.findViewById(R.id.legQuantityField);
            choose = v.findViewById(R.id.legChooseButton);
            alert = v.findViewById(R.id.legAlertButton);
            remove = v.findViewById(R.id.legRemoveButton);
        }
    }
}
