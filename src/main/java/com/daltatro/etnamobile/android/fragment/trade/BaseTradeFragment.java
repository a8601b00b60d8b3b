/*
 * Builds the shared part of a trade ticket. It turns the order type, time in force, extended
 * hours, exchange, all-or-none and comment controls into a Trade, and handles the server's replies
 * to verify, place, replace and exchange requests. onActivityCreated reads the starting trade from
 * the intent, loads user and application settings, and creates the view holder before subclasses
 * fill in the rest through setupTrade. The radio listeners form a chain: a new order type re-runs
 * setupTimeInForce, and a new time in force re-runs setupExtendedHours. The selected* fields carry
 * the last choice through each rebuild. A verify reply either places the order at once or opens a
 * confirmation popup, and a silent listener, when set, hides the order-type buttons and drives
 * that path without user input.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.daltatro.etnamobile.android.ApplicationConfigurator;
import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.adapters.ExchangeAdapter;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.entities.OrderCommentFieldSettings;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.Trade;
import com.daltatro.etnamobile.android.entities.VerifyOrderInfo;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.enums.EtnaSecurityType;
import com.daltatro.etnamobile.android.entities.enums.ExchangeState;
import com.daltatro.etnamobile.android.entities.enums.ExtendedHours;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TimeInForce;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.ExchangesOperation;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.ExchangeResponse;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.StringArrayResponse;
import com.daltatro.etnamobile.android.entities.settings.UserSettings;
import com.daltatro.etnamobile.android.fragment.BaseInputFragment;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetExchangesMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses supply setupTrade, orderSideGroupShowText and the two enablement checks for
 * time in force and extended hours; the rest of the ticket logic is shared here.
 */
public abstract class BaseTradeFragment extends BaseInputFragment {
    /**
     * Passed to both numericFieldOnFocusChangeListener and processBoundsGetValue, so the focus
     * check and the final price read use the same zero value for multileg limit prices; single-leg
     * orders pass null instead.
     */
    private static Double MULTILEG_LIMIT_PRICE = 0.0d;
    protected int defaultOptionQuantity;
    protected int defaultStockQuantity;
    protected ArrayAdapter<String> exchangesAdapter;
    protected ExtendedHoursSettings extendedHoursSettings;
    /**
     * The trade from the "initTrade" intent extra. Its first leg becomes leg, its parent security
     * sets precision and the quote subscription, and its exchange preselects the picker.
     */
    protected Trade initTrade;
    /**
     * First leg of initTrade, or null when that trade has no legs; many methods branch on null
     * here.
     */
    protected Leg leg;
    /**
     * Falls back to 1 when the user has no settings.
     */
    protected int spreadsNumber;
    protected TimeInForceSettings timeInForceSettings;
    /**
     * Rebuilt from scratch from the controls on every successful getData call.
     */
    protected Trade trade;
    /**
     * Handed to the verification popup and to placeOrder; it is not assigned in this class.
     */
    protected TradeData tradeData;
    protected UserSettings userSettings;
    /**
     * Created in onActivityCreated, because its field initializers need the fragment's view.
     */
    protected TradeControlsViewHolder vh;
    /**
     * The three selected* fields are seeded from user settings, updated by the radio listeners,
     * and passed back as the desired value, so a rebuild keeps the user's choice when that button
     * is still shown.
     */
    protected OrderType selectedOrderType = null;
    protected TimeInForce selectedTimeInForce = null;
    protected ExtendedHours selectedExtendedHours = null;
    /**
     * When set, the order-type buttons stay hidden, getData runs at creation, a passed
     * verification places the order without a popup, and the listener is told after a successful
     * place.
     */
    protected SilentTradeFinishedListener silentTradeFinishedListener = null;
    /**
     * Raw exchange maps from the last by-symbol response, in the same order as the picker entries;
     * it stays null until such a response arrives, and the comment-field logic then has nothing to
     * look up.
     */
    private List<Map<String, Object>> exchanges = null;
    protected ApplicationConfigurator configurator = DataManager.getInstance().getApplicationConfigurator();

    /**
     * The base receives the subclass's response types extended with the seven trade responses
     * handled below.
     */
    protected BaseTradeFragment(List<ResponseType> tradeRelatedResponseTypes) {
        super(includeResponseTypes(tradeRelatedResponseTypes));
    }

    /**
     * Works on a copy, so the caller's list is left unchanged; duplicates are not removed, so a
     * subclass that also passes GET_BALANCE gets it twice.
     */
    private static List<ResponseType> includeResponseTypes(List<ResponseType> tradeRelatedResponseTypes) {
        List<ResponseType> list = new ArrayList(tradeRelatedResponseTypes);
        list.add(ResponseType.VERIFY_TRADE);
        list.add(ResponseType.PLACE_TRADE);
        list.add(ResponseType.REPLACE_TRADE);
        list.add(ResponseType.GET_EXCHANGES);
        list.add(ResponseType.GET_EXCHANGES_BY_SYMBOL);
        list.add(ResponseType.GET_BALANCE);
        list.add(ResponseType.EXCHANGE_STATUS_CHANGED);
        return list;
    }

