/*
 * Shows the details of one order or position: a field list, plus a legs list for orders that have
 * legs, and a toolbar whose actions depend on the item's kind and state. The item comes from the
 * activity intent and is replaced by DataManager's current copy whenever one exists.
 * mBaseTradeInfo is the shared state: onActivityCreated sets it, and initMenu, onMessageOk and the
 * action handlers all read it. Streamed quote, position, order and cancel responses refresh the
 * list and rebuild the menu. Actions either open QuoteDetailsActivity with a prepared Trade, send
 * a CancelOrderMessage, or run a TradeFragment with no screen of its own to close a position.
 */
package com.daltatro.etnamobile.android.fragment.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.QuoteDetailsActivity;
import com.daltatro.etnamobile.android.adapters.BaseViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.FieldViewHolderAdapter;
import com.daltatro.etnamobile.android.adapters.OrdersLayoutAdapter;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Order;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.CancelOrderData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.trade.BaseTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.CancelOrderMessage;
import com.daltatro.etnamobile.android.utils.Logger;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;

/**
 * Fragment that shows the details of an order or a position.
 */
public class DetailsFragment extends BaseFragment implements DataProcessor<Order> {

    /**
     * Adapter of the main field list, kept so later updates can pass it fresh fields through
     * updateAdapter.
     */
    private BaseViewHolderAdapter<FieldViewHolderAdapter.FieldViewHolder, Field> mDetailsAdapter;
    /**
     * The order or position on display; reassigned on each matching update so the latest copy is
     * the one shown.
     */
    private BaseTradeInfo mBaseTradeInfo;
    /**
     * Stays null unless the order has legs; onMessageOk checks it before forwarding quotes.
     */
    private OrdersLayoutAdapter legsAdapter;
    /**
     * Held only while a position close runs without the trade screen; the finish listener removes
     * the fragment and clears this field.
     */
    private TradeFragment silentTradeFragment;

    public DetailsFragment() {
        // Response types passed to BaseFragment; these are the cases onMessageOk switches on.
        super(Arrays.asList(ResponseType.QUOTE_UPDATE,
                ResponseType.POSITION_UPDATE,
                ResponseType.ORDER_UPDATE,
                ResponseType.CANCEL_ORDER));
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain dataList and legsList, which onActivityCreated fills.
        return inflater.inflate(R.layout.order_position_details_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rest of this method reads mBaseTradeInfo directly, so it expects the intent to carry
        // this extra.
        if (getActivity().getIntent().hasExtra("orderPositionDetails")) {

            // The intent holds a serialized copy that may be stale, so it is swapped below for the
            // copy DataManager holds when the id is still known.
            mBaseTradeInfo = (BaseTradeInfo) getActivity().getIntent().getSerializableExtra("orderPositionDetails");
            // get the latest info on an order or position.
            if (mBaseTradeInfo instanceof Position) {
                Position tmpPosition = DataManager.getInstance().getPositionById(mBaseTradeInfo.getId());

                if (tmpPosition != null) {
                    mBaseTradeInfo = tmpPosition;
                }
            } else {
                Order tmpOrder = DataManager.getInstance().getOrderById(mBaseTradeInfo.getId());

                if (tmpOrder != null) {
                    mBaseTradeInfo = tmpOrder;
                }
            }
        }

        // The quote supplies current prices for the detail fields and the precision used to format
        // them.
        Quote quote = DataManager.getInstance().getQuoteFor(mBaseTradeInfo.getSecurity());

        // The adapter is stored in the same expression so later updates can reach it.
        initRecyclerView(R.id.dataList, mDetailsAdapter = new FieldViewHolderAdapter(getActivity(),
                mBaseTradeInfo.getDetailsFields(quote, getActivity()),
                quote.getPrecision(),
                R.layout.order_position_detailed_field_row
                , true));

        if (mBaseTradeInfo instanceof Order) {
            Order myOrder = (Order) mBaseTradeInfo;

            // An order without legs gets no legs list, so legsAdapter stays null.
            if (!myOrder.getLegs().isEmpty()) {
                initRecyclerView(R.id.legsList, legsAdapter = new OrdersLayoutAdapter(getActivity(),
                        myOrder.getLegs(),
                        DetailsFragment.this));
            }
        }

        // Only toolbar activities get the action buttons and menu.
        if (getActivity() instanceof BaseToolbarActivity) {
            initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
        }
    }

    @Override
    public void initMenu(@NonNull Toolbar toolbar) {
        // initMenu runs again after every matching position or order update, so the menu is
        // cleared first; without this, each inflation would add duplicate items.
        toolbar.getMenu().clear();


        // Can be reached when the intent extra was missing.
        if (mBaseTradeInfo == null) {
            Logger.printToLog("mBaseTradeInfo is null!");
            return;
        }


        // A new listener replaces the previous one on each rebuild; it dispatches by item id.
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener());

        if (mBaseTradeInfo instanceof Position) {
            initMenuForPosition(toolbar);

        } else if (mBaseTradeInfo instanceof Order) {
            // For orders the close and trade buttons wrapper is hidden, since order actions live
            // in the menu instead.
            initMenuForOrder(toolbar);

            ((LinearLayout) toolbar.findViewById(R.id.tradeAndCloseWrapper)).setVisibility(View.GONE);
        } else {
            Logger.printToLog("mBaseTradeInfo is neither Position nor Order!");
        }
    }

