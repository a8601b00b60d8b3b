/*
 * Builds and verifies an order for a single leg, on top of BaseTradeFragment's shared price,
 * order-type and time-in-force controls. setupTrade copies the initial trade into the quantity,
 * side, order-type, price, trailing and comment controls. It also locks the side and type when an
 * existing order is being changed. Picking a side fills the limit and stop prices from the cached
 * quote: the ask for buy sides and the bid for sell sides. getData reads the quantity and side
 * back into the leg, adds the leg to the trade, and sends a VerifyOrderMessage while a progress
 * dialog shows. A quote with a new decimal precision rebuilds the controls and reapplies the
 * trade.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.VerifyOrderMessage;
import com.daltatro.etnamobile.android.utils.Logger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;
import java.util.List;

public class TradeFragment extends BaseTradeFragment {

  private EditText quantityField;
  private RadioGroup orderSideGroup;
  private LinearLayout buyBackLayout;
  private SwitchCompat buyBackSwitch;

  public TradeFragment()
  {

    super(Arrays.asList(ResponseType.QUOTE_UPDATE));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.trade_layout, container, false);
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // These views are looked up before the base call, so they are already set for setupTrade and
    // the side handlers, which use them.
    orderSideGroup = (RadioGroup) getView().findViewById(R.id.orderSideGroup);
    buyBackLayout = (LinearLayout) getView().findViewById(R.id.buy_back_layout);
    buyBackSwitch = (SwitchCompat) getView().findViewById(R.id.buy_back_switch);
    super.onActivityCreated(savedInstanceState);

    // Labels the side buttons for this leg, with stock or option wording, once the base setup has
    // run.
    setupButtons( getContext(), orderSideGroup, leg);

    showTutorial();
  }

  /**
   * Chains five tutorial showcases (order side, quantity, order type, time in force, exchange).
   * Each one is opened from the hide callback of the one before it. Any exception is swallowed so
   * the trade screen still opens.
   */
  private void showTutorial() {
    try {
      TutorialManager.getInstance().showShowcase(getActivity(),
        TutorialManager.TutorialKey.SHOW_ORDER_SIDE,
        new ViewTarget(orderSideGroup, ShowcaseViewType.OVAL),
        R.string.selectOrderSideTitle,
        R.string.selectOrderSideMessage,
        new TutorialManager.ShowcaseListenerAdapter(){
          @Override
          public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    TutorialManager.getInstance().showShowcase(getActivity(),
                        TutorialManager.TutorialKey.SHOW_QUANTITY,
                        new ViewTarget(R.id.quantityField, getActivity(), ShowcaseViewType.OVAL),
                        R.string.quantityFieldMobile,
                        R.string.selectQuantityMessage,
                        new TutorialManager.ShowcaseListenerAdapter(){
                          @Override
                          public void onShowcaseViewDidHide(final ShowcaseView showcaseView) {
                            TutorialManager.getInstance().showShowcase(getActivity(),
                                TutorialManager.TutorialKey.SHOW_ORDER_TYPE,
                                new ViewTarget(R.id.orderTypeGroup, getActivity(), ShowcaseViewType.OVAL),
                                R.string.orderTypeMobile,
                                R.string.selectOrderTypeMessage,
                                new TutorialManager.ShowcaseListenerAdapter(){
                                  @Override
                                  public void onShowcaseViewDidHide(final ShowcaseView showcaseView) {
                                    TutorialManager.getInstance().showShowcase(getActivity(),
                                        TutorialManager.TutorialKey.SHOW_DURATION,
                                        new ViewTarget(R.id.timeInForceGroup, getActivity(), ShowcaseViewType.OVAL),
                                        R.string.selectTIFTitle,
                                        R.string.selectTIFMessage,
                                        new TutorialManager.ShowcaseListenerAdapter(){
                                          @Override
                                          public void onShowcaseViewDidHide(final ShowcaseView showcaseView) {
                                            TutorialManager.getInstance().showShowcase(getActivity(),
                                                TutorialManager.TutorialKey.SHOW_EXCHANGE,
                                                new ViewTarget(R.id.exchangePicker, getActivity(), ShowcaseViewType.OVAL),
                                                R.string.exchangeFieldMobile,
                                                R.string.selectExchangeMessage);
                                          }
                                        });
                                  }
                                });
                          }
                        });

          }
        });
    } catch (Exception e) {
    }
  }

  @Override
  protected void onMessageOk(Response response) {
    super.onMessageOk(response);

    switch (response.getResponseType()) {
      case QUOTE_UPDATE:
        Quote updatedQuote = (Quote) response.getResult();
        // Only quotes for the parent security of the initial trade matter here. The precision is
        // read from DataManager's cached quote for that security, not from the update itself.
        if (initTrade != null && initTrade.getParentSecurity() != null && initTrade.getParentSecurity().equals(updatedQuote.getSecurity())) {
          int decimalPrecision = Quote.getPrecisionFor(DataManager.getInstance().getQuoteFor(initTrade.getParentSecurity()));
          // Controls are rebuilt only when the decimal count changes. For example, going from 2 to
          // 4 decimals re-formats the prices of the initial trade with 4 places.
          if (precision != decimalPrecision) {
            precision = decimalPrecision;
            initCommonControls();
            setupTrade();
          }
        }
        break;
    }
  }

  @Override
  protected boolean onMessageError(Response response) {
    return super.onMessageError(response);
  }

  @Override
  protected void requestData() {
    super.requestData();
  }

  @Override
  protected List<EditText> initAdditionalInputs() {
    List<EditText> fields = super.initAdditionalInputs();
    // Adds the quantity field to the base's list of extra inputs, and keeps a reference to it for
    // this class.
    fields.add(quantityField = getEdit(R.id.quantityField));

    return fields;
  }

  @Override
  protected void setupTrade() {

    setupQuantityField();

    setupOrderSideGroup();

    OrderType orderType = initTrade.getOrderType();
    // A silent trade checks the Market button, but the price fields below are still filled from
    // the initial trade's own order type.
    if (silentTradeFinishedListener != null)
      orderType = OrderType.Market;

    vh.orderTypeGroup.check(OrderType.getButtonIdByOrderType(orderType));

    if (!OrderType.Market.equals(initTrade.getOrderType())) {
      switch (initTrade.getOrderType()) {
        case Limit:
        case Stop:
        case StopLimit: {
          if (initTrade.getOrderType().isWithLimitPrice()) {
            setFieldValue(vh.limitPriceField, initTrade.getPrice(), precision);
          }
          if (initTrade.getOrderType().isWithStopPrice()) {
            setFieldValue(vh.stopPriceField, initTrade.getStopPrice(), precision);
          }
          break;
        }
        case TrailingStop:
        case TrailingStopLimit: {
          if (initTrade.getOrderType().isWithStopPrice() ) {
            // Percentage trailing amounts are stored as fractions and shown multiplied by 100. For
            // example, 0.05 is shown as 5, while absolute amounts are shown as they are.
            setFieldValue(vh.trailingAmountField, initTrade.getTrailingStopAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING? initTrade.getTrailingStopAmount() : 100d * initTrade.getTrailingStopAmount(), precision);
            vh.trailingStopAmountType.check(OrderTrailingType.getButtonId(initTrade.getTrailingStopAmountType()));
          }
          if (initTrade.getOrderType().isWithLimitPrice()) {
            setFieldValue(vh.limitOffsetField, initTrade.getTrailingLimitAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING? initTrade.getTrailingLimitAmount() : 100d * initTrade.getTrailingLimitAmount(), precision);
            vh.limitOffsetType.check(OrderTrailingType.getButtonId(initTrade.getTrailingLimitAmountType()));
          }
          break;
        }
      }
    }

    vh.allOrNoneBox.setChecked(initTrade.isAllOrNone());

    if (initTrade.getTimeInForce() != null) {
      // Extended hours are applied only after time in force, because they depend on the
      // selectedTimeInForce that the previous step set.
      setupTimeInForce(initTrade.getOrderType(), initTrade.getTimeInForce());

      if (initTrade.getExtendedHours() != null) {
        setupExtendedHours(selectedTimeInForce, initTrade.getExtendedHours());
      }
    }

    // A leg that already has an id is an order being changed. Its side and order type are locked,
    // and its saved comment is restored.
    if (leg.getId() != null) {
      for (View touchable : orderSideGroup.getTouchables())
        touchable.setEnabled(false);
      for (View touchable : vh.orderTypeGroup.getTouchables())
        touchable.setEnabled(false);

      if (initTrade != null) {
        vh.commentField.setText(initTrade.getComment());
      }
    }
    // Dynamic exchange handling gets true only for a new leg, which has no id.
    processDynamicExchanges(leg, leg.getId() == null);
  }

  private void setupQuantityField() {
    quantityFieldSetupInitialText();
    quantityFieldAddFocusListener();
  }

  private void quantityFieldSetupInitialText() {
    // The sign of the quantity is dropped for display. For example, -100 is shown as 100, and the
    // side buttons carry the direction.
    Double absoluteQuantity = Math.abs(leg.getQuantity());
    setFieldValue(quantityField, absoluteQuantity, leg.getVolumePrecision());
  }

  private void quantityFieldAddFocusListener() {
    quantityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {

        // Runs on both gaining and losing focus. It passes no lower bound and uses the user's
        // maximum stock quantity as the upper bound, or 10000000 when there are no user settings.
        processBoundsGetValue(quantityField,
            null,
            userSettings != null ? userSettings.getMaxStocksQuantity() : 10000000,
            leg.getVolumePrecision());
        clearFormattingOnFocus((EditText) v, hasFocus);
      }
    });
  }

  private void setupOrderSideGroup() {

    // The listener is registered before the initial check, so checking a side below already fills
    // the limit and stop prices.
    orderSideGroupAddCheckedListener();

    orderSideGroupSetChecked();

    orderSideGroupSetupBuyBack();

  }

  private void orderSideGroupAddCheckedListener() {
    orderSideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        orderSideGroupShowText();
      }
    });
  }

  private boolean weAreClosingThisPosition() {
    return initTrade.getId() != null;
  }

  private void orderSideGroupSetChecked() {
    // When the trade has an id, Buy is checked first and then replaced by Sell when the quantity
    // is zero or more. For example, a quantity of -50 keeps Buy, while 50 or 0 ends on Sell.
    if (weAreClosingThisPosition()) {
      orderSideGroup.check(Side.getButtonIdBySide(Side.Buy));
      if (leg.getQuantity() >= 0)
        orderSideGroup.check(Side.getButtonIdBySide(Side.Sell));
    } else {
      Side side = leg.getSide();
      orderSideGroup.check(Side.getButtonIdBySide(side));
      // If the user may not trade the leg's side but may trade the other one, the other side is
      // checked instead. If neither side is allowed, the leg's own side stays checked.
      if (!userSettings.hasBuyPermission() && side == Side.Buy && userSettings.hasSellPermission()) {
        orderSideGroup.check(Side.getButtonIdBySide(Side.Sell));
      }
      if (!userSettings.hasSellPermission() && side == Side.Sell && userSettings.hasBuyPermission()) {
        orderSideGroup.check(Side.getButtonIdBySide(Side.Buy));
      }
    }
  }

  private void orderSideGroupSetupBuyBack() {
    // "Hide" removes the switch, "Lock" forces it on and disables it, and "Show" starts it off.
    // Any other value, in any letter case, leaves the switch as the layout defines it.
    if(userSettings.getBuyBack().equalsIgnoreCase("Hide")) {
      buyBackLayout.setVisibility(LinearLayout.GONE);
    }else if(userSettings.getBuyBack().equalsIgnoreCase("Lock")) {
      buyBackSwitch.setChecked(true);
      buyBackSwitch.setEnabled(false);
    }else if(userSettings.getBuyBack().equalsIgnoreCase("Show")) {
      buyBackSwitch.setChecked(false);
    }
  }


  @Override
  protected void orderSideGroupShowText() {
    Logger.printToLog("orderSideGroupShowText");

    Quote quote = DataManager.getInstance().getQuoteFor(leg.getSecurity());

    int checkedRadioButtonId = orderSideGroup.getCheckedRadioButtonId();

    // Without a cached quote, the price fields keep their current values.
    if (quote != null) {
      Double positionPrice = null;
      switch (checkedRadioButtonId) {
        case R.id.buyOrderBtn:
        case R.id.buyToCoverOrderBtn:
          positionPrice = quote.getAsk();
          break;
        case R.id.sellOrderBtn:
        case R.id.sellShortOrderBtn:
          positionPrice = quote.getBid();
          break;
        default:
          //Nothing to do
      }

      // The same side price goes into both the limit and the stop field. If no known side button
      // is checked, positionPrice stays null.
      setFieldValue(vh.limitPriceField, positionPrice, precision);
      setFieldValue(vh.stopPriceField, positionPrice, precision);
    }
  }

  private boolean isBuyBackEnabled() {
    return buyBackSwitch.isChecked();
  }

  @Override
  protected boolean isExtendedHoursEnabled(ExtendedHoursSettings extendedHoursSettings) {
    return allowExtHoursFor(leg, extendedHoursSettings);
  }

  @Override
  protected boolean getData() {
    if(!super.getData()) {
      return false;
    }

    trade.setId(leg.getId());

    // Uses the same bounds as the focus listener, so the sent quantity matches what the field
    // shows after it loses focus.
    Double quantity = processBoundsGetValue(quantityField,
        null,
        userSettings != null ? userSettings.getMaxStocksQuantity() : 10000000,
        leg.getVolumePrecision());
    leg.setQuantity(quantity);

    // The order side comes from whichever side button is checked.
    leg.setSide(Side.getByButtonId(orderSideGroup.getCheckedRadioButtonId()));

    trade.addLeg(leg);

    try {
      progressDialog = AlertBuilder.createProgressDialog(getActivity(), getString(R.string.verifying));
      progressDialog.show();

      String ticket = AccountInfoStoreManager.getTicket();
      // A trade with no id is sent as a new order, and one that has an id is sent as a change to
      // an existing order.
      ExecutionTarget executionTarget = trade.getId() == null ? ExecutionTarget.NEW : ExecutionTarget.MODIFY;
      int accountId = AccountInfoStoreManager.getActiveAccount().getId();
      AdvancedTrade mappedTrade = new AdvancedTrade(this.trade);
      tradeData = new TradeData(ticket, executionTarget, accountId, mappedTrade);
      // The buy-back choice is set on the mapped order, not on the trade, so it is applied after
      // TradeData is built.
      tradeData.getOrder().setBuyBack(isBuyBackEnabled());
      sendMessage(new VerifyOrderMessage(tradeData));
    } catch (SessionData.NotFoundException nfe) {
      DataManager.getInstance().notifySessionDataNotFound(nfe);
    } catch (NullPointerException e) {
      Logger.printToLog(e);
    }
    // Returns true once the base validation has passed, even when a missing session stopped the
    // request from being sent.
    return true;
  }

  @Override
  protected boolean isTimeInForceEnabled(TimeInForceSettings timeInForceSettings) {
    // Time-in-force choices are offered for every setting in this screen.
    return true;
  }

}
