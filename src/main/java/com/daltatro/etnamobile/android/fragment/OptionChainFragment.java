/*
 * Option chain screen for one underlying, read from the host intent. Expirations come from
 * DataManager's cache and are shown in a spinner. Choosing one shows its cached options at once
 * and asks the server for fresh ones, and the matching GET_EXPIRATIONS and GET_OPTIONS answers
 * redraw from the cache. Each row binds the call and put quotes of one strike, quote updates
 * redraw the list, and tapping a cell adds or removes that option as a leg in DataManager's shared
 * ticket, which the ticket button opens in the option trade screen. requestChain loads a whole
 * chain without a screen.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.Expiration;
import com.daltatro.etnamobile.android.entities.Option;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.GetOptionsOperation;
import com.daltatro.etnamobile.android.entities.operations.SecurityOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.trade.OptionTradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExpirationsMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetOptionsMessage;
import com.daltatro.etnamobile.android.utils.NumberFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The option chain of the security: its expirations, and for the chosen one the strikes with their call and put.
 * Tapping a call or a put puts it on the option ticket as a leg (or takes it off); the ticket button opens the
 * option ticket with the chosen legs.
 */
public class OptionChainFragment extends BaseDataFragment {

    /** Strikes each side of the money asked for (0 = all of them). */
    public static final int STRIKE_RANGE = 0;

    /**
     * Underlying from the intent's "selectedSecurity"; the whole screen works on it.
     */
    private Security security;
    /**
     * Mirrors the spinner: spinner position i is expirations.get(i).
     */
    private final List<Expiration> expirations = new ArrayList<>();
    /**
     * One entry per strike of the selected expiration; the adapter's rows and the quote
     * subscription both use this list.
     */
    private final List<Option> options = new ArrayList<>();
    private ArrayAdapter<String> expirationAdapter;
    private ChainAdapter chainAdapter;
    private Spinner expirationPicker;
    private TextView emptyLabel;
    private Button ticketButton;

    public OptionChainFragment() {
        super(Arrays.asList(ResponseType.GET_EXPIRATIONS, ResponseType.GET_OPTIONS, ResponseType.QUOTE_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.option_chain_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        security = (Security) getActivity().getIntent().getSerializableExtra("selectedSecurity");
        View v = getView();
        expirationPicker = v.findViewById(R.id.optionExpirationPicker);
        emptyLabel = v.findViewById(R.id.optionChainEmpty);
        ticketButton = v.findViewById(R.id.optionTicketButton);
        // The adapter starts empty; showExpirations fills it.
        expirationAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        expirationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expirationPicker.setAdapter(expirationAdapter);
        expirationPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cached options show right away, while the request below fetches them again.
                showOptions();
                requestOptions(security, expirations.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        chainAdapter = new ChainAdapter();
        initRecyclerView((RecyclerView) v.findViewById(R.id.optionChainList), chainAdapter);
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTicket();
            }
        });
        // Fills the spinner from what is already cached, before any answer arrives.
        showExpirations();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The legs live in DataManager, so after returning from another screen the highlights and
        // the count are read again.
        chainAdapter.notifyDataSetChanged();
        updateTicketButton();
    }

    @Override
    protected void requestData() {
        if (security != null) {
            // With no security in the intent nothing is asked, and the list stays empty.
            sendMessage(new GetExpirationsMessage(new SecurityOperation(ticket(), security.getId())));
        }
    }

    @Override
    protected void subscribeToQuotes() {
        DataManager.getInstance().subscribeOptionsToQuotes(options);
    }

    @Override
    protected void unsubscribeFromQuotes() {
        DataManager.getInstance().unsubscribeOptionsFromQuotes();
    }

