/*
 * Shows one strategy's signal list and its profit and loss on a screen whose other parts are
 * already described above this class. Setup binds the views and adapter to the signal book of the
 * session that DataManager holds. Page requests go out through sendPageRequest, guarded by the
 * shared loading flag and nextPage counter. Responses come back through onMessageOk, which updates
 * that same book's list and redraws it. Subscribing re-registers for strategy content and quotes,
 * and it reloads the first page if the book is empty.
 */
package com.daltatro.etnamobile.android.fragment.strategy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.adapters.SignalViewHolderAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.SignalUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategyPLUpdateEntity;
import com.daltatro.etnamobile.android.entities.StrategySession;
import com.daltatro.etnamobile.android.entities.StrategySignal;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.GetSignalsOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseDataFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSignalsMessage;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The signals of one strategy (argument STRATEGY_ID), newest first, loaded page by page as the list is
 * scrolled to its end and kept live: new signals and the strategy's profit and loss stream in, each
 * signal's profit follows its quote.
 */
public class SignalsFragment extends BaseDataFragment {

    /**
     * Null when DataManager has no strategy with this id; every handler below then returns early.
     */
    private StrategySession session;
    private Long strategyId;
    private SignalViewHolderAdapter adapter;
    private TextView profitLossView;
    private View progressBar;
    private View emptyLabel;
    /**
     * Index of the page the next request asks for: reset to 0 by requestData, raised by one on
     * each page response for this strategy.
     */
    private int nextPage;
    /**
     * True from sending a page request until its response or error arrives, so at most one page is
     * requested at a time.
     */
    private boolean loading;

    public SignalsFragment() {
        // The response types this fragment receives in onMessageOk and onMessageError.
        super(Arrays.asList(ResponseType.GET_SIGNALS_PAGE, ResponseType.SIGNAL_UPDATE, ResponseType.STRATEGY_PL,
                ResponseType.QUOTE_UPDATE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signals_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The id arrives as a Serializable Long, which is also used as text when matching update
        // ids below.
        strategyId = (Long) getArguments().getSerializable("STRATEGY_ID");
        session = DataManager.getInstance().getStrategyById(strategyId);
        // For an unknown strategy the base setup still runs before the activity closes; the views
        // stay unbound and session stays null.
        if (session == null) {
            super.onActivityCreated(savedInstanceState);
            getActivity().finish();
            return;
        }
        getActivity().setTitle(session.getName());
        View root = getView();
        profitLossView = root.findViewById(R.id.strategyProfitLoss);
        progressBar = root.findViewById(R.id.progressBar);
        emptyLabel = root.findViewById(R.id.emptySignalsLabel);
        // The adapter is built over the session's own signal list, which the responses below fill
        // and recalculate.
        adapter = new SignalViewHolderAdapter(getActivity(), session.getSignalsBook().getSignals());
        adapter.sort(newestFirst);
        RecyclerView list = initRecyclerView((RecyclerView) root.findViewById(R.id.dataList), adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list cannot scroll further down, so
                // reaching the bottom asks for more.
                if (!recyclerView.canScrollVertically(1)) {
                    requestNextPage();
                }
            }
        });
        showProfitLoss(session.getProfitLoss());
        super.onActivityCreated(savedInstanceState);
    }

    /** The first page; the strategy's stored signals start over. */
    @Override
    protected void requestData() {
        // Starting again at page 0 means the first response refills the list from the newest
        // signals.
        nextPage = 0;
        sendPageRequest();
    }

    /** The next page, when the strategy has more signals than are loaded and none is on its way. */
    private void requestNextPage() {
        // A page is asked for only while fewer signals are loaded than the book's total count. For
        // example, 40 loaded of 55 sends a request, while 55 of 55 sends nothing.
        if (session != null && !loading && session.getSignalsBook().getSignals().size() < session.getSignalsBook().getSignalsCount()) {
            sendPageRequest();
        }
    }

    private void sendPageRequest() {
        try {
            // loading is set before showProgress so the spinner shows and the empty label hides
            // while the request is out.
            loading = true;
            showProgress();
            sendMessage(new GetSignalsMessage(new GetSignalsOperation(AccountInfoStoreManager.getTicket(), strategyId, nextPage)));
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        }
    }

