/*
 * Shows the user's orders in a list filtered by one of four status tabs, or, when the legs
 * checkbox is ticked, the leg orders that DataManager holds as waiting for a parent. It also
 * offers a symbol search that opens a buy trade, opens order details on tap, and cancels all
 * active orders from the toolbar. Responses arrive through onMessageOk, which clears the loading
 * state and rebuilds the adapter from the selected OrderTab, so DataManager's tab objects are the
 * data source and this class only filters and displays them. Scrolling to the last row requests
 * the next page, guarded by the shared loading flag. During a bulk cancel,
 * cancelOrderResponseWaiting tracks the pending cancels so one alert can confirm that all of them
 * finished.
 */
package com.daltatro.etnamobile.android.fragment.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.adapters.QuickTradeSymbolAdapter;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.OrderTab;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.CancelOrderData;
import com.daltatro.etnamobile.android.entities.operations.OrderOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.BaseSearchableFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.CancelOrderMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.OrdersPageMessage;
import com.daltatro.etnamobile.android.utils.FlurryEvent;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrdersFragment extends BaseSearchableFragment implements AdapterView.OnItemClickListener, DataProcessor<Order> {

    public static final String TAG = "ordersFragment";

    public OrdersFragment() {
        // Passes the base class the response types this screen handles; onMessageOk has a case for
        // each of them.
        super(
            Arrays.asList(
                ResponseType.ORDER_UPDATE,
                ResponseType.GET_ORDERS_PAGE,
                ResponseType.CANCEL_ORDER,
                ResponseType.SEARCH_WATCHLIST_SYMBOL,
                ResponseType.QUOTE_UPDATE
            )
        );
    }

    private OrdersLayoutAdapter mOrderArrayAdapter;
    private RadioGroup orderStatusGroup;
    /**
     * The DataManager OrderTab whose order list is shown, replaced whenever the checked status
     * button changes.
     */
    private OrderTab selectedOrderTab;
    /**
     * True while a page is expected; it blocks further page requests and keeps the empty message
     * hidden.
     */
    private boolean loading;
    /**
     * True while the list is not idle; quote updates are skipped during that time.
     */
    private boolean scrollingNow;

    private ScreenViewHolder vh;
    private TextView emptyMessageView;
    /**
     * Ids of orders whose cancel request was sent in a bulk cancel and has no response yet; null
     * when no bulk cancel is pending.
     */
    private Set<Long> cancelOrderResponseWaiting;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.orders_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come first, since the list, the checkbox and the scroll helpers below all read vh.
        vh = new ScreenViewHolder(getView());

        orderStatusGroup = (RadioGroup) getView().findViewById(R.id.filterOrderGroup);
        // The layout must start with one of the four status buttons checked, because
        // getOrderTabByCheckedButton throws for any other id.
        selectedOrderTab = getOrderTabByCheckedButton(orderStatusGroup.getCheckedRadioButtonId());
        mOrderArrayAdapter = new OrdersLayoutAdapter(getActivity(), selectedOrderTab.getOrders(), this);

        // Starts in the loading state, so no page request is sent on scroll and no empty message
        // shows until a response or a connection or server error clears the flag.
        setLoading(true);
        initRecyclerView(vh.ordersListView, mOrderArrayAdapter);
        vh.ordersListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                scrollingNow = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dX, final int dY) {
                super.onScrolled(recyclerView, dX, dY);
                int lastVisibleItem = getLastVisibleItemPosition();
                int itemCount = mOrderArrayAdapter.getDataList().size();
                // A page is requested only when the final row is visible, the tab reports more
                // orders, no request is pending and the list has rows.
                if ((lastVisibleItem >= itemCount - 1)
                        && selectedOrderTab.isMoreOrdersAvailable()
                        && !loading
                        && !mOrderArrayAdapter.isEmpty()) {
                    setLoading(true);
                    // The page index is the count of loaded rows divided by the page size, rounded
                    // down: 50 rows with a page size of 25 give page 2, and 60 rows also give 2.
                    int page = (int) Math.floor((((float) itemCount) / DataManager.getInstance().getApplicationConfigurator().getDefaultOrdersPageSize()));
                    try {
                        boolean isRequestForPriorTradedSymbolsEnabled = DataManager
                                .getInstance()
                                .getApplicationConfigurator()
                                .isEnableTodayAndPriorDayActive();
                        // The request carries the session ticket, the active account, the page and
                        // the selected tab's statuses. The reply is handled as GET_ORDERS_PAGE in
                        // onMessageOk.
                        OrderOperation orderOperation = new OrderOperation(AccountInfoStoreManager.getTicket(),
                                AccountInfoStoreManager.getActiveAccount().getId(),
                                page,
                                selectedOrderTab.getStatusesArr(),
                                isRequestForPriorTradedSymbolsEnabled);
                        sendMessage(new OrdersPageMessage(orderOperation));
                    } catch (SessionData.NotFoundException e) {
                        // The page request is not sent in this case, and loading stays true.
                        DataManager.getInstance().notifySessionDataNotFound(e);
                    }
                }
            }
        });

        // Symbol search adapter, starting empty and refilled from SEARCH_WATCHLIST_SYMBOL results
        // while this tab is showing.
        mSymbolArrayAdapter = new QuickTradeSymbolAdapter(getActivity(), R.layout.quick_trade_row, new ArrayList<>());

        setupAutoComplete();

        orderStatusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab change swaps the data source, rebuilds the list and returns to the top.
                selectedOrderTab = getOrderTabByCheckedButton(checkedId);
                updateOrderList();
                if (isFragmentTabShowing()) {
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    // Analytics logs the button's label plus " orders", but only while this
                    // fragment's tab is visible.
                    FlurryEvent.logShowed(radioButton.getText().toString() + " orders");
                }
                // reset scroll position
                vh.ordersListView.scrollToPosition(0);
            }
        });
        emptyMessageView = getEdit(R.id.emptyOrdersLabel, TextView.class);
        emptyMessageView.setVisibility(View.GONE);

        // Ensure 'Active Orders' button checked by default if screen is newly created
        // Otherwise state of radio buttons will be restored automatically
        if (savedInstanceState == null) {
            // The checked-change listener is attached above, so a change made here also loads the
            // Active tab's list.
            orderStatusGroup.check(R.id.ActiveOrdersButton);
        }

        // Ticking or clearing the checkbox rebuilds the list from either the waiting legs or the
        // selected tab.
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                updateOrderList();
            }
        });
    }

    /**
     * Needed by the paging check; it supports linear layouts, including their subclasses such as
     * grids, and staggered grids, and throws for any other layout manager.
     */
    private int getLastVisibleItemPosition() {
        Class<?> layoutManagerClass = getLayoutManager().getClass();
        if (layoutManagerClass == LinearLayoutManager.class
                || LinearLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (layoutManagerClass == StaggeredGridLayoutManager.class
                || StaggeredGridLayoutManager.class.isAssignableFrom(layoutManagerClass)) {
            // A staggered grid reports one last position per span, and the largest is used: spans
            // ending at 7 and 9 give 9.
            int[] itemPositions = ((StaggeredGridLayoutManager) getLayoutManager())
                    .findLastVisibleItemPositions(null);
            List<Integer> itemPositionsList = new ArrayList<>();
            for (int itemPosition : itemPositions) {
                itemPositionsList.add(itemPosition);
            }
            return Collections.max(itemPositionsList);
        } else {
            throw new RuntimeException("Unknown LayoutManager class: " + layoutManagerClass.toString());
        }
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        return vh.ordersListView.getLayoutManager();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called for a tap in the search dropdown; the dropdown is closed before the item is
        // handled.
        mAutoCompleteTextView.dismissDropDown();
        Object object = parent.getAdapter().getItem(position);
        processSelectedElement(object);
    }

    @Override
    public void processSelectedElement(Object object) {
        // Orders open their detail view; any other object is handled only if it is a Security.
        if (processOrder(object)) {
            return;
        }
        if (object instanceof Security) {
            Security security = (Security) object;
            // The trade quantity defaults to 100 and is replaced by the stocks value from the user
            // settings when those exist.
            Integer size = 100;
            UserSettings userSettings = DataManager.getInstance().getUserSettings();
            if (userSettings != null) {
                size = userSettings.getStocks();
            }
            hideKeyboard(mAutoCompleteTextView);
            // Opens the quote screen on the trade page, preset to buy that quantity of the
            // selected security.
            startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                    .putExtra("fragmentClassData", TradeFragment.class)
                    .putExtra("selectedSecurity", security)
                    .putExtra("initTrade", new Trade(new Leg(Side.Buy, size, security))));
        }
    }

    @Override
    public void processData(ResponseType responseType, Order order) {
        // Only requests to open order details are acted on; every other response type is ignored
        // here.
        if (responseType == ResponseType.OPEN_ORDER_DETAILS) {
            processOrder(order);
        }
    }

    @Override
    protected boolean onMessageError(Response response) {
        TraderException traderException = TraderException.getById(response.getExceptionCode());
        // Only these two errors clear loading, so a later scroll can retry the page; other errors
        // leave the flag as it is.
        if (traderException == TraderException.NO_CONNECTION
                || traderException == TraderException.INTERNAL_SERVER_ERROR) {
            setLoading(false);
        }
        return super.onMessageError(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessageOk(Response response) {
        // The base class handles the response first, then this screen reacts by type.
        super.onMessageOk(response);
        switch (response.getResponseType()) {
            case ORDER_UPDATE: {
                Order order = (Order) response.getResult();
                // Locate orders are ignored here, as they are also dropped from the list in
                // updateOrderList.
                if (order.isLocateOrder()) {
                    break;
                }
                DataManager.getInstance().getOrderById(order.getId());
                setLoading(false);
                updateOrderList();
                break;
            }
            case GET_ORDERS_PAGE: {
                setLoading(false);
                updateOrderList();
                break;
            }
            case SEARCH_WATCHLIST_SYMBOL: {
                if (isFragmentTabShowing()) {
                    updateSearchSymbolList(((SecurityArrayResponse) response).getResult());
                }
                break;
            }
            case CANCEL_ORDER: {
                // With no bulk cancel pending, for example a cancel started elsewhere, the
                // response is ignored.
                if (cancelOrderResponseWaiting == null) {
                    break;
                }
                Long orderId = (Long) response.getResult();
                // Removing an id that is not in the set changes nothing, so duplicate responses
                // are harmless.
                cancelOrderResponseWaiting.remove(orderId);
                // After the last pending cancel answers, any open alert is replaced by a single
                // confirmation and tracking is reset.
                if (cancelOrderResponseWaiting.isEmpty()) {
                    hideAlert();
                    alertDialog = AlertBuilder.createSimpleAlert(getActivity(),
                            R.string.alertTitle,
                            R.string.canceledAllOrdersMessageMobile);
                    alertDialog.show();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                    cancelOrderResponseWaiting = null;
                }
                break;
            }
            case QUOTE_UPDATE: {
                int checkedRadioButtonId = orderStatusGroup.getCheckedRadioButtonId();
                // Quotes are applied only while the list is idle and the Active or All tab is
                // checked, which are the tabs that updateOrderList subscribes to quotes for.
                if (!scrollingNow && (checkedRadioButtonId == R.id.ActiveOrdersButton
                        || checkedRadioButtonId == R.id.AllOrdersButton)) {
                    mOrderArrayAdapter.updateQuote((Quote) response.getResult());
                }
                break;
            }
        }
    }

    @Override
    protected void subscribeToQuotes() {
        DataManager.getInstance().reSubscribeOrdersToQuotes();
    }

    @Override
    protected void unsubscribeFromQuotes() {
        DataManager.getInstance().unsubscribeOrdersFromQuotes();
    }

    @Override
    protected boolean showAccountID() {
        return true;
    }

    @Override
    public boolean isInInitialState() {
        // An open search dropdown is closed and the screen reports that it was not in its initial
        // state; otherwise it reports true.
        if (mAutoCompleteTextView != null && mAutoCompleteTextView.isPopupShowing()) {
            mAutoCompleteTextView.dismissDropDown();
            return false;
        }
        return true;
    }

    @Override
    public void initMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.orders_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.cancelAllBtn:
                        try {
                            // Cancel all always works on DataManager's active orders, whatever tab
                            // is shown, and skips ghost orders.
                            List<Order> orders = DataManager.getInstance().getActiveOrders().getOrders();
                            final List<Order> allOrders = new ArrayList<>();
                            for (Order order : orders) {
                                if (!order.isGhostOrder())
                                    allOrders.add(order);
                            }
                            if (!allOrders.isEmpty()) {
                                // The popup lists the orders, and its positive button is replaced
                                // with one that sends the cancels.
                                alertDialog = AlertBuilder.createCancelOrderPopupEx((BaseToolbarActivity) getActivity(), allOrders);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                        getString(R.string.yesMobile),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cancelOrders(allOrders);
                                            }
                                        });
                                alertDialog.show();
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                                // Only this branch reports the click as handled; all other paths,
                                // including caught exceptions, fall through to return false.
                                return true;
                            } else {
                                // With nothing to cancel, the Active tab's empty-list message is
                                // shown instead.
                                alertDialog = AlertBuilder.createSimpleAlert(getContext(),
                                        R.string.alertTitle,
                                        getNoOrdersMessage(R.id.ActiveOrdersButton));
                                alertDialog.show();
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                            }
                        } catch (SessionData.NotFoundException e) {
                            DataManager.getInstance().notifySessionDataNotFound(e);
                        } catch (NullPointerException e) {
                            Logger.printToLog(e);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Sends a cancel only for orders whose action is available. It returns true only when the
     * message was sent, and false if the order is not actionable or sending fails.
     */
    private boolean cancelOrder(Order order) {
        if (order.isActionAvailable()) {
            try {
                sendMessage(new CancelOrderMessage(new CancelOrderData(AccountInfoStoreManager.getTicket(),
                        order.getId(), order.getAccountId())));
                return true;
            } catch (SessionData.NotFoundException e) {
                DataManager.getInstance().notifySessionDataNotFound(e);
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            }
        }
        return false;
    }

    /**
     * For three orders where the second is not actionable, two cancels are sent, the set holds the
     * first and third ids, and the result is false. The confirmation alert appears once both
     * responses arrive.
     */
    private boolean cancelOrders(List<Order> orders) {
        boolean result = false;
        if (orders != null && !orders.isEmpty()) {
            result = true;
            // A set still pending from an earlier bulk cancel is reused, so the new ids join it
            // and a single alert covers both batches.
            if (cancelOrderResponseWaiting == null) {
                cancelOrderResponseWaiting = new HashSet<>();
            }
            for (Order order : orders) {
                boolean isSuccess = cancelOrder(order);
                // true only if every cancel request was sent
                result = result && isSuccess;
                // Only ids whose cancel request was sent are pending, so the set empties once a
                // response arrives for each of them, and the completion alert waits for all.
                if (isSuccess) {
                    cancelOrderResponseWaiting.add(order.getId());
                }
            }
            // With nothing sent, no bulk cancel is pending.
            if (cancelOrderResponseWaiting.isEmpty()) {
                cancelOrderResponseWaiting = null;
            }
        }
        // False for a null or empty list.
        return result;
    }

    /*
     * Check current fragment event object & send user to detailed view
     */
    private boolean processOrder(Object object) {
        // Click on order, contained in Orders List will open details view of orders
        if (object instanceof Order) {
            Order order = (Order) object;
            // Opens the quote screen on the details page for the selected order.
            startActivity(new Intent(getActivity(), QuoteDetailsActivity.class)
                    .putExtra("fragmentClassData", DetailsFragment.class)
                    .putExtra("orderPositionDetails", order));
            return true;
        } else {
            return false;
        }
    }

    private void updateOrderList() {
        // The checkbox selects the source: waiting leg groups when ticked, otherwise the selected
        // tab.
        boolean legStatus = vh.checkBox.isChecked();
        List<Order> newListToUpdate = new ArrayList<>();
        if (legStatus) {
            // Each group of waiting legs is followed by a null row. Groups [a, b] and [c] give a,
            // b, null, c, null, so the adapter's row count includes these nulls.
            for (Collection<Order> orderList : DataManager.getInstance().getLegsWaitingForParent().values()) {
                List<Order> ordersToRemove = new ArrayList<>();
                for (Order order : orderList) {
                    if (order.isLocateOrder()) {
                        ordersToRemove.add(order);
                    }
                }
                // Locate orders are removed from DataManager's own collection, not just from this
                // copy, so they stay gone for other readers.
                orderList.removeAll(ordersToRemove);
                newListToUpdate.addAll(orderList);
                newListToUpdate.add(null);
            }
        } else {
            List<Order> orderList = selectedOrderTab.getOrders();
            List<Order> ordersToRemove = new ArrayList<>();
            for (Order order : orderList) {
                if (order.isLocateOrder()) {
                    ordersToRemove.add(order);
                }
            }
            // Likewise, this removes locate orders from the tab's shared list itself.
            orderList.removeAll(ordersToRemove);
            newListToUpdate.addAll(orderList);
        }
        // The adapter gets a fresh list, so the adapter does not hold DataManager's lists
        // directly.
        mOrderArrayAdapter.update(newListToUpdate);
        // subscribe on quotes if current Tab is Active or All Orders
        if (DataManager.getInstance().getActiveOrders().equals(selectedOrderTab)
                || DataManager.getInstance().getAllOrders().equals(selectedOrderTab)) {
            // subscribe on updates
            subscribeToQuotes();
        }

        // This is also run from responses and can happen while the fragment is detached;
        // getNoOrdersMessage needs the activity, so the message is updated only while the fragment
        // is added.
        if (isAdded()) {
            boolean isOrdersListEmpty = mOrderArrayAdapter.isEmpty();
            // The empty message stays hidden while loading, so an empty list during a fetch shows
            // nothing.
            boolean isEmptyMessageVisible = (isOrdersListEmpty && !loading);
            // Update text of message
            if (isEmptyMessageVisible) {
                emptyMessageView.setText(getNoOrdersMessage(orderStatusGroup.getCheckedRadioButtonId()));
            }
            // Update visibility of message
            emptyMessageView.setVisibility(isEmptyMessageVisible ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * Return related message for empty list
     */
    private String getNoOrdersMessage(int checkedRadioId) {
        // The All tab and any unlisted id fall to the generic message.
        Resources resources = getActivity().getResources();
        switch (checkedRadioId) {
            case R.id.ActiveOrdersButton:
                return resources.getString(R.string.noActiveOrdersMobile);
            case R.id.FilledOrdersButton:
                return resources.getString(R.string.noFilledOrdersMobile);
            case R.id.CanceledOrdersButton:
                return resources.getString(R.string.noCanceledOrdersMobile);
            default:
                return resources.getString(R.string.noOrdersMobile);
        }
    }

    /*
     * Return selected order tab by related button on view
     */
    private OrderTab getOrderTabByCheckedButton(int buttonId) {
        // Maps each of the four status buttons to its DataManager tab; any other id, including
        // none checked, throws.
        switch (buttonId) {
            case R.id.ActiveOrdersButton:
                return DataManager.getInstance().getActiveOrders();
            case R.id.FilledOrdersButton:
                return DataManager.getInstance().getFilledOrders();
            case R.id.CanceledOrdersButton:
                return DataManager.getInstance().getCancelledOrders();
            case R.id.AllOrdersButton:
                return DataManager.getInstance().getAllOrders();
            default: {
                throw new RuntimeException("Unknown Order Tab requested!");
            }
        }
    }

    /**
     * Keeps the fragment's flag and the adapter's loading row in step; the adapter must already
     * exist.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        mOrderArrayAdapter.setLoading(loading);
    }

    /**
     * Sends nothing; this screen's list is filled from the page and update responses handled in
     * onMessageOk.
     */
    @Override
    protected void requestData() {
    }

    /**
     * Wrapper class for view items
     */
    public class ScreenViewHolder {

        private RecyclerView ordersListView;
        private CheckBox checkBox;

        public ScreenViewHolder(View view) {

            // The order list and the legs checkbox, looked up once from the inflated layout.
            ordersListView = (RecyclerView) view.findViewById(R.id.dataList);
            checkBox = (CheckBox) view.findViewById(R.id.switchLegs);
        }
    }
}