    @Override
    protected void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case GET_EXPIRATIONS:
                // Answers for other securities, such as those asked for by requestChain, are
                // ignored.
                if (security.getId().equals(((SecurityOperation) response.getMessage().getData()).getSecurityId())) {
                    showExpirations();
                }
                break;
            case GET_OPTIONS:
                GetOptionsOperation operation = (GetOptionsOperation) response.getMessage().getData();
                // requestChain asks for every expiration, so only the one shown in the spinner
                // triggers a redraw.
                if (security.getId().equals(operation.getSecurityId()) && operation.getExpiration().equals(selectedExpiration())) {
                    showOptions();
                }
                break;
            case QUOTE_UPDATE:
                chainAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void showExpirations() {
        expirations.clear();
        expirations.addAll(DataManager.getInstance().getExpirationDatesBySecurity(security));
        List<String> labels = new ArrayList<>();
        // The date is formatted in UTC so the label shows the same day in any device time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Expiration expiration : expirations) {
            labels.add(format.format(new Date(expiration.getDate())) + " " + getString(expiration.getTypeNameCode()));
        }
        updateAdapter(expirationAdapter, labels);
        // Picks the first expiration only when nothing is selected yet, which keeps the user's
        // choice on a reload; the selection then fires onItemSelected and the options request.
        if (!expirations.isEmpty() && expirationPicker.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            expirationPicker.setSelection(0);
        }
        emptyLabel.setVisibility(expirations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showOptions() {
        options.clear();
        Expiration expiration = selectedExpiration();
        if (expiration != null) {
            options.addAll(DataManager.getInstance().getOptionsBySecurityAndExpirationAndStrikeRange(security, expiration, STRIKE_RANGE));
        }
        chainAdapter.notifyDataSetChanged();
        // Quotes for the new list are subscribed here only while the screen is resumed.
        if (isResumed()) {
            subscribeToQuotes();
        }
    }

    private Expiration selectedExpiration() {
        int position = expirationPicker.getSelectedItemPosition();
        // Guards INVALID_POSITION (-1) and a position left over from a longer list; null means no
        // options are loaded.
        return position >= 0 && position < expirations.size() ? expirations.get(position) : null;
    }

    /** Puts the option on the ticket as a leg, or takes it off when it is there. */
    private void toggleLeg(Option.OptionType type) {
        if (type == null) {
            return;
        }
        // The leg is rebuilt from the option each time, and DataManager decides whether it is
        // already on the ticket.
        AdvancedLeg leg = legOf(type.getSecurity());
        if (DataManager.getInstance().isSelected(leg)) {
            DataManager.getInstance().removeLegFromTicket(leg);
        } else {
            DataManager.getInstance().addLegToTicket(leg);
        }
        chainAdapter.notifyDataSetChanged();
        updateTicketButton();
    }

    private AdvancedLeg legOf(Security option) {
        UserSettings settings = DataManager.getInstance().getUserSettings();
        // Every leg is a buy; its quantity comes from the user settings, or is 1 when there are
        // none.
        return new AdvancedLeg(Side.Buy, settings != null ? settings.getOptions() : 1, option);
    }

    private void updateTicketButton() {
        int count = DataManager.getInstance().getLegsForTicket().size();
        ticketButton.setText(getString(R.string.openTicketMobile, count));
        // The count goes into the label, and the button is disabled while it is zero.
        ticketButton.setEnabled(count > 0);
    }

    private void openTicket() {
        // The starting leg only satisfies the constructor; the next lines replace the legs with
        // the ticket's legs, in the ticket's order.
        Trade trade = new Trade(new AdvancedLeg(security, null));
        trade.getLegs().clear();
        trade.getLegs().addAll(DataManager.getInstance().getLegsForTicket());
        // The trade screen gets the fragment class to show, the underlying and the prepared trade.
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                .putExtra("fragmentClassData", OptionTradeFragment.class)
                .putExtra("selectedSecurity", security)
                .putExtra("initTrade", trade));
    }

    private static String ticket() {
        try {
            return AccountInfoStoreManager.getTicket();
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
            return null;
        }
    }

