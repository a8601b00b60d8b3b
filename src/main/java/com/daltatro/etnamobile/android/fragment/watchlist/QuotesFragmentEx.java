/*
 * Shows the quotes of the current watchlist either as a fixed-header table or as a grid of tiles,
 * and lets the user search for symbols to add to, remove from or open from that list. Server
 * responses reach onMessageOk. Quote and chart updates there refresh single rows, and a returned,
 * deleted or renamed list re-runs setupCurrentWatchlist. setupCurrentWatchlist chooses the list
 * from the activity intent, DataManager's stored current list or a fresh copy by id, subscribes it
 * to quotes and fills QuoteMasterAdapter, which forwards every call to whichever of its two
 * adapters the current mode selects. While the exchange is open, a java.util.Timer keeps asking
 * DataManager to refresh the list's charts, and unsubscribeFromQuotes stops it.
 */
package com.daltatro.etnamobile.android.fragment.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.TraderApplication;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.DetailsActivity;
import com.daltatro.etnamobile.android.activity.QuoteScreenEditorActivity;
import com.daltatro.etnamobile.android.activity.SecurityDetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseTFHAdapter;
import com.daltatro.etnamobile.android.adapters.QuotesTableAdapter;
import com.daltatro.etnamobile.android.adapters.QuotesTileAdapter;
import com.daltatro.etnamobile.android.adapters.SymbolSearchAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.ChartDataRequest;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.ChartDataResponse;
import com.daltatro.etnamobile.android.entities.responses.LongResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.entities.tfh.BaseSortableTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHColumn;
import com.daltatro.etnamobile.android.entities.tfh.BaseTFHModel;
import com.daltatro.etnamobile.android.entities.tfh.CellViewHolder;
import com.daltatro.etnamobile.android.entities.tfh.SortableField;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.fragment.watchlist.columns.WatchListSecuritySortableColumn;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.ChangePercentSortableField;
import com.daltatro.etnamobile.android.fragment.watchlist.fields.LastSortableField;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddSymbolToWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.ChartDataMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteSymbolFromWatchlistMessage;
import com.daltatro.etnamobile.android.utils.Logger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DataProcessor<Security> so the symbol search adapter, the tile adapter and table row
 * clicks can all send add, delete and select actions back into processData.
 */
public class QuotesFragmentEx extends BaseSearchableFragment implements DataProcessor<Security> {
    public static final String TAG = "watchlistFragment";
    /**
     * The list on screen. It stays null until a list is resolved, and while it is null,
     * processData shows an alert instead of sending anything. It keeps its old value when a lookup
     * in setupCurrentWatchlist returns null.
     */
    public WatchList currentWatchList;
    /**
     * Created in onActivityCreated, so it is null before then. initMenu checks for that case, but
     * onMessageOk and setupCurrentWatchlist use it without a check.
     */
    public QuoteMasterAdapter adapter;

