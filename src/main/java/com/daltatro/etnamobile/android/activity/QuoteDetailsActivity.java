/*
 * Shows one security's quote above a content fragment chosen by the launching intent, plus an
 * action bar for watch list, position, security details, price alert and locate. onCreate resolves
 * the security from intent extras and commits the content, banner and quote-flash fragments in one
 * transaction. It then fills the quote section and computes which actions are enabled. Responses
 * of the types registered in the constructor reach onMessageOk, which refreshes the quote fields
 * or recomputes the actions. Orientation is mapped to a State in onPostCreate and
 * onConfigurationChanged, and finish and onBackPressed share a flag so the content fragment is
 * told about the exit.
 */
package com.daltatro.etnamobile.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.locate.LocateMonitorActivity;
import com.daltatro.etnamobile.android.adapters.FieldAdapter;
import com.daltatro.etnamobile.android.entities.BaseTradeInfo;
import com.daltatro.etnamobile.android.entities.Field;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.WatchList;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.WatchlistSymbolOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.WatchListResponse;
import com.daltatro.etnamobile.android.fragment.BaseFragment;
import com.daltatro.etnamobile.android.fragment.EnvironmentBannerFragmentCompact;
import com.daltatro.etnamobile.android.fragment.QuoteFlashCompactFragment;
import com.daltatro.etnamobile.android.fragment.QuoteFlashFragmentEx;
import com.daltatro.etnamobile.android.fragment.QuotesBannerFragment;
import com.daltatro.etnamobile.android.fragment.TradingBannerFragment;
import com.daltatro.etnamobile.android.fragment.alert.CreatePriceAlertFragment;
import com.daltatro.etnamobile.android.fragment.details.DetailsFragment;
import com.daltatro.etnamobile.android.fragment.trade.OptionTradeFragment;
import com.daltatro.etnamobile.android.fragment.trade.TradeFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.AddSymbolToWatchlistMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.DeleteSymbolFromWatchlistMessage;
import com.daltatro.etnamobile.android.utils.Constant;
import com.daltatro.etnamobile.android.utils.FlurryEvent;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.StyleUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Arrays;

/**
 * Quote Details Activity
 */
public class QuoteDetailsActivity extends HomeUpToolbarActivity implements AppBarLayout.OnOffsetChangedListener {
    protected Fragment fragment; // Fragment to be included

    /**
     * Holds the looked-up views; onCreate builds it right after super.onCreate, and every later
     * method reads views through it.
     */
    protected ScreenViewHolder vh;
    /**
     * True from a watch list button tap until the matching add or delete response, so only a
     * response to this screen's own request shows the confirmation toast.
     */
    private boolean waitingForWatchListUpdate = false;