    private static void requestOptions(Security underlying, Expiration expiration) {
        // Sent through DataManager rather than the fragment, so it also works from the static
        // requestChain.
        DataManager.getInstance().sendMessage(new GetOptionsMessage(new GetOptionsOperation(ticket(), underlying.getId(), expiration, STRIKE_RANGE)));
    }

    /** Asks for the whole chain of the underlying (its expirations, then the options of each). */
    public static void requestChain(final Security underlying) {
        final DataManager dm = DataManager.getInstance();
        // When expirations are already cached, options are asked for each of them at once, with no
        // expirations request.
        if (!dm.getExpirationDatesBySecurity(underlying).isEmpty()) {
            for (Expiration expiration : dm.getExpirationDatesBySecurity(underlying)) {
                requestOptions(underlying, expiration);
            }
            return;
        }
        // The listener is registered before the request is sent, so the answer cannot arrive
        // before anything is listening; it runs on the main thread.
        dm.addSubscriber(new Handler(Looper.getMainLooper()) {
            private boolean done;

            @Override
            public void handleMessage(Message msg) {
                Response response = (Response) msg.obj;
                // Acts once, on the first successful answer for this underlying; answers for other
                // securities or with an error are skipped, and done stops a later answer from
                // asking again.
                if (!done && !response.isExceptionThrown()
                        && underlying.getId().equals(((SecurityOperation) response.getMessage().getData()).getSecurityId())) {
                    done = true;
                    for (Expiration expiration : dm.getExpirationDatesBySecurity(underlying)) {
                        requestOptions(underlying, expiration);
                    }
                }
            }
        }, ResponseType.GET_EXPIRATIONS);
        dm.sendMessage(new GetExpirationsMessage(new SecurityOperation(ticket(), underlying.getId())));
    }

    private class ChainAdapter extends RecyclerView.Adapter<ChainAdapter.Row> {

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.option_chain_row, parent, false));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            final Option option = options.get(position);
            // A strike row has a call, a put or both; the strike is read from whichever is
            // present.
            Security any = option.getCall() != null ? option.getCall().getSecurity() : option.getPut().getSecurity();
            // The strike is shown with 2 decimals whatever the quote precision.
            row.strike.setText(NumberFormatter.format(((WatchListSecurity) any).getStrikePrice(), 2));
            bindCell(row.call, option.getCall());
            bindCell(row.put, option.getPut());
        }

        private void bindCell(TextView cell, final Option.OptionType type) {
            // Rows are recycled, so an empty side must clear the text, click handler and highlight
            // left by an earlier row.
            if (type == null) {
                cell.setText("");
                cell.setOnClickListener(null);
                cell.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            Quote quote = DataManager.getInstance().getQuoteFor(type.getSecurity());
            // Before a quote arrives the cell shows the option's symbol; after that it shows bid /
            // ask at the quote's precision.
            cell.setText(quote == null ? type.getSecurity().getSymbolDisplay()
                    : NumberFormatter.format(quote.getBid(), quote.getPrecision()) + " / " + NumberFormatter.format(quote.getAsk(), quote.getPrecision()));
            // Selection is read from the ticket on each bind, so notifyDataSetChanged after a
            // toggle updates the highlight.
            boolean selected = DataManager.getInstance().isSelected(legOf(type.getSecurity()));
            cell.setSelected(selected);
            cell.setBackgroundColor(selected ? ContextCompat.getColor(cell.getContext(), R.color.optionSelected) : Color.TRANSPARENT);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLeg(type);
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class Row extends RecyclerView.ViewHolder {
            final TextView call;
            final TextView strike;
            final TextView put;

            Row(View v) {
                super(v);
                call = v.findViewById(R.id.optionCallCell);
                strike = v.findViewById(R.id.optionStrikeCell);
                put = v.findViewById(R.id.optionPutCell);
            }
        }
    }
}