    /**
     * Positions use two plain buttons inside the toolbar layout instead of menu items; close is
     * hidden when no action is available, while trade stays.
     */
    private void initMenuForPosition(@NonNull Toolbar toolbar) {
        Logger.printToLog("mBaseTradeInfo is Position");
        Button btnClose = (Button) toolbar.findViewById(R.id.closeButton);
        Button btnTrade = (Button) toolbar.findViewById(R.id.tradeButton);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositionCloseClick();
            }
        });

        btnTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositionTradeClick();
            }
        });


        if (mBaseTradeInfo.isActionAvailable()) {
            Logger.printToLog("Position isActionAvailable");

            // show showcase modify
            try {
                // The tutorial points at StockInfoTradeButton, which the click listener also maps
                // to closing the position.
                TutorialManager.getInstance().showShowcase(getActivity(),
                        TutorialManager.TutorialKey.MODIFY_POSITION,
                        new ViewTarget(R.id.StockInfoTradeButton, getActivity()),
                        R.string.tradeMobile,
                        R.string.modifyPositionMessage);
            } catch (Exception e) {
                // the tutorial is optional, failures are ignored
            }

        } else {
            btnClose.setVisibility(View.GONE);
            Logger.printToLog("Position not isActionAvailable");

        }
    }

    /**
     * Builds the order menu: similar and opposite for simple orders, replace and cancel when
     * actions are available.
     */
    private void initMenuForOrder(@NonNull Toolbar toolbar) {

        Menu menu = toolbar.getMenu();
        // Inflating through this inflater lets items go into either the toolbar menu or a submenu
        // chosen below.
        MenuInflater inflater = new SupportMenuInflater(getContext());
        Logger.printToLog("mBaseTradeInfo is Order");
        // overflow menu type 1 puts the order actions into a custom submenu
        if (DataManager.getInstance().getApplicationConfigurator().getOverflowMenuType() == 1) {
            // The custom overflow item must be inflated first so its submenu exists to receive the
            // items.
            toolbar.inflateMenu(R.menu.overflow_custom_menu);
            menu = menu.findItem(R.id.openMenu).getSubMenu();
        }


        Order order = (Order) mBaseTradeInfo;

        // Similar and opposite are offered only for orders with no legs and no parent order.
        if (order.getLegs().isEmpty() && !order.hasParent()) {
            inflater.inflate(R.menu.similar_opposite_order_menu, menu);
        }

        if (mBaseTradeInfo.isActionAvailable()) {
            Logger.printToLog("Order isActionAvailable");
            boolean singleOrder = !order.isComplex();
            // Replace is offered for non-complex orders, multileg ones only when the configuration
            // allows it.
            boolean isNotMultileg = !order.isMultileg();
            boolean enableReplaceOrder = DataManager.getInstance().getApplicationConfigurator().isEnableOrderDetailsMultilegReplaceOrder();
            // Example: a non-complex multileg order with the option off gives true and (false or
            // false), so no replace item; cancel is still added.
            if (singleOrder && (enableReplaceOrder || isNotMultileg)) {
                inflater.inflate(R.menu.replace_order_menu, menu);
            }
            inflater.inflate(R.menu.cancel_order_menu, menu);

            //show showcase replace btn
            try {
                // The cancel tutorial is chained in the hide listener, so it appears only after
                // the replace tutorial is dismissed.
                TutorialManager.getInstance().showShowcase(getActivity(),
                        TutorialManager.TutorialKey.REPLACE_ORDER,
                        new ViewTarget(R.id.replaceOrderBtn, getActivity()),
                        R.string.replaceOrderTitle,
                        R.string.replaceOrderMessage, new TutorialManager.ShowcaseListenerAdapter() {
                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                TutorialManager.getInstance().showShowcase(getActivity(),
                                        TutorialManager.TutorialKey.CANCEL_ORDER,
                                        new ViewTarget(R.id.cancelOrderBtn, getActivity()),
                                        R.string.cancelOrderTitle,
                                        R.string.cancelOrderMessage, null);


                            }
                        });
            } catch (Exception e) {
                // the tutorial is optional, failures are ignored
            }
        } else {
            Logger.printToLog("Order not isActionAvailable");
        }
    }

    @Override
    protected void onMessageOk(@NonNull Response response) {
        // Fetched once before the switch and used to rebuild fields for position and order
        // updates.
        Quote tmpQuote = DataManager.getInstance().getQuoteFor(mBaseTradeInfo.getSecurity());
        switch (response.getResponseType()) {
            case QUOTE_UPDATE: {
                Quote quote = (Quote) response.getResult();
                // Details refresh only for a quote on the displayed security; every quote goes on
                // to the legs adapter unfiltered.
                if (quote.getSecurity().equals(mBaseTradeInfo.getSecurity())) {
                    processQuoteUpdate();
                }
                if (legsAdapter != null) {
                    legsAdapter.updateQuote(quote);
                }
                break;
            }
            case POSITION_UPDATE:
                Position position = (Position) response.getResult();

                // Updates for other positions, or any position while an order is shown, are
                // ignored.
                if (mBaseTradeInfo instanceof Position && mBaseTradeInfo.getId().equals(position.getId())) {

                    // The lookup returns null once the position is gone from DataManager, e.g. after
                    // the account data was reloaded; the streamed position is shown then.
                    mBaseTradeInfo = DataManager.getInstance().getPositionById(mBaseTradeInfo.getId());
                    if (mBaseTradeInfo == null) {
                        mBaseTradeInfo = position;
                    }

                    // Fields are rebuilt and the menu redone, since isActionAvailable may have
                    // changed and decides which actions show.
                    updateAdapter(mDetailsAdapter, mBaseTradeInfo.getDetailsFields(tmpQuote, getActivity()));

                    if (getActivity() instanceof BaseToolbarActivity) {
                        initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
                    }
                }
                break;

            case ORDER_UPDATE:
                Order order = (Order) response.getResult();

                // Matches by id only; any other order update is ignored.
                if (mBaseTradeInfo instanceof Order && (mBaseTradeInfo).getId().equals(order.getId())) {

                    // The same holds for an order that DataManager no longer holds.
                    mBaseTradeInfo = DataManager.getInstance().getOrderById(mBaseTradeInfo.getId());
                    if (mBaseTradeInfo == null) {
                        mBaseTradeInfo = order;
                    }

                    // Mirrors the position case: new fields, then a menu rebuild that can add or
                    // drop replace and cancel.
                    updateAdapter(mDetailsAdapter, mBaseTradeInfo.getDetailsFields(tmpQuote, getActivity()));
                    if (getActivity() instanceof BaseToolbarActivity) {
                        initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
                    }
                }
                break;

            case CANCEL_ORDER:

                // The result is the id of the cancelled order; isAssignableId decides whether it
                // belongs to the displayed order.
                Long cancelCompletedId = (Long) response.getResult();
                if (mBaseTradeInfo instanceof Order && ((Order) mBaseTradeInfo).isAssignableId(cancelCompletedId)) {
                    // Any dialog still open, such as the cancel progress dialog, is hidden before
                    // the success alert replaces it.
                    hideAlert();
                    alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.successfulOrderCancel);
                    alertDialog.show();

                    // The positive button's accessibility label is set only after show.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));

                }
                break;

            default:
        }

    }

    @Override
    protected boolean onMessageError(@NonNull Response response) {
        // No handling beyond BaseFragment's.
        return super.onMessageError(response);
    }

    @Override
    public void processData(ResponseType type, Order data) {

    }

    /**
     * Sends the cancel request only when the order still allows actions; the outcome arrives later
     * as a CANCEL_ORDER response handled in onMessageOk.
     */
    private void cancelOrder(@NonNull Order order) {
        if (order.isActionAvailable()) {
            try {
                // The progress dialog is shown before sending; if the ticket lookup throws, the
                // dialog is dismissed again.
                progressDialog = AlertBuilder.createProgressDialog(getActivity(), getString(R.string.cancellingOrder));
                progressDialog.show();
                // The session ticket comes from AccountInfoStoreManager, and the order id and
                // account id identify the order to cancel.
                sendMessage(new CancelOrderMessage(new CancelOrderData(AccountInfoStoreManager.getTicket(),
                        order.getId(),
                        order.getAccountId())));
            } catch (SessionData.NotFoundException ex) {
                hideAlert();
                // A missing session is reported to DataManager rather than shown here.
                DataManager.getInstance().notifySessionDataNotFound(ex);
            } catch (NullPointerException ex) {
                hideAlert();
                Logger.printToLog(ex);
            }
        }
    }

    /**
     * Returns true for actions it handles to completion; similar, replace and opposite break out
     * and reach the final false.
     */
    private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                // This id is routed to the position close flow, the same handler as the close
                // button.
                case R.id.StockInfoTradeButton:
                    onPositionCloseClick();
                    return true;
                case R.id.similarOrderBtn: {
                    // Similar order: clears ids, keeps sides.
                    editOrderOrShowError(true, false);
                    break;
                }
                case R.id.replaceOrderBtn: {
                    FlurryAgent.logEvent("User pressed replace order button_");
                    // Replace: keeps ids and sides, so the trade screen edits the existing order.
                    editOrderOrShowError(false, false);
                    break;
                }
                case R.id.oppositeOrderBtn: {

                    // Opposite order: clears ids and flips every leg's side.
                    editOrderOrShowError(true, true);
                    break;
                }
                case R.id.cancelOrderBtn: {
                    if (mBaseTradeInfo instanceof Order) {
                        final Order order = (Order) mBaseTradeInfo;
                        // Users who turned off cancel confirmation cancel at once; otherwise the
                        // popup's positive button calls cancelOrder.
                        if (DataManager.getInstance().getUserSettings() != null &&
                                DataManager.getInstance().getUserSettings().isSkipVerifyCancelOrder()) {
                            cancelOrder(order);
                        } else {
                            try {
                                BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
                                // A detached fragment has no activity; the click counts as handled
                                // and nothing is shown.
                                if (activity == null) {
                                    return true;
                                }
                                // The popup takes a list, so the single order is wrapped.
                                alertDialog = AlertBuilder.createCancelOrderPopupEx(activity, Arrays.asList(order));
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yesMobile), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelOrder(order);
                                    }
                                });
                                alertDialog.show();
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));

                            } catch (SessionData.NotFoundException ex) {
                                // Popup building can need session data; a missing session is
                                // reported and the click is not treated as handled.
                                DataManager.getInstance().notifySessionDataNotFound(ex);
                                return false;
                            } catch (NullPointerException ex) {
                                Logger.printToLog(ex);
                                return false;
                            }
                        }
                        return true;
                    }
                    break;
                }

                default:
            }
            return false;
        }
    }

    /**
     * Only positions take quote-driven refreshes; both copies are read from DataManager, and
     * nothing changes if either is missing.
     */
    private void processQuoteUpdate() {
        if (mBaseTradeInfo instanceof Position) {
            Quote tmpQuote = DataManager.getInstance().getQuoteFor(mBaseTradeInfo.getSecurity());
            Position tmpPosition = DataManager.getInstance().getPositionById(mBaseTradeInfo.getId());
            if (tmpQuote != null && tmpPosition != null) {
                // The refreshed fields come from DataManager's position, while mBaseTradeInfo
                // itself is left as it is.
                updateAdapter(mDetailsAdapter, tmpPosition.getDetailsFields(tmpQuote, getActivity()));
            }
        }
    }

    /**
     * Builds a Trade from the position and either runs it with no trade screen or opens the trade
     * screen with it prefilled.
     */
    private void onPositionCloseClick() {
        if (mBaseTradeInfo instanceof Position) {
            FlurryAgent.logEvent("User pressed close position button_");
            final Position position = (Position) mBaseTradeInfo;

            Trade trade = new Trade(position);
            Leg leg = trade.getLegs().get(0);
            // Only the first leg is checked; its side must be Sell or BuyToCover for the no-screen
            // path.
            boolean isCloseLong = leg.getSide().equals(Side.Sell) || leg.getSide().equals(Side.BuyToCover);
            boolean userSettingsSet = DataManager.getInstance().getUserSettings() != null;
            boolean isSkipVerifyClosingPosition = userSettingsSet && DataManager.getInstance().getUserSettings().isSkipVerifyClosingPosition();

            // All three conditions must hold; for example, a Sell leg with no user settings opens
            // the trade screen.
            if (isCloseLong && userSettingsSet && isSkipVerifyClosingPosition) {
                // close the position without showing the trade screen
                getActivity().getIntent().
                        putExtra("fragmentClassData", TradeFragment.class).
                        putExtra("selectedSecurity", mBaseTradeInfo.getSecurity()).
                        putExtra("initTrade", trade);

                // The fragment receives its trade through the extras placed just above on this
                // activity's intent.
                silentTradeFragment = (TradeFragment) Fragment.instantiate(getActivity(), TradeFragment.class.getName());
                silentTradeFragment.setSilentTradeFinishedListener(new BaseTradeFragment.SilentTradeFinishedListener() {
                    @Override
                    public void onTradeFinished() {
                        // After the trade finishes the fragment is removed and the field cleared,
                        // so a later close starts fresh.
                        FragmentTransaction jobTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        jobTransaction.remove(silentTradeFragment);
                        jobTransaction.commit();
                        silentTradeFragment = null;
                    }
                });
                FragmentTransaction jobTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Added by tag with no container, so it runs without showing a view.
                jobTransaction.add(silentTradeFragment, "silentTradeFragment");
                jobTransaction.commit();
            } else {

                // Same three extras as the no-screen path, but TradeFragment opens inside
                // QuoteDetailsActivity.
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class).
                        putExtra("fragmentClassData", TradeFragment.class).
                        putExtra("selectedSecurity", mBaseTradeInfo.getSecurity()).
                        putExtra("initTrade", trade));
            }
        }
    }

    /**
     * Opens a new buy for the displayed security with the user's default share count.
     */
    private void onPositionTradeClick() {
        Integer userSettingsStocks = null;
        if(DataManager.getInstance().getUserSettings() != null){
            userSettingsStocks = DataManager.getInstance().getUserSettings().getStocks();
        }
        // Example: settings with stocks 250 give Buy 250; missing settings or a null count give
        // Buy 100.
        Leg leg = new Leg(Side.Buy, userSettingsStocks == null ? 100 : userSettingsStocks, mBaseTradeInfo.getSecurity());
        startActivity(new Intent(getActivity(), QuoteDetailsActivity.class).
                putExtra("fragmentClassData", TradeFragment.class).
                putExtra("selectedSecurity", mBaseTradeInfo.getSecurity()).
                putExtra("initTrade", new Trade(leg)).
                putExtra("is_from_position", true));

    }

    /**
     * Shows a not-supported alert whenever editOrder declines the request.
     */
    private void editOrderOrShowError(boolean flagId, boolean flagSide) {
        if (!editOrder(flagId, flagSide)) {
            hideAlert();
            // Any open dialog is hidden first, so only this alert stays in alertDialog.
            alertDialog = AlertBuilder.createSimpleAlert(getContext(), R.string.alertTitle, R.string.notSupportedOperationAndroid);
            alertDialog.show();
        }
    }

    // flagId clears the leg ids (new order), flagSide flips the sides; both false means replace order
    private boolean editOrder(boolean flagId, boolean flagSide) {
        // Returns false for anything that is not an Order, and for similar or opposite requests on
        // option trades with two or more legs.
        if (mBaseTradeInfo instanceof Order) {
            final Order order = (Order) mBaseTradeInfo;

            // The Trade is built from the order, and its legs are edited in place before it is
            // handed on.
            Trade trade = new Trade(order);
            for (Leg leg : trade.getLegs()) {
                if (flagId) {
                    // A null id and a parent id of -1 make the legs describe a new order rather
                    // than the existing one.
                    leg.setId(null);
                    if (leg instanceof AdvancedLeg) {
                        ((AdvancedLeg) leg).setParentOrderId(-1L);
                    }
                }
                if (flagSide) {
                    // Example: for the opposite order each leg gets Side.getOppositeSide of its
                    // current side.
                    leg.setSide(Side.getOppositeSide(leg.getSide()));
                }
            }
            // Only an option replace opens the option ticket, with quote details hidden; it takes
            // this path for any leg count, and its mode extra is always true here.
            if (trade.isOption() && !flagId && !flagSide) {
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class).
                        putExtra("fragmentClassData", OptionTradeFragment.class).
                        putExtra("quoteDetailsVisible", false).
                        putExtra("selectedSecurity", mBaseTradeInfo.getSecurity()).
                        putExtra("initTrade", trade).
                        putExtra("optionTicket_Mode_Data", !flagId));
            } else { // multileg option orders are not supported here
                // This check applies only to similar and opposite requests, since option replaces
                // took the branch above; a two-leg option similar order returns false and triggers
                // the alert.
                if (trade.isOption() && trade.getLegs().size() >= 2) {
                    return false;
                }
                startActivity(new Intent(getActivity(), QuoteDetailsActivity.class).
                        putExtra("fragmentClassData", TradeFragment.class).
                        putExtra("selectedSecurity", mBaseTradeInfo.getSecurity()).
                        putExtra("initTrade", trade));
            }
            // Any successful start of the trade screen returns true.
            return true;
        } else {
            return false;
        }
    }
}
