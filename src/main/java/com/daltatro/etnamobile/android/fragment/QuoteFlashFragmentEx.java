/*
 * Quote header for one security. The security is taken from the host intent, it is subscribed to
 * quotes when the base class calls subscribeToQuotes, and each QUOTE_UPDATE for it redraws four
 * fields from DataManager's cached quote. Each field is coloured through a theme attribute chosen
 * by its FieldBehavior. Subclasses may supply a smaller layout through getLayoutId, and fields
 * missing from that layout are skipped.
 */
package com.daltatro.etnamobile.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.FieldBehavior;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;

import java.util.Collections;

/**
 * The streamed quote of the screen's security in the quote header: last price, change, bid and ask.
 * The security comes from the host's intent, in the order QuoteDetailsActivity reads it.
 */
public class QuoteFlashFragmentEx extends BaseDataFragment {

    /**
     * Null when the intent carries none of the known extras; then nothing is subscribed and no
     * update is shown.
     */
    protected Security security;
    private TextView last, change, bid, ask;

    public QuoteFlashFragmentEx() {
        super(Collections.singletonList(ResponseType.QUOTE_UPDATE));
    }

    /**
     * Subclasses override this for a different layout; the same field ids are looked up in it.
     */
    protected int getLayoutId() {
        return R.layout.quote_flash_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        last = view.findViewById(R.id.lastField);
        change = view.findViewById(R.id.changeField);
        bid = view.findViewById(R.id.bidField);
        ask = view.findViewById(R.id.askField);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before the base handling and drawn after it, so an already cached quote shows at
        // once.
        security = securityOf(getActivity().getIntent());
        super.onActivityCreated(savedInstanceState);
        showQuote();
    }

    static Security securityOf(Intent intent) {
        // The first match wins: an explicit security, then the security of an order or position,
        // then the parent security of a prepared trade.
        if (intent.hasExtra("selectedSecurity")) {
            return (Security) intent.getSerializableExtra("selectedSecurity");
        } else if (intent.hasExtra("orderPositionDetails")) {
            return ((BaseTradeInfo) intent.getSerializableExtra("orderPositionDetails")).getSecurity();
        } else if (intent.hasExtra("initTrade")) {
            return ((Trade) intent.getSerializableExtra("initTrade")).getParentSecurity();
        }
        return null;
    }

    /**
     * Nothing to request here: the values arrive only through the quote subscription.
     */
    @Override
    protected void requestData() {
    }

    @Override
    protected void subscribeToQuotes() {
        if (security != null) {
            DataManager.getInstance().subscribeSymbols(Collections.singletonList(security));
        }
    }

    @Override
    protected void unsubscribeFromQuotes() {
        if (security != null) {
            DataManager.getInstance().unsubscribeSymbols(Collections.singletonList(security));
        }
    }

    @Override
    protected void onMessageOk(Response response) {
        // Updates for other securities share the QUOTE_UPDATE stream and are ignored.
        if (response.getResponseType() == ResponseType.QUOTE_UPDATE && security != null
                && security.equals(((Quote) response.getResult()).getSecurity())) {
            showQuote();
        }
    }

    private void showQuote() {
        Quote quote = DataManager.getInstance().getQuoteFor(security);
        Context context = getContext();
        // Nothing is drawn before a quote is cached, or once the fragment is detached and has no
        // context.
        if (quote == null || context == null) {
            return;
        }
        int precision = quote.getPrecision();
        setText(last, FieldFormatUtil.getNumberFormatted(context, quote.getLast(), precision), quote.getLastChangeValue());
        setText(change, FieldFormatUtil.getValueAndPercentsFormatted(context, 1, quote.getChange(), precision, quote.getChangePc(), security),
                FieldFormatUtil.getFieldBehaviorFormatted(quote.getChange()));
        // Sizes are formatted with 0 decimals, and prices with the quote's precision.
        setText(bid, getString(R.string.bidFlashMobile, FieldFormatUtil.getNumberFormatted(context, quote.getBid(), precision),
                FieldFormatUtil.getNumberFormatted(context, quote.getBidSize(), 0)), quote.getBidChangeValue());
        setText(ask, getString(R.string.askFlashMobile, FieldFormatUtil.getNumberFormatted(context, quote.getAsk(), precision),
                FieldFormatUtil.getNumberFormatted(context, quote.getAskSize(), 0)), quote.getAskChangeValue());
    }

    private void setText(TextView view, String text, FieldBehavior behavior) {
        // A layout may lack a field; findViewById then gave null, and the field is skipped.
        if (view == null) {
            return;
        }
        view.setText(text);
        TypedValue color = new TypedValue();
        // The behaviour names a theme attribute; the colour is applied only when the theme
        // resolves it, otherwise the previous colour stays.
        if (behavior != null && getContext().getTheme().resolveAttribute(behavior.getColorId(), color, true)) {
            view.setTextColor(color.data);
        }
    }
}