    public QuoteDetailsActivity() {
        // Passes the layout and the response types this screen listens for; QUOTE_UPDATE, both
        // watch list changes, GET_WATCHLISTS and GET_POSITIONS each have a case in onMessageOk.
        super(R.layout.quote_details_activity_layout_5, Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.ADD_SYMBOL_TO_WATCHLIST, ResponseType.DELETE_SYMBOL_FROM_WATCHLIST, ResponseType.GET_WATCHLISTS, ResponseType.GET_POSITIONS));
    }

    /**
     * Set by setupState from the current orientation; it stays null until onPostCreate first calls
     * setupState.
     */
    protected State state;

    /**
     * Layout modes: portrait, and landscape split by Constant.IS_TABLET; in processState only
     * LANDSCAPE_BIG changes what is shown.
     */
    protected enum State {
        PORTRAIT,
        LANDSCAPE_SMALL,
        LANDSCAPE_BIG
    }

    /**
     * Its field initializers call findViewById when the holder is constructed, so it must only be
     * built once the activity's layout is inflated; earlier, quoteActionContainer would be null
     * and the nested lookups on it would throw.
     */
    protected class ScreenViewHolder {
        protected AppBarLayout appbarLayout = (AppBarLayout) findViewById(R.id.appbar);

        protected View quote_main_section = findViewById(R.id.quote_main_section);
        protected View quote_name_description_section = findViewById(R.id.quote_name_description_section);
        protected View lastBidAsk_section = findViewById(R.id.lastBidAsk_section);
        protected View lastBidAsk_toolbar_section = findViewById(R.id.lastBidAsk_section_compact);

        protected View quote_detailed_info_section = findViewById(R.id.quote_detailed_info_section);

        protected View quote_actions_section = findViewById(R.id.quote_actions_section);
        /**
         * Same view id as quote_actions_section; the action buttons below are looked up inside
         * this container.
         */
        protected View quoteActionContainer = findViewById(R.id.quote_actions_section);
        protected ImageButton quoteActionAddToWatchList = (ImageButton) quoteActionContainer.findViewById(R.id.quoteActionAddToWatchList);
        protected ImageButton quoteActionGoToPositionDetails = (ImageButton) quoteActionContainer.findViewById(R.id.quoteActionGoToPositionDetails);
        protected ImageButton quoteActionGoToSecurityDetails = (ImageButton) quoteActionContainer.findViewById(R.id.quoteActionGoToSecurityDetails);
        protected View priceAlertSection = quoteActionContainer.findViewById(R.id.priceAlertSection);
        protected ImageButton quoteActionCreatePriceAlert = (ImageButton) quoteActionContainer.findViewById(R.id.quoteActionCreatePriceAlert);
        protected ImageButton quoteActionLocateMonitor = (ImageButton) quoteActionContainer.findViewById(R.id.locateMonitorAction);

        protected View fragmentContainer = findViewById(R.id.fragmentContainer);
        protected ImageView arrow = (ImageView) findViewById(R.id.showDetails);
        protected View contentFooter = findViewById(R.id.contentFooter);
        protected TextView quoteDate = (TextView) findViewById(R.id.quoteDate);

        public ScreenViewHolder() {
        }
    }

    /**
     * Created only in setupQuoteSection when the quote section is enabled and a quote is cached;
     * otherwise it stays null and setupSubContainer does nothing.
     */
    private ArrayAdapter<Field> mQuoteFieldArrayAdapter;

    // Data
    protected Security security;
    /**
     * Set only when the screen is opened for an order or position; canGoToPosition reads it to
     * hide the position link when the screen came from a Position.
     */
    protected BaseTradeInfo mBaseTradeInfo;
    /**
     * Read from the "quoteDetailsVisible" extra, true when absent; false collapses the app bar and
     * action section and skips filling them.
     */
    protected boolean enableQuoteSection;

    /**
     * These flags are recomputed together on each setupQuoteActions call and read by the action
     * buttons; symbolPresent also decides whether the watch list button adds or deletes.
     */
    protected boolean symbolPresent;
    protected boolean actionsAllowed;
    protected boolean currentWatchListModificationAllowed;
    protected boolean canAddToWatchList;
    protected boolean canRemoveFromWatchList;
    protected boolean canGoToPosition;
    protected boolean canGoToDetails;
    protected boolean canCreatePriceAlert;
    protected boolean priceAlertsEnabled;
    /** Set once finish() has told the content fragment about the exit. */
    private boolean fragmentNotified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vh = new ScreenViewHolder();

        // get Extras from Intent
        Intent intent = getIntent();
        // The extras are tried in this order and the first one present supplies the security: a
        // plain security, then an order or position, then a trade whose parent security is used.
        if (intent.hasExtra("selectedSecurity")) {
            security = (Security) intent.getSerializableExtra("selectedSecurity");
            String title = getString(R.string.quotesMobile);
            setTitle(title);
            FlurryEvent.logScreenShowed(title + " details");
            LinearLayout tradeAndCloseWrapper = (LinearLayout) getToolbar().findViewById(R.id.tradeAndCloseWrapper);
            // The toolbar's trade and close controls are hidden only in the plain quote case.
            tradeAndCloseWrapper.setVisibility(View.GONE);
        } else if (intent.hasExtra("orderPositionDetails")) {
            mBaseTradeInfo = (BaseTradeInfo) intent.getSerializableExtra("orderPositionDetails");
            security = mBaseTradeInfo.getSecurity();
            String title = mBaseTradeInfo instanceof Position ? getString(R.string.positionMobile) : getString(R.string.orderMobile);
            setTitle(title);
            FlurryEvent.logScreenShowed(title + " details");
        } else if (intent.hasExtra("initTrade")) {
            security = ((Trade) intent.getSerializableExtra("initTrade")).getParentSecurity();
        }

        // finish() only asks for the activity to close; onCreate carries on past this point, so
        // the code below can run with a null security.
        if (security == null) {
            Logger.printToLog(new Exception("security is null!"));
            finish();
        }

        enableQuoteSection = intent.getBooleanExtra("quoteDetailsVisible", true);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Without this extra no content fragment is added and fragment stays null, which selects
        // QuotesBannerFragment below and disables the price alert action outside
        // SecurityDetailsActivity.
        if (intent.hasExtra("fragmentClassData")) {
            fragment = Fragment.instantiate(this, ((Class<?>) intent.getSerializableExtra("fragmentClassData")).getName());
            ft.replace(R.id.fragmentContainer, fragment, fragment.getTag());
        }

        boolean isEnvironmentSwitchEnable = DataManager.getInstance().getApplicationConfigurator().isEnableEnvironmentSwitcher();
        boolean isTradingAllowed = fragment instanceof TradeFragment || fragment instanceof OptionTradeFragment;
        // Example: switcher enabled with TradeFragment content gives
        // EnvironmentBannerFragmentCompact; switcher disabled with OptionTradeFragment gives
        // TradingBannerFragment; any other content, or none, gives QuotesBannerFragment whatever
        // the switcher says.
        Class<? extends Fragment> bannerFragmentToUse = isEnvironmentSwitchEnable && isTradingAllowed ? EnvironmentBannerFragmentCompact.class :
                (isTradingAllowed ? TradingBannerFragment.class : QuotesBannerFragment.class);
        Fragment bannerFragment = Fragment.instantiate(this, bannerFragmentToUse.getName());
        ft.replace(R.id.contentFooter, bannerFragment, bannerFragment.getTag());

        // Both variants are added: the full one inside the app bar and the compact one that
        // onOffsetChanged shows once the bar is fully collapsed.
        if (enableQuoteSection) {
            Fragment lastBidAskSectionFragment = Fragment.instantiate(this, QuoteFlashFragmentEx.class.getName());
            Fragment lastBidAskSectionSimpleFragment = Fragment.instantiate(this, QuoteFlashCompactFragment.class.getName());

            ft.replace(R.id.lastBidAsk_section, lastBidAskSectionFragment, lastBidAskSectionFragment.getTag());
            ft.replace(R.id.lastBidAsk_section_compact, lastBidAskSectionSimpleFragment, lastBidAskSectionSimpleFragment.getTag());
        }
        // Every replace above is applied together by this single commit.
        ft.commit();

        // A null or empty description is filled from the cached watch list entry with the same id,
        // or set to an empty string, which hides the description label later.
        if (security != null && (security.getDescription() == null || security.getDescription().isEmpty())) {
            WatchListSecurity watchListSecurity = DataManager.getInstance().getWatchListSecurityById(security.getId());
            security.setDescription(watchListSecurity != null ? watchListSecurity.getDescription() : "");
        }

        // Runs after the description fill, so the description label gets the final text.
        setupQuoteSection();

        // Lets onOffsetChanged show the compact quote as the app bar scrolls away.
        vh.appbarLayout.addOnOffsetChangedListener(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The screen may open in landscape; onConfigurationChanged covers only later turns.
        setupState(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupState(newConfig);
    }

    protected void setupState(Configuration newConfig) {
        // Example: portrait on any device gives PORTRAIT; landscape gives LANDSCAPE_SMALL when
        // Constant.IS_TABLET is true and LANDSCAPE_BIG otherwise.
        state = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? State.PORTRAIT :
                (Constant.IS_TABLET ? State.LANDSCAPE_SMALL : State.LANDSCAPE_BIG);

        processState(state);
    }

    protected void processState(State state) {
        // Only LANDSCAPE_BIG hides the toolbar, footer banner and main quote section; PORTRAIT and
        // LANDSCAPE_SMALL both show them.
        getToolbar().setVisibility(state == State.LANDSCAPE_BIG ? View.GONE : View.VISIBLE);
        StyleUtil.showHideView(vh.contentFooter, state != State.LANDSCAPE_BIG);
        StyleUtil.showCollapseView(vh.quote_main_section, state != State.LANDSCAPE_BIG);
    }

    private void setupQuoteSection() {

        // These two follow enableQuoteSection even when no quote is cached; in that case this
        // method leaves them without content and sets up no actions.
        StyleUtil.showCollapseView(vh.appbarLayout, enableQuoteSection);
        StyleUtil.showCollapseView(vh.quote_actions_section, enableQuoteSection);

        Quote quote = DataManager.getInstance().getQuoteFor(security);

        if (enableQuoteSection && quote != null) {

            TextView securityName = (TextView) findViewById(R.id.securityName);
            securityName.setText(security != null ? security.getSymbolDisplay() : "");
            // Each label is hidden when its text is null or empty, so a missing symbol or
            // description takes no space.
            securityName.setVisibility(TextUtils.isEmpty(security != null ? security.getSymbolDisplay() : "") ? View.GONE : View.VISIBLE);

            TextView securityDescription = (TextView) findViewById(R.id.securityDescription);
            securityDescription.setText(security != null ? security.getDescription() : "");
            securityDescription.setVisibility(TextUtils.isEmpty(security != null ? security.getDescription() : "") ? View.GONE : View.VISIBLE);

            // The field rows come from the quote at setup time; later updates refresh them through
            // setupSubContainer.
            mQuoteFieldArrayAdapter = new FieldAdapter(this, R.layout.detailed_quote_field_row, quote.getDetailedFields(this));
            GridView additionalFieldsGridView = (GridView) findViewById(R.id.additionalFieldsGrid);
            additionalFieldsGridView.setAdapter(mQuoteFieldArrayAdapter);

            // Fills the date and fields right away, so the section shows cached data before any
            // QUOTE_UPDATE arrives.
            processQuoteUpdate(security);
            setupQuoteActions();

            // The detailed section starts collapsed; each tap on the main section toggles it and
            // turns the arrow to 180 degrees when opening and back to 0 when closing.
            vh.quote_detailed_info_section.setVisibility(View.GONE);
            vh.quote_main_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean show = vh.quote_detailed_info_section.getVisibility() == View.GONE;// isExpanded false, show
                    StyleUtil.expandCollapseView(vh.quote_detailed_info_section, show);
                    vh.arrow.animate().rotation(show ? 180 : 0).setDuration(getResources().getInteger(R.integer.animationDuration)).start();
                }
            });
        }

    }

    /**
     * Reads the quote's fields and date without a null check, so whenever the adapter exists a
     * quote must be passed.
     */
    private void setupSubContainer(Quote quote) {
        if (mQuoteFieldArrayAdapter != null) {
            updateAdapter(mQuoteFieldArrayAdapter, quote.getDetailedFields(this));
            vh.quoteDate.setText(quote.getDateLocal());
        }
    }

    private void processQuoteUpdate(Security securityInUpdate) {
        // Re-reads the quote from DataManager for the security rather than using the response's
        // object, so the cached quote is what gets shown.
        Quote quote = DataManager.getInstance().getQuoteFor(securityInUpdate);
        setupSubContainer(quote);
    }

    protected void setupQuoteActions() {

        final Position position = DataManager.getInstance().getPositionFor(security);
        final WatchList currentWatchList = DataManager.getInstance().getCurrentWatchList(QuoteDetailsActivity.this);

        // Example: a symbol display of "IBM Put" lowercases to contain "put", so actionsAllowed is
        // false; a null or empty display gives false too. Every action flag below then turns off,
        // except price alerts inside SecurityDetailsActivity.
        actionsAllowed = security != null && security.getSymbolDisplay() != null && !security.getSymbolDisplay().isEmpty() && !security.getSymbolDisplay().toLowerCase().contains("put") && !security.getSymbolDisplay().toLowerCase().contains("call");
        // Membership is tested with the list's contains, so it depends on Security equality.
        symbolPresent = currentWatchList != null && currentWatchList.getSecurityList().contains(security);
        // System watch lists are never offered for modification here.
        currentWatchListModificationAllowed = (currentWatchList != null && !currentWatchList.isSystem() && actionsAllowed);
        canRemoveFromWatchList = (currentWatchListModificationAllowed && symbolPresent);
        canAddToWatchList = (currentWatchListModificationAllowed && !symbolPresent);
        // Needs an actionable position for the security and is not offered when this screen was
        // itself opened for a Position.
        canGoToPosition = actionsAllowed && position != null && position.isActionAvailable() && (mBaseTradeInfo == null || !(mBaseTradeInfo instanceof Position));
        canGoToDetails = actionsAllowed && !(this instanceof SecurityDetailsActivity);
        // Example: TradeFragment content with an allowed symbol enables it;
        // CreatePriceAlertFragment content or no content fragment disables it; inside
        // SecurityDetailsActivity it is always enabled.
        canCreatePriceAlert = (actionsAllowed && fragment != null && !(fragment instanceof CreatePriceAlertFragment)) || this instanceof SecurityDetailsActivity;
        priceAlertsEnabled = DataManager.getInstance().getApplicationConfigurator().isEnablePriceAlerts();

        // reflect state
        vh.quoteActionAddToWatchList.setImageResource(symbolPresent ? R.drawable.action_remove_from_watch_list : R.drawable.action_add_to_watch_list);
        // The icon shows remove when the symbol is present and add otherwise; the button is
        // enabled only if the current list may be changed in that direction.
        vh.quoteActionAddToWatchList.setEnabled(canAddToWatchList || canRemoveFromWatchList);
        vh.quoteActionGoToPositionDetails.setEnabled(canGoToPosition);
        vh.quoteActionGoToSecurityDetails.setEnabled(canGoToDetails);

        vh.priceAlertSection.setVisibility(priceAlertsEnabled ? View.VISIBLE : View.GONE);
        vh.quoteActionCreatePriceAlert.setEnabled(canCreatePriceAlert);

        // setup on click listeners
        vh.quoteActionAddToWatchList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Adds when the symbol is absent and deletes when it is present, in both cases
                    // for the current list and this security's id.
                    if (!symbolPresent) {
                        sendMessage(new AddSymbolToWatchlistMessage(new WatchlistSymbolOperation(AccountInfoStoreManager.getTicket(), currentWatchList.getId(), security.getId())), false);
                    } else {
                        sendMessage(new DeleteSymbolFromWatchlistMessage(new WatchlistSymbolOperation(AccountInfoStoreManager.getTicket(), currentWatchList.getId(), security.getId())), false);
                    }
                } catch (SessionData.NotFoundException e) {
                    DataManager.getInstance().notifySessionDataNotFound(e);
                } catch (NullPointerException npe) {
                    Logger.printToLog(npe);
                }

                // The button stays disabled until an add or delete response runs setupQuoteActions
                // and re-enables it from fresh flags, which blocks a second tap while a request is
                // pending.
                vh.quoteActionAddToWatchList.setEnabled(false);
                waitingForWatchListUpdate = true;
            }
        });
        vh.quoteActionGoToPositionDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuoteDetailsActivity.this, TabsSwipeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("fragmentClassData", DetailsFragment.class)
                        .putExtra("orderPositionDetails", position);
                startActivity(intent);
                // Closes this screen after opening the position details, so it is not left
                // underneath them.
                finish();
            }
        });
        vh.quoteActionGoToSecurityDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuoteDetailsActivity.this, TabsSwipeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("selectedSecurity", security);
                startActivity(intent);
                // Closes this screen after opening the security details, in the same way as the
                // position action.
                finish();
            }
        });

        final Context context = this;

        vh.quoteActionCreatePriceAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatePriceAlert.forSecurity(context, security);
            }
        });

        // When locate is disabled, the button is disabled and tinted rather than hidden.
        if (DataManager.getInstance().getApplicationConfigurator().isEnableLocate()) {
            vh.quoteActionLocateMonitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens locate with a buy leg of 10 for this security, sent as the same
                    // "initTrade" extra that onCreate reads.
                    Intent intent = new Intent(context, LocateMonitorActivity.class)
                            .putExtra("selectedSecurity", security)
                            .putExtra("initTrade", new Trade(new Leg(Side.Buy, 10, security)));
                    context.startActivity(intent);
                }
            });
        } else {
            vh.quoteActionLocateMonitor.setEnabled(false);
            vh.quoteActionLocateMonitor.setColorFilter(Color.argb(74, 255, 165, 0));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a total scroll range of 240 with an offset of -240 means the bar is fully
        // collapsed, so the compact quote shows; an offset of -100 hides it.
        boolean show = appBarLayout.getTotalScrollRange() == -verticalOffset;
        StyleUtil.showHideView(vh.lastBidAsk_toolbar_section, show);
    }

    @Override
    protected void onMessageOk(Response response) {
        Boolean watched = null;
        // ADD_SYMBOL_TO_WATCHLIST has no break and falls into the delete case with watched set to
        // true; a DELETE response reaches the shared code with watched still null, which becomes
        // false.
        switch (response.getResponseType()) {
            case ADD_SYMBOL_TO_WATCHLIST:
                watched = true;
            case DELETE_SYMBOL_FROM_WATCHLIST:
                hideAlert();
                if (watched == null) {
                    watched = false;
                }
                // The toast appears only for this screen's own request, and clearing the flag
                // keeps a later response from repeating it.
                if (waitingForWatchListUpdate) {
                    AlertBuilder.showWatchListUpdatedToast(this, ((WatchListResponse) response).getResult(), watched);
                    waitingForWatchListUpdate = false;
                }
                // Recomputes the flags from the updated lists, which also re-enables the watch
                // list button.
                setupQuoteActions();
                break;
            case QUOTE_UPDATE:
                Quote quote = ((Quote) response.getResult());
                // Updates for any other security are ignored.
                if (quote.getSecurity().equals(security)) {
                    processQuoteUpdate(security);
                }
                break;
            // New watch lists or positions can change membership and position availability, so the
            // actions are recomputed.
            case GET_WATCHLISTS:
            case GET_POSITIONS:
                setupQuoteActions();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The content fragment is notified after the activity's own back handling, unless that
        // went through finish(), which has notified it already.
        if (!fragmentNotified && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish also notifies a BaseFragment content fragment, once, whether the exit came from
        // back or elsewhere.
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackPressed();
            fragmentNotified = true;
        }
    }
}