    /** Unsubscribing clears the strategy's signals, so coming back loads them again. */
    @Override
    protected void subscribeToQuotes() {
        if (session == null) {
            return;
        }
        DataManager.getInstance().subscribeStrategyContent(session);
        DataManager.getInstance().subscribeQuotesForSignals(session);
        // The first page is requested only when nothing is loaded and no request is already on its
        // way.
        if (!loading && session.getSignalsBook().getSignals().isEmpty()) {
            requestData();
        }
    }

    @Override
    protected void unsubscribeFromQuotes() {
        if (session == null) {
            return;
        }
        DataManager.getInstance().unsubscribeQuotesForSignals();
        DataManager.getInstance().unsubscribeStrategyContent(session);
    }

    @Override
    protected void onMessageOk(Response response) {
        if (session == null) {
            return;
        }
        switch (response.getResponseType()) {
            case GET_SIGNALS_PAGE:
                // Page responses are matched by the session id in the sent operation, so another
                // strategy's page does not advance nextPage or clear loading.
                if (((GetSignalsOperation) response.getMessage().getData()).getSessionId() == strategyId) {
                    loading = false;
                    nextPage++;
                    // The quote subscription is renewed so that securities in the newly loaded
                    // signals also get quote updates.
                    DataManager.getInstance().subscribeQuotesForSignals(session);
                    showSignals();
                }
                break;
            case SIGNAL_UPDATE:
                // The update carries the scanner session id as text, so it is compared with
                // strategyId's string form.
                if (strategyId.toString().equals(((SignalUpdateEntity) response.getResult()).getScannerSessionId())) {
                    DataManager.getInstance().subscribeQuotesForSignals(session);
                    showSignals();
                }
                break;
            case STRATEGY_PL:
                StrategyPLUpdateEntity pl = (StrategyPLUpdateEntity) response.getResult();
                if (strategyId.toString().equals(pl.getId())) {
                    showProfitLoss(pl.getProfitLoss());
                }
                break;
            case QUOTE_UPDATE:
                Quote quote = (Quote) response.getResult();
                boolean changed = false;
                // Every signal on the quoted security is recalculated from DataManager's current
                // quote for that security.
                for (StrategySignal signal : session.getSignalsBook().getSignals()) {
                    if (signal.getSecurity() != null && signal.getSecurity().equals(quote.getSecurity())) {
                        signal.calculate(DataManager.getInstance().getQuoteFor(signal.getSecurity()));
                        changed = true;
                    }
                }
                // The list is redrawn only if at least one signal matched the quote.
                if (changed) {
                    showSignals();
                }
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        // A failed page clears loading, so scrolling to the end can retry, and the spinner is
        // hidden.
        if (response.getResponseType() == ResponseType.GET_SIGNALS_PAGE) {
            loading = false;
            showProgress();
        }
        return super.onMessageError(response);
    }

    private void showSignals() {
        // showProgress follows the adapter update so the empty label reflects the new item count.
        updateAdapter(adapter, session.getSignalsBook().getSignals());
        showProgress();
    }

    private void showProgress() {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // The empty label shows only when no request is out and the adapter holds no signals.
        emptyLabel.setVisibility(!loading && adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showProfitLoss(Double profitLoss) {
        SignalViewHolderAdapter.showProfitLoss(getContext(), profitLossView, profitLoss);
    }

    /** Dates are ISO text, so text order is time order; signals without a date go last. */
    private final Comparator<StrategySignal> newestFirst = new Comparator<StrategySignal>() {
        @Override
        public int compare(StrategySignal a, StrategySignal b) {
            if (a.getDate() == null || b.getDate() == null) {
                // When a has no date and b does, the result is 1, so a sorts after b. When a is
                // dated and b is not, the result is -1. When both lack a date, they count as
                // equal.
                return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
            }
            // The arguments are swapped so a later date compares first, which gives descending
            // order.
            return b.getDate().compareTo(a.getDate());
        }
    };
}