    /**
     * Order matters here. The intent, settings and view holder are read before the base's own
     * activity-created step, setupTrade runs after it, and the silent getData runs only once
     * setupTrade has built the ticket.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        getActivity().setTitle(R.string.tradeMobile);
        Intent intent = getActivity().getIntent();
        Leg firstLeg = null;
        // Without the extra the activity is asked to finish, but the rest of the method still runs
        // with initTrade and leg left null.
        if (intent.hasExtra("initTrade")) {
            this.initTrade = (Trade) getActivity().getIntent().getSerializableExtra("initTrade");
            if (!this.initTrade.getLegs().isEmpty()) {
                firstLeg = this.initTrade.getLegs().get(0);
            }
            this.leg = firstLeg;
            this.precision = getPrecisionFor(this.initTrade.getParentSecurity());
            // Opening from a position resets the first leg's quantity to 1.
            if (intent.hasExtra("is_from_position") && this.leg != null) {
                this.leg.setQuantity(Double.valueOf(1.0d));
            }
        } else {
            getActivity().finish();
        }
        this.userSettings = DataManager.getInstance().getUserSettings();
        // Defaults when there are no user settings: 1 spread, 1 option contract, 100 shares.
        this.spreadsNumber = this.userSettings != null ? this.userSettings.getSpreads() : 1;
        this.defaultOptionQuantity = this.userSettings != null ? this.userSettings.getOptions() : 1;
        this.defaultStockQuantity = this.userSettings != null ? this.userSettings.getStocks() : 100;
        this.extendedHoursSettings = DataManager.getInstance().getApplicationConfigurator().getExtendedHoursSettings();
        this.timeInForceSettings = DataManager.getInstance().getApplicationConfigurator().getTimeInForceSettings();
        this.vh = new TradeControlsViewHolder();
        super.onActivityCreated(savedInstanceState);
        setupTrade();
        // In silent mode the trade is built from the default control states at once, with no
        // button press.
        if (this.silentTradeFinishedListener != null) {
            getData();
        }
        initAccountIdSubtitle(((BaseToolbarActivity) getActivity()).getToolbar());
    }

    /**
     * Replies that arrive after the fragment is detached are ignored, so getActivity and getString
     * below always have a host.
     */
    protected void onMessageOk(Response response) {
        super.onMessageOk(response);
        if (isAdded()) {
            switch (response.getResponseType()) {
                case VERIFY_TRADE:
                    hideAlert();
                    processVerification((VerifyOrderInfo) response.getResult());
                    return;
                case GET_EXCHANGES:
                    // An empty adapter is how setupExchangesSpinner recognizes "still loading". A
                    // single blank entry therefore ends the progress state even when no exchanges
                    // came back.
                    updateAdapter(this.exchangesAdapter, DataManager.getInstance().getExchanges());
                    if (this.exchangesAdapter.isEmpty()) {
                        updateAdapter(this.exchangesAdapter, Arrays.asList(new String[]{""}));
                    }
                    setupExchangesSpinner();
                    return;
                case GET_EXCHANGES_BY_SYMBOL:
                    List<String> exchangeNames = new ArrayList();
                    // A list result is read either as exchange maps, whose "Name" values feed the
                    // picker, or as plain names; any other result, or an empty list, leaves the
                    // list empty.
                    if (response.getResult() instanceof ArrayList && !((ArrayList) response.getResult()).isEmpty()) {
                        ArrayList result = (ArrayList) response.getResult();
                        // The result holds either exchange descriptions or plain exchange names
                        if (result.get(0) instanceof Map) {
                            // The adapter is filled in the same order as result, so picker
                            // position i matches exchanges.get(i) in the item-selected listener.
                            for (Map<String, String> map : ((ExchangeResponse) response).getResult()) {
                                exchangeNames.add(map.get("Name"));
                            }
                            this.exchanges = result;
                        } else {
                            exchangeNames = ((StringArrayResponse) response).getResult();
                        }
                    }
                    // Same blank-entry rule as for GET_EXCHANGES: an empty reply still hides the
                    // progress bar.
                    updateAdapter(this.exchangesAdapter, exchangeNames);
                    if (this.exchangesAdapter.isEmpty()) {
                        updateAdapter(this.exchangesAdapter, Arrays.asList(new String[]{""}));
                    }
                    setupExchangesSpinner();
                    return;
                // The OK button closes the hosting activity, so the ticket ends after a successful
                // place.
                case PLACE_TRADE:
                    this.alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.successfulPlaceMobile);
                    // The silent listener is told before the activity closes.
                    this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (BaseTradeFragment.this.silentTradeFinishedListener != null) {
                                BaseTradeFragment.this.silentTradeFinishedListener.onTradeFinished();
                            }
                            getActivity().finish();
                        }
                    });
                    this.alertDialog.show();
                    // AlertDialog creates its buttons only in show(), so getButton is called after
                    // it.
                    this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                    return;
                case GET_BALANCE:
                    // The balance update refreshes the toolbar subtitle built from the account.
                    initAccountIdSubtitle(((BaseToolbarActivity) getActivity()).getToolbar());
                    return;
                case EXCHANGE_STATUS_CHANGED:
                    // When visibility depends on market status, extended-hours options change with
                    // the exchange state, so the group is rebuilt while the current choices are
                    // kept.
                    setupExtendedHours(this.selectedTimeInForce, this.selectedExtendedHours);
                    return;
                case REPLACE_TRADE:
                    // The replace reply uses the same success text as a place reply but does not
                    // notify the silent listener; it checks the activity for null before
                    // finishing.
                    this.alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.successfulPlaceMobile);
                    this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    this.alertDialog.show();
                    this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns true only for an internal server error on verification, which gets its own alert
     * here. Every other case is passed to the base, and exchange errors first get the blank picker
     * entry so the progress bar ends.
     */
    protected boolean onMessageError(Response response) {
        TraderException exceptionCode = TraderException.getById(response.getExceptionCode());
        switch (response.getResponseType()) {
            case VERIFY_TRADE:
                switch (exceptionCode) {
                    case INTERNAL_SERVER_ERROR:
                        this.alertDialog = AlertBuilder.createSimpleAlert(getActivity(), getString(R.string.errorTitle, getString(R.string.applicationNameMobile)), getString(R.string.OMSINTERNALERROR));
                        this.alertDialog.show();
                        this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
                        return true;
                    default:
                        return super.onMessageError(response);
                }
            case GET_EXCHANGES:
            case GET_EXCHANGES_BY_SYMBOL:
                updateAdapter(this.exchangesAdapter, Arrays.asList(new String[]{""}));
                setupExchangesSpinner();
                // This break falls through to the base handler, so the base still reports exchange
                // errors after the picker is reset.
                break;
        }
        return super.onMessageError(response);
    }

    protected boolean showAccountID() {
        return true;
    }

    /**
     * With dynamic exchanges, a fresh list is always requested for the leg's security, with a null
     * id when there is no leg or security. Otherwise the general list is requested only when
     * DataManager holds none. A missing session entry is reported to DataManager instead of being
     * thrown.
     */
    protected void requestData() {
        try {
            if (DataManager.getInstance().getApplicationConfigurator().isEnableDynamicExchanges()) {
                Security security;
                Long securityId;
                if (this.leg != null) {
                    security = this.leg.getSecurity();
                } else {
                    security = null;
                }
                if (security != null) {
                    securityId = security.getId();
                } else {
                    securityId = null;
                }
                sendMessage(new GetExchangesMessage(new ExchangesOperation(AccountInfoStoreManager.getTicket(), securityId)));
            } else if (DataManager.getInstance().getExchanges().isEmpty()) {
                sendMessage(new GetExchangesMessage(new ExchangesOperation(AccountInfoStoreManager.getTicket())));
            }
        } catch (NullPointerException e) {
            Logger.printToLog(e);
        } catch (SessionData.NotFoundException e2) {
            DataManager.getInstance().notifySessionDataNotFound(e2);
        }
    }

    /**
     * Subscribes only the parent security of initTrade, and does nothing when either is absent;
     * processVerification later reads that quote to find the security type.
     */
    protected void subscribeToQuotes() {
        if (this.initTrade != null && this.initTrade.getParentSecurity() != null) {
            DataManager.getInstance().subscribeSymbols(Arrays.asList(new Security[]{this.initTrade.getParentSecurity()}));
        }
    }

    protected void unsubscribeFromQuotes() {
        if (this.initTrade != null && this.initTrade.getParentSecurity() != null) {
            DataManager.getInstance().unsubscribeSymbols(Arrays.asList(new Security[]{this.initTrade.getParentSecurity()}));
        }
    }

    /**
     * Adds the four price fields to the base's input handling, alongside whatever inputs the base
     * already manages.
     */
    protected List<EditText> initAdditionalInputs() {
        List<EditText> editTextList = new ArrayList();
        editTextList.addAll(Arrays.asList(new EditText[]{this.vh.limitPriceField, this.vh.stopPriceField, this.vh.trailingAmountField, this.vh.limitOffsetField}));
        return editTextList;
    }

    /**
     * Each radio group is cleared before its listener is set, so the clear does not reach the new
     * listener. Each group is then filled through its setup method, whose check call fires that
     * listener and pushes the choice down the chain.
     */
    protected void initCommonControls() {
        super.initCommonControls();
        setupLimitPriceOnFocusChangeListener(this.initTrade.isMultilegOrder());
        // Without user settings all three choices start as null, so each setup method falls back
        // to the first visible button.
        this.selectedOrderType = this.userSettings != null ? this.userSettings.getOrderType() : null;
        this.selectedTimeInForce = this.userSettings != null ? this.userSettings.getDurationType() : null;
        this.selectedExtendedHours = null;
        this.vh.orderTypeGroup.clearCheck();
        // Example: checking TrailingStopLimit shows the trailings section, the trailing amount and
        // the limit offset, and hides the stop/limit section with both of its price fields.
        this.vh.orderTypeGroup.setOnCheckedChangeListener(new ChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                BaseTradeFragment.this.log("orderTypeGroup: onCheckedChanged");
                BaseTradeFragment.this.selectedOrderType = OrderType.getByButtonId(checkedId);
                BaseTradeFragment.this.setupTimeInForce(BaseTradeFragment.this.selectedOrderType, BaseTradeFragment.this.selectedTimeInForce);
                // Stop, Limit and StopLimit share one section; within it, the limit field shows
                // only for Limit and StopLimit and the stop field only for Stop and StopLimit.
                boolean isWithStopAndLimitPrice = checkedId == R.id.StopButton || checkedId == R.id.LimitButton || checkedId == R.id.StopLimitButton;
                BaseTradeFragment.this.vh.stopLimitSection.setVisibility(isWithStopAndLimitPrice ? View.VISIBLE : View.GONE);
                boolean isTrailings = checkedId == R.id.TrailingStopButton || checkedId == R.id.TrailingStopLimitButton;
                BaseTradeFragment.this.vh.trailingsSection.setVisibility(isTrailings ? View.VISIBLE : View.GONE);
                BaseTradeFragment.this.vh.limitPriceField.setVisibility((checkedId == R.id.LimitButton || checkedId == R.id.StopLimitButton) ? View.VISIBLE : View.GONE);
                BaseTradeFragment.this.vh.stopPriceField.setVisibility((checkedId == R.id.StopButton || checkedId == R.id.StopLimitButton) ? View.VISIBLE : View.GONE);
                boolean isTrailingAmount = checkedId == R.id.TrailingStopButton || checkedId == R.id.TrailingStopLimitButton;
                BaseTradeFragment.this.vh.trailingAmountSection.setVisibility(isTrailingAmount ? View.VISIBLE : View.GONE);
                // The returned values are not kept here; both fields are read through the shared
                // bounds helper with no bounds at the current precision.
                BaseTradeFragment.this.processBoundsGetValue(BaseTradeFragment.this.vh.trailingAmountField, null, null, BaseTradeFragment.this.precision);
                boolean isLimitOffset = checkedId == R.id.TrailingStopLimitButton;
                BaseTradeFragment.this.vh.limitOffsetSection.setVisibility(isLimitOffset ? View.VISIBLE : View.GONE);
                BaseTradeFragment.this.processBoundsGetValue(BaseTradeFragment.this.vh.limitOffsetField, null, null, BaseTradeFragment.this.precision);
                BaseTradeFragment.this.orderSideGroupShowText();
            }
        });
        // Multileg mode is always off here, so the debit/credit box starts hidden; callers that
        // need it call setupOrderType again with true.
        setupOrderType(this.selectedOrderType, false);
        this.vh.debitCreditBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BaseTradeFragment.this.updateDebitCheckboxTitle();
            }
        });
        // This clear also drops any check placed while setupOrderType ran. The explicit
        // setupTimeInForce below then checks a button after this listener is attached, so
        // selectedTimeInForce and extended hours follow.
        this.vh.timeInForceGroup.clearCheck();
        this.vh.timeInForceGroup.setOnCheckedChangeListener(new ChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                BaseTradeFragment.this.log("timeInForceGroup: onCheckedChanged");
                BaseTradeFragment.this.selectedTimeInForce = TimeInForce.getByButtonId(checkedId);
                BaseTradeFragment.this.setupExtendedHours(BaseTradeFragment.this.selectedTimeInForce, BaseTradeFragment.this.selectedExtendedHours);
            }
        });
        setupTimeInForce(this.selectedOrderType, this.selectedTimeInForce);
        this.vh.extendedHoursGroup.clearCheck();
        this.vh.extendedHoursGroup.setOnCheckedChangeListener(new ChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                BaseTradeFragment.this.log("extendedHoursGroup: onCheckedChanged");
                BaseTradeFragment.this.selectedExtendedHours = ExtendedHours.getByButtonId(checkedId);
            }
        });
        // Seeded with the exchanges DataManager already holds. When it holds none the adapter is
        // empty, and the picker shows progress until an exchange reply fills it.
        this.exchangesAdapter = new ExchangeAdapter(getActivity(), R.layout.exchange_row, DataManager.getInstance().getExchanges());
        this.vh.exchangePicker.setAdapter(this.exchangesAdapter);
        this.vh.exchangePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only maps from a by-symbol reply carry "Name", so with a plain list the
                // selection changes nothing here.
                if (BaseTradeFragment.this.exchanges != null && BaseTradeFragment.this.exchanges.size() > 0) {
                    BaseTradeFragment.this.vh.showCommentFieldForExchange((String) BaseTradeFragment.this.exchanges.get(position).get("Name"));
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        setupExchangesSpinner();
        // The box starts checked only when user settings exist and ask for all-or-none; its whole
        // parent row is hidden when AON settings are disabled.
        this.vh.allOrNoneBox.setChecked(this.userSettings != null && this.userSettings.isAON());
        ((ViewGroup) this.vh.allOrNoneBox.getParent()).setVisibility(DataManager.getInstance().getApplicationConfigurator().isEnableAONSettings() ? View.VISIBLE : View.GONE);
        orderSideGroupShowText();
        setupTradeButton();
        boolean isCommentFieldEnabled = shouldShowCommentField();
        this.vh.commentField.setVisibility(isCommentFieldEnabled ? View.VISIBLE : View.GONE);
        // The regex filter from configuration is attached only when the comment field is shown.
        if (isCommentFieldEnabled) {
            this.vh.commentField.setFilters(new InputFilter[]{new RegexFilter(this.configurator.getOrderCommentFieldSettings().getFilterRegex())});
        }
    }

    /**
     * Without user settings, verification counts as skipped and the button reads as a direct
     * trade. Pressing it builds the trade through getData and then hides the keyboard.
     */
    private void setupTradeButton() {
        boolean isSkipVerification = this.userSettings == null || this.userSettings.isSkipVerifyOrder();
        this.vh.tradeButton.setText(isSkipVerification ? R.string.tradeMobile : R.string.verifyOrderButtonMobile);
        this.vh.tradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTradeFragment.this.getData();
                BaseTradeFragment.this.hideKeyboard();
            }
        });
        tradeButtonEnableBasedOnTradingPermissions();
    }

    private void tradeButtonEnableBasedOnTradingPermissions() {
        // The button stays disabled unless the user can buy or sell.
        this.vh.tradeButton.setEnabled(DataManager.getInstance().getUserSettings().hasBuyOrSellPermissions());
    }

    /**
     * Only two ticket kinds can show a comment field, each with its own configuration flag; any
     * other subclass gets false.
     */
    private boolean shouldShowCommentField() {
        OrderCommentFieldSettings settings = this.configurator.getOrderCommentFieldSettings();
        return ((this instanceof TradeFragment) && settings.isAllowOnTradeTicket()) || ((this instanceof OptionTradeFragment) && settings.isAllowOnOptionTicket());
    }

    /**
     * Three states: a disabled box reads "even", a checked one "credit" and an unchecked one
     * "debit". The enabled state comes from customOnFocusChangeProcessing, which disables the box
     * for a zero limit price.
     */
    private void updateDebitCheckboxTitle() {
        String buttonText = this.vh.debitCreditBox.isEnabled() ? getString(this.vh.debitCreditBox.isChecked() ? R.string.creditMobile : R.string.debitMobile) : getString(R.string.evenMobile);
        this.vh.debitCreditBox.setText(buttonText);
    }

    /**
     * Multileg orders get the zero bound on the limit price field; single-leg orders get no
     * bounds.
     */
    protected void setupLimitPriceOnFocusChangeListener(boolean isMultilegOrder) {
        EditText limitPrice = this.vh.limitPriceField;
        if (isMultilegOrder) {
            limitPrice.setOnFocusChangeListener(numericFieldOnFocusChangeListener(limitPrice, MULTILEG_LIMIT_PRICE, null));
        } else {
            limitPrice.setOnFocusChangeListener(numericFieldOnFocusChangeListener(limitPrice, null, null));
        }
    }

    /**
     * Reacts only to the limit price field. For example, leaving it at 0 disables the debit/credit
     * box and labels it "even", while 1.25 enables it and shows debit or credit as checked.
     */
    protected void customOnFocusChangeProcessing(EditText et) {
        if (et.getId() == R.id.limitPriceField) {
            Double value = getFieldValue(getResources(), et);
            this.vh.debitCreditBox.setEnabled(value.doubleValue() != 0.0d);
            updateDebitCheckboxTitle();
        }
    }

    /**
     * The initial exchange is initTrade's exchange, else the user's default exchange type, else
     * null. With a leg, the picker is allowed only when the leg has no id; without a leg, it is
     * allowed only when user settings exist.
     */
    protected void setupExchangesSpinner() {
        setupExchangesSpinner(this.initTrade != null && this.initTrade.getExchange() != null ? this.initTrade.getExchange() : this.userSettings != null ? this.userSettings.getExchangeType() : null, this.leg != null ? this.leg.getId() == null : this.userSettings != null);
    }

    /**
     * The section shows only with order routing enabled. An empty adapter means loading: the
     * progress bar is shown and the picker is disabled and dimmed to 0.6 alpha. The initial
     * exchange is selected only once the adapter has entries.
     */
    protected void setupExchangesSpinner(String initialExchange, boolean isEnableExchangePicker) {
        boolean isOrderRoutingEnabled = DataManager.getInstance().getApplicationConfigurator().isEnableOrderRouting();
        boolean isProgressBarVisible = this.exchangesAdapter.isEmpty();
        this.vh.exchangeSection.setVisibility(isOrderRoutingEnabled ? View.VISIBLE : View.GONE);
        this.vh.exchangeProgress.setVisibility(isProgressBarVisible ? View.VISIBLE : View.GONE);
        this.vh.exchangePicker.setEnabled(!isProgressBarVisible && isEnableExchangePicker && isOrderRoutingEnabled);
        this.vh.exchangePicker.setAlpha(this.vh.exchangePicker.isEnabled() ? 1.0f : 0.6f);
        if (!isProgressBarVisible && initialExchange != null) {
            this.vh.exchangePicker.setSelection(this.exchangesAdapter.getPosition(initialExchange));
        }
        this.vh.showCommentFieldForExchange(initialExchange);
    }

    /**
     * All buttons are hidden first, then only the configured values are shown, and only when the
     * order type is set, is not Market, settings exist and the subclass allows time in force.
     * getTouchables lists only visible children, so afterwards it yields exactly the buttons
     * shown.
     */
    protected void setupTimeInForce(OrderType orderType, TimeInForce desiredTimeInForce) {
        int buttonToCheck;
        log("setupTimeInForce: orderType=" + orderType + ", desiredTimeInForce=" + desiredTimeInForce);
        boolean isEnableTIFControls = !(orderType == null || OrderType.Market.equals(orderType) || this.timeInForceSettings == null || !isTimeInForceEnabled(this.timeInForceSettings));
        for (View v : this.vh.timeInForceGroup.getTouchables()) {
            v.setVisibility(View.GONE);
        }
        if (isEnableTIFControls) {
            for (TimeInForce timeInForce : this.timeInForceSettings.getTimeInForceValues()) {
                if (timeInForce != null) {
                    this.vh.timeInForceGroup.findViewById(timeInForce.getButtonID()).setVisibility(View.VISIBLE);
                }
            }
        }
        // The desired value wins only if its button is visible; otherwise the first visible button
        // is checked.
        List<View> visibleTouchables = this.vh.timeInForceGroup.getTouchables();
        if (visibleTouchables.size() > 0) {
            log("setupTimeInForce: check first visible");
            buttonToCheck = visibleTouchables.get(0).getId();
            if (desiredTimeInForce != null) {
                for (View touchable : visibleTouchables) {
                    if (touchable.getId() == desiredTimeInForce.getButtonID()) {
                        log("setupTimeInForce: check desired");
                        buttonToCheck = desiredTimeInForce.getButtonID();
                        break;
                    }
                }
            }
            // A single option leaves nothing to choose, so its button stays hidden
            if (visibleTouchables.size() == 1) {
                visibleTouchables.get(0).setVisibility(View.GONE);
            }
        } else {
            // With nothing visible, for example for a Market order, a button is still checked so
            // getData has a value: the first child in layout order that is among the configured
            // values, or else the first child.
            log("setupTimeInForce: check first allowed");
            buttonToCheck = this.vh.timeInForceGroup.getChildAt(0).getId();
            if (!(this.timeInForceSettings == null || this.timeInForceSettings.getTimeInForceValues().isEmpty())) {
                children:
                for (int i = 0; i < this.vh.timeInForceGroup.getChildCount(); i++) {
                    for (TimeInForce allowedTimeInForce : this.timeInForceSettings.getTimeInForceValues()) {
                        if (allowedTimeInForce.getButtonID() == this.vh.timeInForceGroup.getChildAt(i).getId()) {
                            buttonToCheck = allowedTimeInForce.getButtonID();
                            break children;
                        }
                    }
                }
            }
        }
        // The group itself is hidden when no button is visible, including when the only visible
        // button was just hidden above.
        log("setupTimeInForce: buttonToCheck: " + ((RadioButton) this.vh.timeInForceGroup.findViewById(buttonToCheck)).getText());
        this.vh.timeInForceGroup.check(buttonToCheck);
        this.vh.timeInForceGroup.setVisibility(this.vh.timeInForceGroup.getTouchables().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Works like setupTimeInForce. The candidate buttons are those allowed for the given time in
     * force and, when settings filter by market status, only those whose exchange states include
     * the current state. With nothing visible, the first child is checked.
     */
    protected void setupExtendedHours(TimeInForce timeInForce, ExtendedHours desiredExtendedHours) {
        int buttonToCheck;
        log("setupExtendedHours: timeInForce=" + timeInForce + ", desiredExtendedHours=" + desiredExtendedHours);
        boolean isEnableEHControls = this.extendedHoursSettings != null && isExtendedHoursEnabled(this.extendedHoursSettings);
        for (View v : this.vh.extendedHoursGroup.getTouchables()) {
            v.setVisibility(View.GONE);
        }
        if (isEnableEHControls) {
            ExchangeState currentState = DataManager.getInstance().getCurrentExchangeState();
            for (ExtendedHours extendedHours : this.extendedHoursSettings.getByTimeInForce(timeInForce)) {
                if (extendedHours != null) {
                    boolean isVisible = !this.extendedHoursSettings.isByMarketStatus() || extendedHours.getExchangeStates().contains(currentState);
                    this.vh.extendedHoursGroup.findViewById(extendedHours.getButtonID()).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
        List<View> visibleTouchables = this.vh.extendedHoursGroup.getTouchables();
        if (visibleTouchables.size() > 0) {
            log("setupExtendedHours: check first visible");
            buttonToCheck = visibleTouchables.get(0).getId();
            if (desiredExtendedHours != null) {
                for (View touchable : visibleTouchables) {
                    if (touchable.getId() == desiredExtendedHours.getButtonID()) {
                        log("setupExtendedHours: check desired");
                        buttonToCheck = desiredExtendedHours.getButtonID();
                        break;
                    }
                }
            }
            if (visibleTouchables.size() == 1) {
                visibleTouchables.get(0).setVisibility(View.GONE);
            }
        } else {
            log("setupExtendedHours: check regular");
            buttonToCheck = this.vh.extendedHoursGroup.getChildAt(0).getId();
        }
        log("setupExtendedHours: buttonToCheck: " + ((RadioButton) this.vh.extendedHoursGroup.findViewById(buttonToCheck)).getText());
        // The check is posted to run 10 ms later on the current thread's looper, so the listener,
        // and with it selectedExtendedHours, updates after this method returns, while the
        // visibility below applies at once.
        final int finalButtonToCheck = buttonToCheck;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                BaseTradeFragment.this.vh.extendedHoursGroup.check(finalButtonToCheck);
            }
        }, 10);
        // It is the group's parent, not the group, that is hidden when no button is visible.
        View extendedHoursParent = (View) this.vh.extendedHoursGroup.getParent();
        extendedHoursParent.setVisibility(this.vh.extendedHoursGroup.getTouchables().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false as soon as any input reports an error, leaving the previous trade untouched.
     * Otherwise it builds a new Trade from the checked buttons, the selected exchange (null when
     * nothing is selected), the all-or-none box and the comment text, and returns true.
     */
    protected boolean getData() {
        for (EditText et : this.vha.inputs) {
            if (isWithError(et)) {
                return false;
            }
        }
        int checkedOrderTypeId = this.vh.orderTypeGroup.getCheckedRadioButtonId();
        int checkedTrailingAmountType = this.vh.trailingStopAmountType.getCheckedRadioButtonId();
        int checkedTrailingLimitType = this.vh.limitOffsetType.getCheckedRadioButtonId();
        int checkedTimeInForce = this.vh.timeInForceGroup.getCheckedRadioButtonId();
        int checkedExtendedHours = this.vh.extendedHoursGroup.getCheckedRadioButtonId();
        TimeInForce timeInForce = TimeInForce.getByButtonId(checkedTimeInForce);
        ExtendedHours extendedHours = ExtendedHours.getByButtonId(checkedExtendedHours);
        OrderType orderType = OrderType.getByButtonId(checkedOrderTypeId);
        String exchange = (String) this.vh.exchangePicker.getSelectedItem();
        this.trade = new Trade();
        this.trade.setOrderType(orderType);
        this.trade.setTimeInForce(timeInForce);
        this.trade.setExtendedHours(extendedHours);
        this.trade.setExchange(exchange);
        this.trade.setAllOrNone(this.vh.allOrNoneBox.isChecked());
        // The trailing types must be set before processPrice, because processPrice reads them back
        // from the trade to decide on the percent conversion.
        this.trade.setTrailingStopAmountType(OrderTrailingType.getByButtonId(checkedTrailingAmountType));
        this.trade.setTrailingLimitAmountType(OrderTrailingType.getByButtonId(checkedTrailingLimitType));
        processPrice(this.trade, orderType);
        this.trade.setComment(this.vh.commentField.getText().toString());
        return true;
    }

    /**
     * Stop, Limit and StopLimit fill the price and stop price as their type requires; the trailing
     * types fill the trailing amounts; any other type, such as Market, sets no price.
     */
    protected void processPrice(Trade trade, OrderType orderType) {
        switch (orderType) {
            case Stop:
            case Limit:
            case StopLimit:
                if (orderType.isWithLimitPrice()) {
                    double price;
                    // Multileg limit prices are read with the zero bound; single-leg prices are
                    // read plainly at the current precision.
                    if (this.initTrade.isMultilegOrder()) {
                        price = processBoundsGetValue(this.vh.limitPriceField, MULTILEG_LIMIT_PRICE, null, this.precision);
                    } else {
                        price = getValueFrom(this.vh.limitPriceField, this.precision);
                    }
                    // A credit price is sent as a negative value
                    if (this.vh.debitCreditBox.isChecked()) {
                        price = -price;
                    }
                    trade.setPrice(Double.valueOf(price));
                }
                if (orderType.isWithStopPrice()) {
                    trade.setStopPrice(getValueFrom(this.vh.stopPriceField, this.precision));
                    return;
                }
                return;
            case TrailingStop:
            case TrailingStopLimit:
                if (orderType.isWithLimitPrice()) {
                    double trailingLimitAmount = getValueFrom(this.vh.limitOffsetField, this.precision);
                    // Any type other than absolute is divided by 100; for example, 2.5 entered
                    // becomes 0.025, while an absolute 2.5 is sent as 2.5.
                    if (OrderTrailingType.ABSOLUTE_ORDER_TRAILING != trade.getTrailingLimitAmountType()) {
                        trailingLimitAmount /= 100.0d;
                    }
                    trade.setTrailingLimitAmount(Double.valueOf(trailingLimitAmount));
                }
                if (orderType.isWithStopPrice()) {
                    double trailingStopAmount = getValueFrom(this.vh.trailingAmountField, this.precision);
                    if (OrderTrailingType.ABSOLUTE_ORDER_TRAILING != trade.getTrailingStopAmountType()) {
                        trailingStopAmount /= 100.0d;
                    }
                    trade.setTrailingStopAmount(Double.valueOf(trailingStopAmount));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Every child is enabled and hidden, then the allowed types are shown unless in silent mode.
     * The desired type is checked when visible, else the first visible one. When nothing is
     * visible, the first child matching an allowed type is checked, else the first child, and the
     * group is hidden.
     */
    protected void setupOrderType(OrderType desireOrderType, boolean isMultiLegMode) {
        int curId;
        log("setupOrderType: desireOrderType=" + desireOrderType + ", isMultiLegMode=" + isMultiLegMode);
        boolean isNotSilent = this.silentTradeFinishedListener == null;
        // The debit/credit box is shown only for multileg mode.
        this.vh.debitCreditBox.setVisibility(isMultiLegMode ? View.VISIBLE : View.GONE);
        for (int i = 0; i < this.vh.orderTypeGroup.getChildCount(); i++) {
            View touchable = this.vh.orderTypeGroup.getChildAt(i);
            touchable.setEnabled(true);
            touchable.setVisibility(View.GONE);
        }
        List<OrderType> allowedOrderTypes = OrderType.getAllowedTypes(this.configurator, isMultiLegMode);
        if (isNotSilent) {
            for (OrderType orderType : allowedOrderTypes) {
                this.vh.orderTypeGroup.findViewById(OrderType.getButtonIdByOrderType(orderType)).setVisibility(View.VISIBLE);
            }
        }
        List<View> visibleTouchables = this.vh.orderTypeGroup.getTouchables();
        int buttonToCheck;
        if (visibleTouchables.size() > 0) {
            log("setupOrderType: check first visible");
            buttonToCheck = visibleTouchables.get(0).getId();
            if (desireOrderType != null) {
                for (View touchable2 : visibleTouchables) {
                    curId = touchable2.getId();
                    if (curId == OrderType.getButtonIdByOrderType(desireOrderType)) {
                        log("setupOrderType: check desired");
                        buttonToCheck = curId;
                        break;
                    }
                }
            }
            if (visibleTouchables.size() == 1) {
                visibleTouchables.get(0).setVisibility(View.GONE);
            }
        } else {
            log("setupOrderType: check first allowed");
            buttonToCheck = this.vh.orderTypeGroup.getChildAt(0).getId();
            children:
            for (int i = 0; i < this.vh.orderTypeGroup.getChildCount(); i++) {
                for (OrderType allowedOrderType : allowedOrderTypes) {
                    curId = OrderType.getButtonIdByOrderType(allowedOrderType);
                    if (curId == this.vh.orderTypeGroup.getChildAt(i).getId()) {
                        buttonToCheck = curId;
                        break children;
                    }
                }
            }
        }
        log("setupOrderType: buttonToCheck: " + ((RadioButton) this.vh.orderTypeGroup.findViewById(buttonToCheck)).getText());
        this.vh.orderTypeGroup.check(buttonToCheck);
        this.vh.orderTypeGroup.setVisibility(this.vh.orderTypeGroup.getTouchables().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A passed verification is placed at once when the user skips verification or the ticket is
     * silent. Otherwise a popup shows the details, with a place button only when the verification
     * passed. The security type is taken from the parent security's quote when that quote holds a
     * WatchListSecurity.
     */
    private void processVerification(VerifyOrderInfo verifyOrder) {
        boolean skipVerification = (this.userSettings != null && this.userSettings.isSkipVerifyOrder()) || this.silentTradeFinishedListener != null;
        if (verifyOrder.isResult() && skipVerification) {
            placeOrder(this.tradeData);
            return;
        }
        try {
            EtnaSecurityType securityType;
            Security security;
            Quote quote = DataManager.getInstance().getQuoteFor(this.initTrade.getParentSecurity());
            if (quote != null) {
                security = quote.getSecurity();
            } else {
                security = null;
            }
            if (security instanceof WatchListSecurity) {
                securityType = ((WatchListSecurity) security).getSecurityType();
            } else {
                securityType = null;
            }
            // The popup is told whether the debit/credit box is shown, which is true only in
            // multileg mode.
            this.alertDialog = AlertBuilder.createVerifyOrderPopup(getActivity(), this.tradeData, verifyOrder, this.vh.debitCreditBox.getVisibility() == View.VISIBLE, this.precision, securityType);
            if (verifyOrder.isResult()) {
                this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.placeOrderMobile), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseTradeFragment.this.placeOrder(BaseTradeFragment.this.tradeData);
                    }
                });
            }
            this.alertDialog.show();
            this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.placeOrderMobile));
            this.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setContentDescription(getString(R.string.cancelMobile));
        } catch (NullPointerException e) {
            Logger.printToLog(e);
        } catch (SessionData.NotFoundException e2) {
            DataManager.getInstance().notifySessionDataNotFound(e2);
        }
    }

    /**
     * Shared side-button setup. The sell-short and buy-to-cover buttons follow the general config,
     * are replaced by the option flag for options, and are always hidden for futures and foreign
     * exchange contracts. The buy and sell buttons follow the user's permissions.
     */
    public static void setupButtons(Context context, RadioGroup group, Leg leg) {
        boolean hideSellButton = false;
        boolean isOptionLeg = leg != null && leg.isOption();
        TradeButtonsSetup.getInstance().setup(context, group, leg);
        boolean isEnableSellShortSide = DataManager.getInstance().getApplicationConfigurator().isEnableSellShortSide();
        if (leg != null) {
            EtnaSecurityType securityType = null;
            Security security = leg.getSecurity();
            if (security instanceof WatchListSecurity) {
                securityType = ((WatchListSecurity) security).getSecurityType();
            }
            if (securityType != null) {
                switch (securityType) {
                    case Option:
                        isEnableSellShortSide = DataManager.getInstance().getApplicationConfigurator().isEnableSellShortSideOption();
                        break;
                    case Future:
                    case ForeignExchangeContract:
                        isEnableSellShortSide = false;
                        break;
                    default:
                        break;
                }
            }
            // The option flag also applies when the leg itself reports an option, even when its
            // security type is missing or different.
            if (isOptionLeg) {
                isEnableSellShortSide = DataManager.getInstance().getApplicationConfigurator().isEnableSellShortSideOption();
            }
        }
        group.findViewById(R.id.sellShortOrderBtn).setVisibility(isEnableSellShortSide ? View.VISIBLE : View.GONE);
        group.findViewById(R.id.buyToCoverOrderBtn).setVisibility(isEnableSellShortSide ? View.VISIBLE : View.GONE);
        boolean isBuyEnabled = DataManager.getInstance().getUserSettings().hasBuyPermission();
        group.findViewById(R.id.buyOrderBtn).setVisibility(isBuyEnabled ? View.VISIBLE : View.GONE);
        boolean isSellEnabled = DataManager.getInstance().getUserSettings().hasSellPermission();
        View sellButton = group.findViewById(R.id.sellOrderBtn);
        if (!isSellEnabled) {
            hideSellButton = true;
        }
        sellButton.setVisibility(hideSellButton ? View.GONE : View.VISIBLE);
    }

    /**
     * With dynamic exchanges, the adapter is cleared first, so setupExchangesSpinner shows
     * progress and disables the picker. A new list is then requested for the leg's security, and
     * the reply handlers refill the adapter and re-run the setup. Without dynamic exchanges, only
     * the spinner is re-set with initTrade's exchange.
     */
    protected void processDynamicExchanges(Leg leg, boolean isEnableExchangePicker) {
        boolean isDynamicExchangesEnabled = DataManager.getInstance().getApplicationConfigurator().isEnableDynamicExchanges();
        if (isDynamicExchangesEnabled) {
            String prevExchange;
            this.exchangesAdapter.clear();
            if (this.initTrade == null || this.initTrade.getExchange() == null) {
                prevExchange = null;
            } else {
                prevExchange = this.initTrade.getExchange();
            }
            setupExchangesSpinner(prevExchange, isEnableExchangePicker);
            try {
                Security security;
                Long securityId;
                if (leg != null) {
                    security = leg.getSecurity();
                } else {
                    security = null;
                }
                if (security != null) {
                    securityId = security.getId();
                } else {
                    securityId = null;
                }
                sendMessage(new GetExchangesMessage(new ExchangesOperation(AccountInfoStoreManager.getTicket(), securityId)));
            } catch (NullPointerException e) {
                Logger.printToLog(e);
            } catch (SessionData.NotFoundException e2) {
                DataManager.getInstance().notifySessionDataNotFound(e2);
            }
        } else if (this.initTrade == null || this.initTrade.getExchange() == null) {
            setupExchangesSpinner(null, isEnableExchangePicker);
        } else {
            setupExchangesSpinner(this.initTrade.getExchange(), isEnableExchangePicker);
        }
    }

    /**
     * A null leg is never allowed. An option leg is allowed only when the settings list "Option".
     * Any other leg is decided by its security's type.
     */
    protected boolean allowExtHoursFor(Leg leg, ExtendedHoursSettings settings) {
        boolean optionAllowed = false;
        if (leg == null) {
            return false;
        }
        if (leg.isOption() && settings.getSecurityTypes().contains(EtnaSecurityType.Option.name())) {
            optionAllowed = true;
        }
        if (optionAllowed || leg.isOption()) {
            return optionAllowed;
        }
        return allowExtHoursFor(leg.getSecurity(), settings);
    }

    /**
     * A security that is not a WatchListSecurity is looked up by id in DataManager; if none is
     * found, or its type is not listed in the settings, the result is false.
     */
    protected boolean allowExtHoursFor(Security security, ExtendedHoursSettings settings) {
        if (security == null) {
            return false;
        }
        WatchListSecurity wlSecurity;
        if (security instanceof WatchListSecurity) {
            wlSecurity = (WatchListSecurity) security;
        } else {
            wlSecurity = DataManager.getInstance().getWatchListSecurityById(security.getId());
        }
        if (wlSecurity == null || !settings.getSecurityTypes().contains(wlSecurity.getSecurityType().name())) {
            return false;
        }
        return true;
    }

    /**
     * Decides, per subclass, whether setupExtendedHours may show any buttons.
     */
    protected abstract boolean isExtendedHoursEnabled(ExtendedHoursSettings extendedHoursSettings);

    /**
     * Decides, per subclass, whether setupTimeInForce may show any buttons.
     */
    protected abstract boolean isTimeInForceEnabled(TimeInForceSettings timeInForceSettings);

    protected void log(String message) {
        Logger.printToLog("BTF", message);
    }

    /**
     * Called after every order-type change and at the end of initCommonControls.
     */
    protected abstract void orderSideGroupShowText();

    /**
     * Must be set before onActivityCreated to take effect at creation, since both the initial
     * getData call and setupOrderType read it then.
     */
    public void setSilentTradeFinishedListener(SilentTradeFinishedListener silentTradeFinishedListener) {
        this.silentTradeFinishedListener = silentTradeFinishedListener;
    }

    /**
     * Called once from onActivityCreated, after the base's own activity-created step.
     */
    protected abstract void setupTrade();

    /**
     * isChecked treats a cleared group (-1) and a checked view that is not a RadioButton as
     * checked; only a real RadioButton reports its own state.
     */
    private abstract class ChangeListener implements RadioGroup.OnCheckedChangeListener {
        protected boolean isChecked(RadioGroup group, int checkedId) {
            if (checkedId == -1) {
                return true;
            }
            View checkedView = group.findViewById(checkedId);
            if (checkedView instanceof RadioButton) {
                return ((RadioButton) checkedView).isChecked();
            }
            return true;
        }
    }

    /**
     * Called once, when the user confirms the success alert after an order is placed.
     */
    public interface SilentTradeFinishedListener {
        void onTradeFinished();
    }

    /**
     * Every field is looked up from getView() when the holder is built, so it can only be created
     * after the fragment's view exists, as onActivityCreated does.
     */
    protected class TradeControlsViewHolder {
        public CheckBox allOrNoneBox = ((CheckBox) BaseTradeFragment.this.getView().findViewById(R.id.allOrNoneBox));
        public EditText commentField = ((EditText) BaseTradeFragment.this.getView().findViewById(R.id.commentField));
        public CheckBox debitCreditBox = ((CheckBox) BaseTradeFragment.this.getView().findViewById(R.id.debitCreditBox));
        public RadioGroup extendedHoursGroup = ((RadioGroup) BaseTradeFragment.this.getView().findViewById(R.id.extendedHoursGroup));
        public Spinner exchangePicker = ((Spinner) BaseTradeFragment.this.getView().findViewById(R.id.exchangePicker));
        public ProgressBar exchangeProgress = ((ProgressBar) BaseTradeFragment.this.getView().findViewById(R.id.exchangeProgress));
        public View exchangeSection = BaseTradeFragment.this.getView().findViewById(R.id.exchangeSection);
        public EditText limitOffsetField = ((EditText) BaseTradeFragment.this.getView().findViewById(R.id.limitOffsetField));
        public RadioGroup limitOffsetType = ((RadioGroup) BaseTradeFragment.this.getView().findViewById(R.id.limitOffsetType));
        public EditText limitPriceField = ((EditText) BaseTradeFragment.this.getView().findViewById(R.id.limitPriceField));
        public RadioGroup orderTypeGroup = ((RadioGroup) BaseTradeFragment.this.getView().findViewById(R.id.orderTypeGroup));
        public RadioGroup timeInForceGroup = ((RadioGroup) BaseTradeFragment.this.getView().findViewById(R.id.timeInForceGroup));
        private View limitOffsetSection = BaseTradeFragment.this.getView().findViewById(R.id.limitOffsetSection);
        private View stopLimitSection = BaseTradeFragment.this.getView().findViewById(R.id.stopLimitSection);
        public EditText stopPriceField = ((EditText) BaseTradeFragment.this.getView().findViewById(R.id.stopPriceField));
        private Button tradeButton = ((Button) BaseTradeFragment.this.getView().findViewById(R.id.tradeButton));
        private View trailingAmountSection = BaseTradeFragment.this.getView().findViewById(R.id.trailingAmountSection);
        public EditText trailingAmountField = ((EditText) BaseTradeFragment.this.getView().findViewById(R.id.trailingAmountField));
        public RadioGroup trailingStopAmountType = ((RadioGroup) BaseTradeFragment.this.getView().findViewById(R.id.trailingStopAmountType));
        private View trailingsSection = BaseTradeFragment.this.getView().findViewById(R.id.trailingsSection);

        public TradeControlsViewHolder() {
        }

        /**
         * Does nothing when the ticket allows no comment field or no exchange maps are loaded.
         * Otherwise it matches the name case-insensitively and shows the field only when
         * "ShowComment" parses as true; a null exchange matches nothing, which leaves the
         * visibility unchanged.
         */
        private void showCommentFieldForExchange(String exchange) {
            if (!BaseTradeFragment.this.shouldShowCommentField()) {
                return;
            }
            if (BaseTradeFragment.this.exchanges != null && BaseTradeFragment.this.exchanges.size() != 0) {
                for (Map<String, Object> exch : BaseTradeFragment.this.exchanges) {
                    if (((String) exch.get("Name")).equalsIgnoreCase(exchange)) {
                        this.commentField.setVisibility(Boolean.parseBoolean((String) exch.get("ShowComment")) ? View.VISIBLE : View.GONE);
                        return;
                    }
                }
            }
        }
    }
}
