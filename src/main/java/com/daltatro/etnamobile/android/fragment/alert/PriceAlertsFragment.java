/*
 * Shows the user's price alerts in a list, filtered by a radio group into active, triggered, other
 * or all, and lets the user start a new alert from a symbol search box. The checked radio button
 * picks a PriceAlertTab from DataManager. updateAlertsList loads that tab into the adapter,
 * resubscribes to quotes and shows or hides an empty-state label. Responses reach onMessageOk and
 * onMessageError: quote updates refresh matching rows in place, and ALERT_DATA_UPDATED_INTERNAL
 * ends loading and reloads the current tab. While quotes are subscribed, a Timer re-requests the
 * alert list every 20 seconds.
 */
package com.daltatro.etnamobile.android.fragment.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.CreatePriceAlert;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.PriceAlertLayoutAdapter;
import com.daltatro.etnamobile.android.adapters.PriceAlertSearchSymbolAdapter;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.UserOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.utils.FlurryEvent;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the DataProcessor for alert rows, so the row adapter can report row actions back
 * through processData.
 */
public class PriceAlertsFragment extends BaseSearchableFragment implements DataProcessor<PriceAlert> {

    /**
     * Milliseconds the Timer waits before its first refresh; REFRESH_RATE is the gap between later
     * refreshes.
     */
    private final static int REFRESH_DELAY = 20000;
    private final static int REFRESH_RATE = 20000;

    private ScreenViewHolder vh;
    /**
     * Both timer fields are null whenever no refresh is scheduled, and cancelTimers keeps them
     * that way.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    private PriceAlertTab alertTab;
    private PriceAlertLayoutAdapter adapter;
    private DataProcessor<Security> securityDataProcessor;
    /**
     * While true, the empty-state label stays hidden, so an empty list during the first load does
     * not show "no alerts".
     */
    private boolean loading;