    /// Timer that refreshes the requested watchlist charts every 5 minutes
    private static final int REFRESH_RATE = 5 * 60 * 1000; /* 5 Minutes between charts refresh */
    /**
     * Both values are in milliseconds, as java.util.Timer expects. initTimers adds a share of
     * REFRESH_RATE to this delay for each task index: with one task, the first run comes after
     * 300000 ms and then repeats every 300000 ms.
     */
    private static final int REFRESH_DELAY = 5 * 60 * 1000;  /* Wait 5 minutes before starting refreshing the charts */
    /**
     * Created lazily by initTimers and set back to null by cancelTimers, because a cancelled
     * java.util.Timer refuses any further schedule call.
     */
    private Timer refreshTimer;
    /**
     * initTimers only adds a task when this list is empty, so it holds at most one task.
     * cancelTimers cancels its tasks and clears it, so a fresh task is built next time.
     */
    private List<TimerTask> refreshTimerTasks;
    /**
     * Set true only after processData has sent an add or delete message. The next ADD or DELETE
     * response shows a toast and clears it, so responses the user did not start from this screen
     * show no toast.
     */
    private boolean waitingForWatchListUpdate = false;
    /**
     * Label shown when the visible adapter has no rows. Its text depends on whether any watchlist
     * is current.
     */
    private TextView emptyMessageView;
    public QuotesFragmentEx() {
        // The response types handed to the base class. onMessageOk and onMessageError switch over
        // these, and GET_USER_INFO has no case of its own here, so only super.onMessageOk handles
        // it.
        super(Arrays.asList(
                ResponseType.GET_WATCHLISTS,
                ResponseType.DELETE_WATCHLIST,
                ResponseType.RENAME_WATCHLIST,
                ResponseType.SEARCH_WATCHLIST_SYMBOL,
                ResponseType.ADD_SYMBOL_TO_WATCHLIST,
                ResponseType.DELETE_SYMBOL_FROM_WATCHLIST,
                ResponseType.QUOTE_UPDATE,
                ResponseType.VIEW_CHART,
                ResponseType.GET_USER_INFO,
                ResponseType.EXCHANGE_STATUS_UPDATE
        ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, and the fragment attaches it. Child views
        // are looked up later in onActivityCreated, once getView() returns this layout.
        return inflater.inflate(R.layout.quotes_list_ex, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The label may be absent from the layout, which is why setupCurrentWatchlist null-checks
        // it.
        emptyMessageView = (TextView) getView().findViewById(R.id.emptyWLLabel);
        // Set up symbol search
        mSymbolArrayAdapter = new SymbolSearchAdapter(getActivity(),
                R.layout.quote_search_row, new ArrayList<Security>(), this);

        // The search adapter was created just above with an empty list and this fragment as its
        // DataProcessor, so its rows can call processData. Search results fill it later through
        // updateSearchSymbolList.
        setupAutoComplete(R.string.enterSymbolHintMobile);
        // The editor listener below treats this action, or an Enter key, as "add the top
        // suggestion".
        mAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions the KeyEvent can be null, so it is checked before getKeyCode is
                // read.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only the first suggestion is added, and only when isNew() is true;
                    // checkSymbolsPresence clears that flag for symbols already in the list. For
                    // such a symbol, Enter is consumed and nothing is sent.
                    if (mSymbolArrayAdapter != null && !mSymbolArrayAdapter.isEmpty() && mSymbolArrayAdapter.getItem(0).isNew())
                    {
                        // processData hides the keyboard, toggles the row's new flag and sends the
                        // add message.
                        processData(ResponseType.ADD_SYMBOL_TO_WATCHLIST, mSymbolArrayAdapter.getItem(0));
                        /// Clear search list and text field
                        if (mAutoCompleteTextView != null && mAutoCompleteTextView.isPopupShowing()) {
                            // The dropdown is closed and the text cleared only while the popup is
                            // showing; otherwise the typed text stays.
                            mAutoCompleteTextView.dismissDropDown();
                            mAutoCompleteTextView.getText().clear();
                        }
                    }

                    // Returning true tells the framework the action was handled, even when nothing
                    // was added.
                    return true;
                }

                return false;
            }
        });