    public PriceAlertsFragment() {
        // onMessageOk handles three of these response types; the two alert-fetch types are handled
        // in onMessageError.
        super(Arrays.asList(ResponseType.QUOTE_UPDATE,
                ResponseType.SEARCH_WATCHLIST_SYMBOL,
                ResponseType.ALERT_DATA_UPDATED_INTERNAL,
                ResponseType.GET_PRICE_ALERT_BY_ID,
                ResponseType.GET_PRICE_ALERTS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.price_alerts_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is the layout inflated in onCreateView, so the holder can only be built after
        // that step.
        vh = new ScreenViewHolder(getView());

        // The layout or restored state must already have a checked button; with none checked the
        // id is -1, and the lookup throws.
        alertTab = getPriceAlertTabByCheckedButton(vh.filterAlertGroup.getCheckedRadioButtonId());

        adapter = new PriceAlertLayoutAdapter(getContext(), alertTab.getPriceAlerts(), this);
        adapter.sortWith(new PriceAlert.Comparator());
        // Loading ends either when ALERT_DATA_UPDATED_INTERNAL arrives or when onMessageError
        // handles a connection or server error.
        setLoading(true);


        initRecyclerView(vh.alertsList, adapter);

        // Shared by the keyboard action and onItemClick. Only CREATE_ALERT_INTERNAL opens the
        // create screen for the chosen security; other types are ignored.
        securityDataProcessor = new DataProcessor<Security>() {
            @Override
            public void processData(ResponseType responseType, Security data) {
                switch (responseType) {
                    case CREATE_ALERT_INTERNAL:
                        CreatePriceAlert.forSecurity(getActivity(), data);
                        break;
                }
            }
        };

        // Starts with no suggestions; SEARCH_WATCHLIST_SYMBOL results fill it through
        // updateSearchSymbolList.
        mSymbolArrayAdapter = new PriceAlertSearchSymbolAdapter(getActivity(), R.layout.quick_price_alert_row,
                new ArrayList<Security>(), securityDataProcessor);

        setupAutoComplete(R.string.quickAlertHintMobile);

        mAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // For IME actions the event can be null; only a real Enter key event counts.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // With no suggestions, or with the add option turned off, the action is still
                    // consumed but nothing is opened.
                    if (mSymbolArrayAdapter == null || mSymbolArrayAdapter.isEmpty() || !(((PriceAlertSearchSymbolAdapter) mSymbolArrayAdapter).isAddOptionEnabled())) {
                        return true;
                    }

                    // The keyboard shortcut always creates the alert for the first suggestion in
                    // the list.
                    securityDataProcessor.processData(ResponseType.CREATE_ALERT_INTERNAL, mSymbolArrayAdapter.getItem(0));

                    // The text is cleared only when the dropdown was showing.
                    if (mAutoCompleteTextView != null && mAutoCompleteTextView.isPopupShowing()) {
                        mAutoCompleteTextView.dismissDropDown();
                        mAutoCompleteTextView.getText().clear();
                    }
                    return true;
                }
                // Any other action is left to the default handling.
                return false;
            }
        });

        vh.filterAlertGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                alertTab = getPriceAlertTabByCheckedButton(checkedId);
                updateAlertsList();

                // The analytics label is the button text plus " alerts"; a button reading
                // "Triggered" logs "Triggered alerts".
                if (isFragmentTabShowing()) {
                    FlurryEvent.logShowed(((RadioButton) group.findViewById(checkedId)).getText().toString() + " alerts");
                }
                // A newly chosen filter always starts at the top of the list.
                vh.alertsList.scrollToPosition(0);
            }
        });

        vh.emptyAlertsLabel.setVisibility(View.GONE);
        // On a fresh start this checks the active filter. If that changes the checked id, the
        // listener above fires and loads the list.
        if (savedInstanceState == null)
            vh.filterAlertGroup.check(R.id.activeAlertsButton);
    }

    @Override
    protected void onMessageOk(Response response) {
        switch (response.getResponseType()) {
            case QUOTE_UPDATE:
                // The row gets the latest quote from DataManager, not the response object. Every
                // alert on that security is updated, so two alerts on one symbol refresh two rows.
                Quote quote = ((Quote) response.getResult());
                PriceAlert alert;
                for (int i = 0; i < adapter.getDataList().size(); i++) {
                    alert = adapter.getDataItem(i);
                    if (quote.getSecurity().equals(alert.getTrigger().getSecurity())) {
                        alert.getTrigger().setQuote(DataManager.getInstance().getQuoteFor(quote.getSecurity()));
                        adapter.notifyDataItemChanged(i);
                    }
                }
                break;
            case ALERT_DATA_UPDATED_INTERNAL:
                Logger.printToLog("ALERT_DATA_UPDATED_INTERNAL");
                setLoading(false);
                // Reads the tab again for the checked button so the list shows the updated alert
                // data and not an older tab.
                alertTab = getPriceAlertTabByCheckedButton(vh.filterAlertGroup.getCheckedRadioButtonId());
                updateAlertsList();
                break;
            case SEARCH_WATCHLIST_SYMBOL:
                // Search results are applied only while this fragment's tab is showing.
                if (isFragmentTabShowing()) {
                    updateSearchSymbolList(((SecurityArrayResponse) response).getResult());
                }
                break;
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        final TraderException exception = TraderException.getById(response.getExceptionCode());
        boolean handled;

        // A missing connection while fetching the list, or any internal server error, just ends
        // loading. A REST client error on a single-alert fetch triggers a full list reload.
        // Everything else goes to the base class.
        if ((response.getResponseType() == ResponseType.GET_PRICE_ALERTS && exception == TraderException.NO_CONNECTION)
                || exception == TraderException.INTERNAL_SERVER_ERROR) {
            handled = true;
            setLoading(false);
        } else if (response.getResponseType() == ResponseType.GET_PRICE_ALERT_BY_ID && exception == TraderException.REST_CLIENT_EXCEPTION) {
            handled = true;
            requestData();
        } else {
            handled = super.onMessageError(response);
        }

        return handled;
    }

    @Override
    protected void requestData() {
        try {
            // The request carries the stored ticket and user id. A missing session is reported to
            // DataManager, and a null pointer is only logged.
            DataManager.getInstance().requestPriceAlerts(new UserOperation(AccountInfoStoreManager.getTicket(),
                    AccountInfoStoreManager.getUserId()));
        } catch (SessionData.NotFoundException e) {
            DataManager.getInstance().notifySessionDataNotFound(e);
        } catch (NullPointerException ex) {
            Logger.printToLog(ex);
        }
    }

    @Override
    protected void subscribeToQuotes() {
        DataManager.getInstance().subscribeQuotesForPriceAlerts();
        // updateAlertsList calls this on every filter change. If the task is already scheduled,
        // schedule throws, initTimers logs it, and the running schedule continues.
        initTimers();
    }

    @Override
    protected void unsubscribeFromQuotes() {
        DataManager.getInstance().unsubscribeQuotesForPriceAlerts();
        cancelTimers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A dropdown pick goes the same way as the keyboard shortcut, but it uses the clicked
        // suggestion.
        securityDataProcessor.processData(ResponseType.CREATE_ALERT_INTERNAL, (Security) parent.getAdapter().getItem(position));
    }

    @Override
    public void processData(ResponseType responseType, PriceAlert data) {
        switch (responseType) {
            case ALERT_DETAILS_INTERNAL:
                // Opens quote details with the alert, its trigger security and the details
                // fragment class as extras.
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                        .putExtra("PRICE_ALERT_DATA", data)
                        .putExtra("selectedSecurity", data.getTrigger().getSecurity())
                        .putExtra("fragmentClassData", PriceAlertDetailsFragment.class));

                break;
        }
    }

    private void updateAlertsList() {
        adapter.update(alertTab.getPriceAlerts());
        subscribeToQuotes();
        if (isAdded()) {
            // The label shows only when the list is empty and loading has ended. An empty list
            // while loading is still true leaves it hidden.
            boolean showMessage = adapter.isEmpty() && !loading;
            if (showMessage) {
                vh.emptyAlertsLabel.setText(getNoAlertsMessage(vh.filterAlertGroup.getCheckedRadioButtonId()));
            }
            vh.emptyAlertsLabel.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        }
    }

    private PriceAlertTab getPriceAlertTabByCheckedButton(int checkedId) {
        switch (checkedId) {
            case R.id.activeAlertsButton:
                return DataManager.getInstance().getActivePriceAlerts();
            case R.id.triggeredAlertsButton:
                return DataManager.getInstance().getTriggeredPriceAlerts();
            case R.id.otherAlertsButton:
                return DataManager.getInstance().getOtherPriceAlerts();
            case R.id.allAlertsButton:
                return DataManager.getInstance().getAllPriceAlerts();
            default:
                // Any id outside the four filter buttons is an error, including -1 for "none
                // checked".
                throw new RuntimeException("Unknown PriceAlert Tab requested!");
        }
    }

    private String getNoAlertsMessage(int checkedId) {
        String text;
        switch (checkedId) {
            case R.id.activeAlertsButton:
                text = getActivity().getResources().getString(R.string.noActiveAlertsMobile);
                break;
            case R.id.triggeredAlertsButton:
                text = getActivity().getResources().getString(R.string.noTriggeredAlertsMobile);
                break;
            case R.id.otherAlertsButton:
                text = getActivity().getResources().getString(R.string.noOtherAlertsMobile);
                break;
            case R.id.allAlertsButton:
            // The all filter and any unknown id both fall back to the generic "no alerts" message.
            default:
                text = getActivity().getResources().getString(R.string.noAlertsMobile);
        }
        return text;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The adapter gets the same flag, so the rows and the empty label agree on the loading
        // state.
        adapter.setLoading(loading);
    }

    private void initTimers() {
        // The Timer and task are reused while they exist and are recreated only after cancelTimers
        // has set them to null.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTimerTask == null) {
            refreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Run on the Timer thread. Each tick posts requestData to the UI thread, where
                    // the response handlers also run.
                    try {
                        // The Timer runs on its own thread, so the request is posted to the UI
                        // thread. Once the fragment is detached, getActivity() can fail;
                        // the exception is logged and that tick is skipped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestData();
                            }
                        });
                    } catch (Exception e) {
                        Logger.printToLog(e);
                    }
                }
            };
        }

        try {
            // Waits REFRESH_DELAY before the first run, then repeats every REFRESH_RATE: 20 s, 40
            // s, 60 s and so on after subscribing.
            refreshTimer.schedule(refreshTimerTask, REFRESH_DELAY, REFRESH_RATE);
        } catch (Exception e) {
            Logger.printToLog(e);
        }
    }

    /**
     * Holds the three views looked up once from the inflated layout.
     */
    private class ScreenViewHolder {

        private RecyclerView alertsList;
        private RadioGroup filterAlertGroup;
        private TextView emptyAlertsLabel;

        public ScreenViewHolder(View v) {
            alertsList = (RecyclerView) v.findViewById(R.id.dataList);
            filterAlertGroup = (RadioGroup) v.findViewById(R.id.filterAlertGroup);
            emptyAlertsLabel = (TextView) v.findViewById(R.id.emptyAlertsLabel);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both fields are set to null and the
     * next initTimers builds new ones.
     */
    private void cancelTimers() {
        if (refreshTimerTask != null)
            refreshTimerTask.cancel();

        if (refreshTimer != null)
            refreshTimer.cancel();

        refreshTimer = null;
        refreshTimerTask = null;
    }
}