        // Init list adapters
        adapter = new QuoteMasterAdapter(getContext(), getView(), this);
        // The mode saved in user defaults is restored here. The host activity must be a
        // BaseToolbarActivity, or this cast fails.
        adapter.init(getContext(), ((BaseToolbarActivity) getActivity()).getToolbar(), TraderApplication.userDefaultsEx.getQuoteMasterAdapterMode());
    }

    @Override
    public void initMenu(final Toolbar toolbar) {
        // Init menu
        toolbar.inflateMenu(R.menu.watchlist_menu);
        // All menus are inflated together; adapter.init then hides whichever table/tile toggle
        // matches the mode already in use.
        toolbar.inflateMenu(R.menu.quotes_table_view_menu);
        toolbar.inflateMenu(R.menu.quotes_tile_view_menu);
        toolbar.inflateMenu(R.menu.edit_quotes_menu);
        // initMenu can run before onActivityCreated has created the adapter; in that case the init
        // call there sets the toggles instead.
        if(adapter!=null){
            adapter.init(getContext(),toolbar, adapter.mode);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.WatchlistButton: {
                        // Launch watchlists fragment
                        Intent intent = new Intent(getActivity(), DetailsActivity.class)
                                .putExtra("fragmentClassData", WatchlistsFragment.class);
                        // Request code 1 is matched in onActivityResult, which reads the chosen
                        // list from the "selectedWatchlist" extra.
                        startActivityForResult(intent, 1);
                        return true;
                    }
                    case R.id.editQuotesBtn: {
                        // Launch edit quotes screen
                        adapter.getTableModel().removeModelSortListeners();
                        Intent intent = new Intent(getActivity(), QuoteScreenEditorActivity.class)
                                .putExtra("TFH_MODEL_DATA", adapter.getTableModel())
                                .putExtra("selectedWatchlist", currentWatchList);
                        // Request code 4 is matched in onActivityResult, which reads back
                        // "TFH_MODEL_DATA_UPDATED" and "selectedWatchlist".
                        startActivityForResult(intent, 4);
                        return true;
                    }

                    case R.id.quotesTableViewBtn: {
                        // init stores the new mode in user defaults and swaps the visible view.
                        // Each mode keeps its own row list, so updateView must refill the adapter
                        // that has just become visible.
                        adapter.init(getContext(), toolbar, QuoteMasterAdapter.Mode.TABLE_MODE);
                        updateView();
                        break;
                    }

                    case R.id.quotesPanelViewBtn: {
                        adapter.init(getContext(), toolbar, QuoteMasterAdapter.Mode.TILE_MODE);
                        updateView();
                        break;
                    }
                }
                // The view toggles reach here and report the item as not consumed, while the two
                // screen launches return true above.
                return false;
            }
        });



        // updateCaption only changes the title when this tab is showing and a watchlist is set.
        updateCaption();

        super.initMenu(toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result from the watchlists screen; any other result code leaves the current list
        // unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Process selected watchlist
            WatchList selectedWatchList = (WatchList) data.getSerializableExtra("selectedWatchlist");
            setupCurrentWatchlist(selectedWatchList);
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Process edit quotes
            QuoteTableModel tfhModel = (QuoteTableModel) data.getSerializableExtra("TFH_MODEL_DATA_UPDATED");
            // The edited model is applied before setupCurrentWatchlist, so the refill in
            // updateView draws the table with the edited columns.
            adapter.updateModel(tfhModel);
            WatchList selectedWatchList = (WatchList) data.getSerializableExtra("selectedWatchlist");
            setupCurrentWatchlist(selectedWatchList);
        }
        // super also receives the request codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isInInitialState() {
        // Back handling: an open search popup is closed first and false is returned. A later call,
        // with the popup gone, returns true.
        if(mAutoCompleteTextView != null && mAutoCompleteTextView.isPopupShowing())
        {
            mAutoCompleteTextView.dismissDropDown();
            return false;
        }

        return true;

    }

    @Override
    protected void onMessageOk(Response response) {
        // The base class sees every response before the cases below.
        super.onMessageOk(response);

        int index;
        // Set only on the ADD path and passed to the toast, which is shared with the DELETE path.
        boolean scrollToNewSymbol = false;

        switch (response.getResponseType()) {
            case GET_WATCHLISTS:
                if (isAdded()) {
                    setupCurrentWatchlist(currentWatchList);
                }
                break;
            case QUOTE_UPDATE: {
                // Scans the visible adapter's rows for the first one whose security equals the
                // quote's. It stores DataManager's current quote for that row rather than the
                // response object and redraws only that row.
                Quote quote = (Quote) response.getResult();

                for (index = 0; index < adapter.getDataList().size(); index++) {
                    WatchListSecurity sec = adapter.getDataList().get(index);
                    if (sec.equals(quote.getSecurity())) {
                        sec.setQuote(DataManager.getInstance().getQuoteFor(sec));
                        // The response type is passed as a payload. In tile mode
                        // QuoteMasterAdapter drops it and notifies the position only.
                        adapter.notifyItemChanged(index, response.getResponseType());
                        break;
                    }
                }

                break;
            }
            case VIEW_CHART: {
                // The chart response carries its original request, and the request's security key
                // is matched against each row's symbol.
                ChartDataMessage message = (ChartDataMessage) ((ChartDataResponse) response).getMessage();

                ChartDataRequest messageRequest = (ChartDataRequest) message.getData();

                String securityKey = messageRequest.getSecurityKey();

                for (index = 0; index < adapter.getDataList().size(); index++) {
                    WatchListSecurity sec = adapter.getDataList().get(index);
                    if (sec.getSymbol().equals(securityKey)) {
                        // Only the first matching row is marked and redrawn.
                        sec.setChartValid(false);
                        adapter.notifyItemChanged(index, response.getResponseType());
                        break;
                    }
                }
                break;
            }
            case EXCHANGE_STATUS_UPDATE: {
                // Re-checks the exchange state: timers start when it is opened and are cancelled
                // otherwise, and an immediate chart refresh follows.
                updateRequestedWatchlistCharts();
                break;
            }
            case SEARCH_WATCHLIST_SYMBOL:
                // Search results are applied only while this tab is showing. Symbols already in
                // the current list are marked not new first.
                if (isFragmentTabShowing()) {
                    List<WatchListSecurity> securityList = checkSymbolsPresence(response);
                    updateSearchSymbolList(securityList);
                }
                break;
            case ADD_SYMBOL_TO_WATCHLIST:
                if (isResumed()) {
                    // Show tutorial
                    try {
                        // Any exception from the tutorial is swallowed, so the watchlist refresh
                        // below still runs.
                        TutorialManager.getInstance().showShowcase(getActivity(), TutorialManager.TutorialKey.ADD_SYMBOL_TO_WL,
                                new ViewTarget(R.id.editQuotesBtn, getActivity()), R.string.newSymbolInWLTitle,
                                R.string.newSymbolInWLMessage, new TutorialManager.ShowcaseListenerAdapter() {

                                    @Override
                                    public void onShowcaseViewShow(ShowcaseView showcaseView) {
                                        // Closes the search dropdown when the showcase appears
                                        // over the screen.
                                        if (mAutoCompleteTextView.isPopupShowing()) {
                                            mAutoCompleteTextView.dismissDropDown();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Showcase error!
                    }
                }
                // There is no break here: ADD falls through into the DELETE handling with
                // scrollToNewSymbol set, because both responses carry a WatchListResponse.
                scrollToNewSymbol = true;
            case DELETE_SYMBOL_FROM_WATCHLIST:
                // The list sent back by the server; only a response for the shown list (same id)
                // re-renders it.
                WatchList returnedWatchList = ((WatchListResponse) response).getResult();
                // For example, with list 7 on screen, a response for list 7 re-renders it, while a
                // response for list 9 changes nothing on screen but can still trigger the toast
                // below.
                if (this.currentWatchList != null && returnedWatchList != null
                        && this.currentWatchList.getId() == returnedWatchList.getId()) {
                    setupCurrentWatchlist(returnedWatchList);
                }
                // The toast depends only on the waiting flag, not on which list came back.
                if (waitingForWatchListUpdate) {
                    AlertBuilder.showWatchListUpdatedToast((BaseToolbarActivity) getActivity(),
                            returnedWatchList, scrollToNewSymbol);
                    waitingForWatchListUpdate = false;
                }
                break;
            case DELETE_WATCHLIST:
                // The LongResponse result is the deleted list's id. Passing null makes
                // setupCurrentWatchlist fall back to DataManager's current list.
                if (this.currentWatchList != null && this.currentWatchList.getId() == ((LongResponse) response).getResult()) {
                    setupCurrentWatchlist(null);
                }
                break;
            case RENAME_WATCHLIST:
                // As for delete, only a rename of the shown list changes the screen.
                if (this.currentWatchList != null && response.getResult() != null
                        && this.currentWatchList.getId() == ((WatchList) response.getResult()).getId()) {
                    setupCurrentWatchlist((WatchList) response.getResult());
                }
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        // Errors of these response types are consumed silently
        switch (response.getResponseType()) {
            case DELETE_WATCHLIST:
            case RENAME_WATCHLIST:
            case SEARCH_WATCHLIST_SYMBOL:
            case VIEW_CHART:
                // Returning true skips the base class's error handling for these types. Add and
                // delete symbol errors and all other types go to super.
                return true;
        }

        return super.onMessageError(response);
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void subscribeToQuotes() {
        // setupCurrentWatchlist reads getActivity().getIntent(), so nothing runs while the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }

        // Re-resolves the shown list by id, which subscribes it to quotes again, and then restarts
        // chart refreshing.
        setupCurrentWatchlist(currentWatchList);
        updateRequestedWatchlistCharts();
    }

    @Override
    protected void unsubscribeFromQuotes() {
        // Undoes both parts of subscribeToQuotes: the quote subscription and the chart timer.
        DataManager.getInstance().unsubscribeWatchListFromQuotes();

        cancelTimers();
    }

    /********************************************************************************************************************************/

    /**
     * Refresh charts for the WL currently visible
     */
    private void updateRequestedWatchlistCharts() {
        Logger.printToLog("CHARTS", "updateRequestedWatchlistCharts");

        // The constant comes first, so a null exchange state counts as not opened and cancels the
        // timers.
        if (ExchangeState.opened.equals(DataManager.getInstance().getCurrentExchangeState())) {
            initTimers();
        } else {
            cancelTimers();
        }

        // Refreshes the charts at once, whether or not the timer is running.
        DataManager.getInstance().updateRequestedWatchlistCharts(currentWatchList);

    }

    private void initTimers() {
        Logger.printToLog("CHARTS", "initTimers");

        // After cancelTimers has set it to null, a new Timer is created here.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTimerTasks == null) {
            refreshTimerTasks = new ArrayList<>();
        }

        // Only one refresh task is ever created. Its run() executes on the Timer's own background
        // thread and reads currentWatchList from there.
        if (refreshTimerTasks.isEmpty()) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.printToLog("CHARTS", "TimerTask:run");
                    DataManager.getInstance().updateRequestedWatchlistCharts(currentWatchList);
                }
            };

            refreshTimerTasks.add(timerTask);
        }

        // Calling this again while the exchange stays open makes schedule throw for the task
        // already scheduled; the catch swallows that, so the task is never scheduled twice.
        for (int i = 0; i < refreshTimerTasks.size(); i++) {
            TimerTask task = refreshTimerTasks.get(i);

            try {
                // The stagger is i * REFRESH_RATE / size in integer arithmetic. For example, with
                // two tasks the second would start at 300000 + 150000 ms; with one task, i is 0
                // and only REFRESH_DELAY applies.
                refreshTimer.schedule(task, REFRESH_DELAY + i * REFRESH_RATE / refreshTimerTasks.size(), REFRESH_RATE);
            } catch (Exception ignored) {
                /* Task already scheduled or cancelled */
            }
        }
    }

    private void cancelTimers() {
        Logger.printToLog("CHARTS", "cancelTimers");

        // Nothing has been scheduled yet, so there is nothing to cancel.
        if (refreshTimerTasks == null) {
            return;
        }

        for (TimerTask task : refreshTimerTasks) {
            // Cancelled tasks cannot be scheduled again, which is why the list is cleared below
            // and initTimers builds a new task.
            task.cancel(); // turn off a timertask
        }

        if (refreshTimer != null) {
            refreshTimer.cancel(); // cancel Timer
        }

        /* Reset all timers and timertasks */
        refreshTimer = null;
        refreshTimerTasks.clear();

    }

    private List<WatchListSecurity> checkSymbolsPresence(Response searchResponse) {
        // The raw cast treats the search result as WatchListSecurity items. The loop only clears
        // the new flag for symbols the current list contains and never sets it, and with no
        // current list the results are returned as they came.
        List<WatchListSecurity> symbolList = (List) ((SecurityArrayResponse) searchResponse).getResult();
        if (currentWatchList != null) {
            List<WatchListSecurity> savedSecurities = currentWatchList.getSecurityList();

            for (Security security : symbolList) {
                if (savedSecurities.contains(security)) {
                    security.setNew(false);
                }
            }
        }
        return symbolList;
    }

    private void setAutoCompleteSymbolsList(Security security) {
        // Flips the new flag of the first suggestion equal to the given security before the server
        // answers. After an add it shows as present, and after a delete it shows as addable. The
        // adapter is then told to redraw.
        for (int i = 0; i < mSymbolArrayAdapter.getCount(); i++) {
            Security symbolListItem = mSymbolArrayAdapter.getItem(i);
            if (symbolListItem.equals(security)) {
                symbolListItem.setNew(!symbolListItem.isNew());
                break;
            }
        }
        mSymbolArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void processData(ResponseType responseType, Security security) {
        // With no current list, every action, including select, shows an alert and sends nothing.
        if (currentWatchList != null) {
            switch (responseType) {
                case ADD_SYMBOL_TO_WATCHLIST:
                    // The waiting flag is set only after sendMessage returns. If it throws, the
                    // toast flag stays as it was, though the suggestion's flag has already been
                    // flipped.
                    hideKeyboard(mAutoCompleteTextView);

                    setAutoCompleteSymbolsList(security);

                    try {
                        sendMessage(new AddSymbolToWatchlistMessage(new WatchlistSymbolOperation(AccountInfoStoreManager.getTicket(),
                                currentWatchList.getId(), security.getId())));
                        waitingForWatchListUpdate = true;
                    } catch (SessionData.NotFoundException e) {
                        // A missing session ticket is reported to DataManager, and no message is
                        // sent.
                        DataManager.getInstance().notifySessionDataNotFound(e);
                    } catch (NullPointerException e) {
                        Logger.printToLog(e);
                    }
                    break;
                case DELETE_SYMBOL_FROM_WATCHLIST:
                    mAutoCompleteTextView.dismissDropDown();
                    hideKeyboard(mAutoCompleteTextView);

                    setAutoCompleteSymbolsList(security);

                    try {
                        sendMessage(new DeleteSymbolFromWatchlistMessage(new WatchlistSymbolOperation(AccountInfoStoreManager.getTicket(),
                                currentWatchList.getId(), security.getId())));
                        waitingForWatchListUpdate = true;
                    } catch (SessionData.NotFoundException e) {
                        DataManager.getInstance().notifySessionDataNotFound(e);
                    } catch (NullPointerException e) {
                        Logger.printToLog(e);
                    }
                    break;
                case SELECT_SYMBOL_FROM_WATCHLIST:
                    // Selecting a row only opens its details; the list itself is unchanged.
                    mAutoCompleteTextView.dismissDropDown();

                    startActivity(new Intent(getActivity(), SecurityDetailsActivity.class)
                            .putExtra("selectedSecurity", security));
                    break;
            }
        } else {
            // The OK button's content description is set after show(), because an AlertDialog
            // creates its buttons only when it is shown and getButton returns null before that.
            alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.unExistingWatchList);
            alertDialog.show();

            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setContentDescription(getString(R.string.okMobile));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // A click on a dropdown suggestion opens the security's details and does not add it.
        mAutoCompleteTextView.dismissDropDown();

        Security selectedSecurity = (Security) adapterView.getAdapter().getItem(index);

        startActivity(new Intent(getActivity(), SecurityDetailsActivity.class)
                .putExtra("selectedSecurity", selectedSecurity));
    }

    /**
     * Picks the list in this order: a "selectedWatchlist" intent extra, then DataManager's current
     * list when the argument is null, then DataManager's fresh copy of the argument's id. For
     * example, passing a stale list 7 swaps in DataManager's latest list 7.
     */
    public void setupCurrentWatchlist(WatchList watchList) {
        // Needs the fragment to be attached. getActivity() must be non-null here.
        Intent intent = getActivity().getIntent();
        WatchList newWatchList;
        if (intent.hasExtra("selectedWatchlist")) {
            newWatchList = (WatchList) intent.getSerializableExtra("selectedWatchlist");
            // The extra is removed once used, so later calls such as on each GET_WATCHLISTS
            // response do not bring the same list back.
            intent.removeExtra("selectedWatchlist");
        } else if (watchList == null) {
            newWatchList = DataManager.getInstance().getCurrentWatchList(getContext());
        } else {
            newWatchList = DataManager.getInstance().getWatchListById(watchList.getId());
        }

        // Keep the previous watchlist if none was found
        if (newWatchList != null) {
            currentWatchList = newWatchList;
            // Records the list as DataManager's current one and subscribes its securities to quote
            // updates.
            DataManager.getInstance().setCurrentWatchList(currentWatchList.getId());
            DataManager.getInstance().subscribeWatchListToQuotes(currentWatchList);
        }

        if (currentWatchList != null) {
            updateView();
        } else {
            // With no list at all, only the adapter of the current mode is emptied.
            adapter.clearAndNotify();
        }

        // Set empty message
        if (emptyMessageView != null) {
            // For example, an existing list with no symbols shows wlEmptyMessage, and no list at
            // all shows wlAbsentMessage; the label is visible only when the adapter has no rows.
            emptyMessageView.setText(getString((currentWatchList != null) ? R.string.wlEmptyMessage : R.string.wlAbsentMessage));
            emptyMessageView.setVisibility(adapter.getDataList().isEmpty() ? View.VISIBLE : View.GONE);
        }

        // Update caption
        updateCaption();

        // Allow adding symbols only to user defined watchlists
        if (mSymbolArrayAdapter != null) {
            ((SymbolSearchAdapter) mSymbolArrayAdapter).setAddOptionEnabled(currentWatchList != null && !currentWatchList.isSystem());
        }

        // The chosen list's id is saved, so it can be restored as the current list later.
        if (currentWatchList != null) {
            AccountInfoStoreManager.saveCurrentWatchList(getContext(), currentWatchList.getId());
        }
    }

    private void updateView() {
        if (currentWatchList != null) {
            // Only the adapter of the current mode is filled with the list's securities from
            // DataManager.
            adapter.update(DataManager.getInstance().getWatchListSecurities(currentWatchList.getId()));
        }

        // The isAdded check keeps a detached fragment from touching its views.
        if (isAdded()) {
            emptyMessageView.setVisibility(adapter.getDataList().isEmpty() ? View.VISIBLE : View.GONE);

        }
    }

    private void updateCaption() {
        if (getActivity() != null && isFragmentTabShowing() && currentWatchList != null) {
            // The title is the list name in upper case.
            getActivity().setTitle(currentWatchList.getName().toUpperCase());
        }
    }

    /**************************************************************************************************************************************/

    public static class QuoteMasterAdapter {
        /**
         * TABLE_MODE shows the TableFixHeaders table, and TILE_MODE shows the RecyclerView grid
         * with its sort bar. Both views are built by the constructor, and init switches which one
         * is visible.
         */
        public enum Mode {
            TABLE_MODE, TILE_MODE
        }

        private DataProcessor<Security> dataProcessor;
        private TableFixHeaders dataTable;
        private QuotesTableAdapter tableAdapter;
        /**
         * The table's column model. updateModel replaces it, and getTableModel hands it to the
         * quote editor.
         */
        private QuoteTableModel tableModel;
        private QuotesTileAdapter tileAdapter;
        private View dataListSection;
        private RecyclerView dataList;
        private LinearLayout sortSection;

        /**
         * A separate model used only to sort the tiles and to build the sort-bar headers; the
         * table does not use it.
         */
        private BaseTFHModel<WatchListSecurity> listModel;
        private ViewGroup sortSymbolBtn;

        private ViewGroup sortLastBtn;
        private ViewGroup sortChgPcBtn;
        /**
         * Null until init is called. The dispatching methods switch on it, and a switch on a null
         * enum throws, so init must come first.
         */
        private Mode mode;

        public QuoteMasterAdapter(Context context, View parentView, final DataProcessor<Security> aDataProcessor) {
            dataProcessor = aDataProcessor;

            dataTable = (TableFixHeaders) parentView.findViewById(R.id.dataTable);
            tableModel = new QuoteTableModel(context);
            tableAdapter = new QuotesTableAdapter(context, tableModel, new ArrayList<WatchListSecurity>());
            // Both adapters start with empty lists; update fills only the one matching the mode.
            dataTable.setAdapter(tableAdapter);

            dataTable.setRowClickListener(new TableFixHeaders.RowClickListener() {
                @Override
                public void onRowClick(int position) {
                    // A table row click sends SELECT for that row's security back to the fragment.
                    dataProcessor.processData(ResponseType.SELECT_SYMBOL_FROM_WATCHLIST, tableAdapter.getItem(position));
                }
            });


            dataListSection = parentView.findViewById(R.id.dataListSection);
            sortSection = (LinearLayout) dataListSection.findViewById(R.id.sortSection);
            dataList = (RecyclerView) dataListSection.findViewById(R.id.dataList);
            tileAdapter = new QuotesTileAdapter(context, new ArrayList<WatchListSecurity>(), aDataProcessor);
            dataList.setAdapter(tileAdapter);
            // The number of tiles per row comes from the tilesItRow integer resource.
            GridLayoutManager layoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.tilesItRow));
            dataList.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) dataList.getItemAnimator()).setSupportsChangeAnimations(false);

            // The column order matters: the sort listener below reads scrolling column 0 as Last
            // and column 1 as change percent.
            listModel = new BaseTFHModel<WatchListSecurity>(context) {

                @Override
                protected BaseTFHColumn<WatchListSecurity> defineFixedColumn() {
                    return new WatchListSecuritySortableColumn(true);
                }

                @Override
                protected List<BaseTFHColumn<WatchListSecurity>> defineScrollingColumns() {
                    List<BaseTFHColumn<WatchListSecurity>> result = new ArrayList<>();
                    result.add(new LastSortableCol(true));
                    result.add(new ChangePcSortableCol(true));
                    return result;
                }

                @Override
                protected String getColumnSettingsKey() {
                    return null;
                }

                @Override
                protected List<BaseTFHColumn<WatchListSecurity>> applySavedColumnSettings(List<BaseTFHColumn<WatchListSecurity>> columnList) {
                    // Columns come back as defined, with no saved settings applied.
                    return columnList;
                }

                @Override
                public int getInitialSettingsStringRes() {
                    return 0;
                }
            };

            sortSymbolBtn = (ViewGroup) sortSection.findViewById(R.id.sortSymbolBtn);
            sortLastBtn = (ViewGroup) sortSection.findViewById(R.id.sortLastBtn);
            sortChgPcBtn = (ViewGroup) sortSection.findViewById(R.id.sortChgPcBtn);

            listModel.setUpModelSorting(new BaseTFHAdapter.TableSortListener<WatchListSecurity>() {
                @Override
                public void onPerformTableSort(Comparator<WatchListSecurity> itemComparator) {
                    // Each sort reorders the tiles and then rebuilds the three sort-bar headers,
                    // so they show the new sort state.
                    tileAdapter.sortWith(itemComparator);

                    replace(sortSymbolBtn, listModel.getFixedColumn().getHeaderView(null, sortSymbolBtn));
                    replace(sortLastBtn, listModel.getScrollingColumns().get(0).getHeaderView(null, sortLastBtn));
                    replace(sortChgPcBtn, listModel.getScrollingColumns().get(1).getHeaderView(null, sortChgPcBtn));
                }
            });

            // Sorting once in the constructor means the tiles start sorted and the sort bar
            // already has its headers.
            listModel.performSortFirstAvailableColumn();
        }

        private void replace(ViewGroup vg, View v) {
            // The old header is removed first, so each container holds exactly one header view.
            vg.removeAllViews();
            vg.addView(v);
        }

        public void init(Context context, Toolbar toolbar, QuoteMasterAdapter.Mode mode) {
            this.mode = mode;
            // Every call saves the mode, including the calls from initMenu that repeat the current
            // one.
            TraderApplication.userDefaultsEx.setQuoteMasterAdapterMode(mode);
            AccountInfoStoreManager.saveUserDefaults(context, TraderApplication.userDefaultsEx);

            switch (mode) {
                case TILE_MODE: {
                    try {
                        // If the menu items cannot be found, the exception is swallowed and the
                        // view visibility below still switches.
                        toolbar.getMenu().findItem(R.id.quotesTableViewBtn).setVisible(true);
                        toolbar.getMenu().findItem(R.id.quotesPanelViewBtn).setVisible(false);
                    } catch (Exception ignored) {
                    }

                    dataTable.setVisibility(View.GONE);
                    dataListSection.setVisibility(View.VISIBLE);
                    break;
                }
                case TABLE_MODE: {
                    try {
                        toolbar.getMenu().findItem(R.id.quotesTableViewBtn).setVisible(false);
                        toolbar.getMenu().findItem(R.id.quotesPanelViewBtn).setVisible(true);
                    } catch (Exception ignored) {
                    }

                    dataTable.setVisibility(View.VISIBLE);
                    dataListSection.setVisibility(View.GONE);
                    break;
                }
            }
        }

        public List<WatchListSecurity> getDataList() {
            switch (mode)
            {
                case TABLE_MODE: return tableAdapter.getDataList();
                case TILE_MODE: return tileAdapter.getDataList();
            }

            return null;
        }

        public void notifyItemChanged(int itemPosition, ResponseType rt) {
            switch (mode)
            {
                case TABLE_MODE: tableAdapter.notifyItemChanged(itemPosition, rt); break;
                // The tile adapter is notified by position only, with no payload.
                case TILE_MODE: tileAdapter.notifyItemChanged(itemPosition); break;
            }
        }

        public void clearAndNotify() {
            switch (mode)
            {
                case TABLE_MODE: tableAdapter.clearAndNotify(); break;
                case TILE_MODE: tileAdapter.clearAndNotify(); break;
            }
        }

        public void update(List<WatchListSecurity> securities) {
            switch (mode)
            {
                case TABLE_MODE: tableAdapter.update(securities); break;
                case TILE_MODE: tileAdapter.update(securities); break;
            }
        }

        public void updateModel(QuoteTableModel aTableModel)
        {
            tableModel = aTableModel;
            // Only the table adapter gets the new model; tile sorting keeps using listModel.
            tableAdapter.updateModel(aTableModel);
        }

        public QuoteTableModel getTableModel() {return tableModel;}

        public void setModificationAllowed(boolean modificationAllowed)
        {

        }

        /**
         * A sort-only column for the tile sort bar, built on ChangePercentSortableField with the
         * quote_column_header layout. listModel uses only its sorting and header; the cell-related
         * definitions return 0 or empty.
         */
        class ChangePcSortableCol extends BaseSortableTFHColumn<WatchListSecurity, Double>
        {

            ChangePcSortableCol(boolean enableIntegrityCheck) {
                super(enableIntegrityCheck);
            }

            @Override
            protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
                List<SortableField<WatchListSecurity, Double>> result = new ArrayList<>();
                result.add(new ChangePercentSortableField());
                return result;
            }

            @Override
            protected Collection<ResponseType> defineResponseTypes() {
                return Collections.emptyList();
            }

            @Override
            protected int defineId() {
                return 0;
            }

            @Override
            protected int defineColumnWidthResId() {
                return 0;
            }

            @Override
            protected int defineCellHeightResId() {
                return 0;
            }

            @Override
            protected int defineCellLayoutResId() {
                return 0;
            }

            @Override
            protected int[] defineCellViewIDs() {
                return new int[0];
            }

            @Override
            protected int defineHeaderLayoutResId() {
                return R.layout.quote_column_header;
            }

            @Override
            protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity rowObject) {

            }
        }

        /**
         * Like ChangePcSortableCol, but it sorts by LastSortableField and uses the
         * quote_tiles_sort_column_header layout for its header.
         */
        class LastSortableCol extends BaseSortableTFHColumn<WatchListSecurity, Double>
        {

            LastSortableCol(boolean enableIntegrityCheck) {
                super(enableIntegrityCheck);
            }

            @Override
            protected List<SortableField<WatchListSecurity, Double>> defineSortableFields() {
                List<SortableField<WatchListSecurity, Double>> result = new ArrayList<>();
                result.add(new LastSortableField());
                return result;
            }

            @Override
            protected Collection<ResponseType> defineResponseTypes() {
                return Collections.emptyList();
            }

            @Override
            protected int defineId() {
                return 0;
            }

            @Override
            protected int defineColumnWidthResId() {
                return 0;
            }

            @Override
            protected int defineCellHeightResId() {
                return 0;
            }

            @Override
            protected int defineCellLayoutResId() {
                return 0;
            }

            @Override
            protected int[] defineCellViewIDs() {
                return new int[0];
            }

            @Override
            protected int defineHeaderLayoutResId() {
                return R.layout.quote_tiles_sort_column_header;
            }

            @Override
            protected void onBindCell(CellViewHolder cellViewHolder, WatchListSecurity rowObject) {

            }
        }
    }
}
