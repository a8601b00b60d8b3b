/*
 * Runs an order ticket that combines stock and option legs, shown in a RecyclerView backed by
 * LegRecyclerAdapter. Leg events reach processData, and menu and dialog clicks go through
 * doAddNewLeg and processAdding. After each event the code re-applies the rules for all-or-none,
 * the spreads selector, the order type, quote subscriptions, and the net debit or credit shown in
 * market info. In modify mode, set from an intent extra or from saved state, setupTrade fills the
 * controls from initTrade and locks the order type. getData checks the legs, builds a TradeData
 * for a single-leg or multi-leg order, and sends a VerifyOrderMessage while a progress dialog is
 * shown.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.activity.Base.BaseToolbarActivity;
import com.daltatro.etnamobile.android.activity.CreatePriceAlert;
import com.daltatro.etnamobile.android.adapters.LegRecyclerAdapter;
import com.daltatro.etnamobile.android.adapters.LegRecyclerAdapterDelegate;
import com.daltatro.etnamobile.android.entities.AdvancedLeg;
import com.daltatro.etnamobile.android.entities.AdvancedTrade;
import com.daltatro.etnamobile.android.entities.ExtendedHoursSettings;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.TimeInForceSettings;
import com.daltatro.etnamobile.android.entities.enums.ExecutionTarget;
import com.daltatro.etnamobile.android.entities.enums.OrderTrailingType;
import com.daltatro.etnamobile.android.entities.enums.OrderType;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.Side;
import com.daltatro.etnamobile.android.entities.operations.TradeData;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.interfaces.DataProcessor;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.AlertBuilder;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.SessionData;
import com.daltatro.etnamobile.android.managers.TutorialManager;
import com.daltatro.etnamobile.android.messaging.messages.rest.VerifyOrderMessage;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;
import com.daltatro.etnamobile.android.utils.NumberFormatter;
import com.daltatro.etnamobile.android.utils.OptionStrategyRecognizer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.ShowcaseViewType;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionTradeFragment extends BaseTradeFragment
		implements DataProcessor<AdvancedLeg>, LegRecyclerAdapterDelegate
{
	/**
	 * Bundle key that keeps modifyMode across recreation of the fragment.
	 */
	private static final String IS_MODIFY_MODE = "optionTicket_Modify_Mode";

	private ScreenViewHolder screenViewHolder;
	/**
	 * Net signed amount per spread, computed by updateMarketInfo. A negative value means a credit;
	 * updateLimitPrice writes its absolute value.
	 */
	private Double           limitPrice = 0.0D;
	private LegRecyclerAdapter legAdapter;
	/**
	 * True when an existing order is being edited. In that case the add menu is not set up, the
	 * order type and all-or-none are locked, and getData sends MODIFY with the existing order id.
	 */
	private boolean modifyMode;

	/**
	 * Initialises list of supported response types.
	 */
	public OptionTradeFragment()
	{
		// Passes the two response types that onMessageOk below switches on.
		super(Arrays.asList(ResponseType.QUOTE_UPDATE, ResponseType.GET_OPTIONS));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.option_ticket_2, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(IS_MODIFY_MODE, modifyMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause()
	{
		// Calls BaseTradeFragment's onBackPressed directly, not the override in this class, so
		// pausing does not call removeLegsFromTicket.
		super.onBackPressed();
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		Intent i = getActivity().getIntent();

		// An intent extra takes priority over saved state. With neither present, modifyMode keeps
		// its default of false.
		if(i.hasExtra("optionTicket_Mode_Data"))
		{
			modifyMode = i.getBooleanExtra("optionTicket_Mode_Data", false);
		}
		else
		{
			if(savedInstanceState != null)
			{
				modifyMode = savedInstanceState.getBoolean(IS_MODIFY_MODE);
			}
		}

		screenViewHolder = new ScreenViewHolder();
		screenViewHolder.legList.setPadding(0, 0, 0, 0);

		// numberDialog is assigned a few lines below, which is before any click can reach this
		// listener.
		screenViewHolder.spreadsNumberView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				screenViewHolder.numberDialog.show();
			}
		});

		final int color = ((BaseToolbarActivity) getActivity()).getColorById(R.attr.spinner_DropDown_Text_textColor);
		FieldFormatUtil.setNumberPickerTextColor(screenViewHolder.numberPicker, color);
		screenViewHolder.numberDialog = AlertBuilder.createAlertFromViewWithoutButtons(getActivity(), getString(R.string.optionSpreadsMobile), screenViewHolder.number_settings_layout);
		// The dialog has no buttons, so closing it in any way commits the picker value to
		// spreadsNumber and refreshes the label.
		screenViewHolder.numberDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override public void onDismiss(DialogInterface dialog)
			{
				spreadsNumber = screenViewHolder.numberPicker.getValue();
				screenViewHolder.spreadsNumberView.setText(FieldFormatUtil.getLabeledNumberFormatted(getActivity(), R.string.optionSpreadsMobile, spreadsNumber, 0));
			}
		});

		super.onActivityCreated(savedInstanceState);
		// Set once super has read the user settings and the default spreads.
		screenViewHolder.numberPicker.setMinValue(1);
		// The upper bound comes from user settings, or is 1000 when no settings were loaded. The
		// lower bound of 1 keeps the spread count positive.
		screenViewHolder.numberPicker.setMaxValue(userSettings != null ? userSettings.getMaxSpreadsQuantity() : 1000);
		screenViewHolder.numberPicker.setValue(spreadsNumber);
		getActivity().setTitle(R.string.optionTicketTitleMobile);
	}

	/**
	 * Initialises layout elements with data from {@link #initTrade}.
	 */
	@Override
	protected void setupTrade()
	{
		// The adapter works over the list of legs from initTrade and receives its delegate through
		// a WeakReference.
		legAdapter = new LegRecyclerAdapter(getActivity(), (List) initTrade.getLegs(), initTrade.getParentSecurity(), this);
		legAdapter.setDelegate(new WeakReference<>(this));

		initRecyclerView(screenViewHolder.legList, legAdapter);

		updateMenu();
		setupTutorial();
		// The second argument tells setupOrderType whether the ticket has more than one leg.
		setupOrderType(selectedOrderType, legAdapter.getDataList().size() > 1);

		screenViewHolder.spreadsNumberView.setText(FieldFormatUtil.getLabeledNumberFormatted(getActivity(), R.string.optionSpreadsMobile, spreadsNumber, 0));

		processSpreadSelector();
		processAllOrNone(true);
		updateMarketInfo();
		updateLimitPrice();

		// Prefilling from initTrade happens only when editing an order that has at least one leg.
		if(modifyMode && !legAdapter.isEmpty())
		{
			getActivity().invalidateOptionsMenu();

			// Order type
			vh.orderTypeGroup.check(OrderType.getButtonIdByOrderType(initTrade.getOrderType()));
			// Every touchable child of the order type group is disabled, so the restored order
			// type cannot be changed while modifying.
			for(View view : vh.orderTypeGroup.getTouchables())
			{
				view.setEnabled(false);
			}

			if(initTrade.getOrderType() != OrderType.Market)
			{
				// Limit price
				setFieldValue(vh.limitPriceField, Math.abs(initTrade.getPrice().doubleValue()), precision);
				// The sign of the price carries debit or credit. For example, a price of -1.25
				// puts 1.25 in the field and checks the box.
				vh.debitCreditBox.setChecked(initTrade.getPrice().doubleValue() < 0);
				switch(initTrade.getOrderType())
				{
					case StopLimit:
					case Stop:
					case Limit:
					{
						if(initTrade.getOrderType().isWithLimitPrice())
						{
							setFieldValue(vh.limitPriceField, Math.abs(initTrade.getPrice().doubleValue()), precision);
						}

						if(initTrade.getOrderType().isWithStopPrice())
						{
							// The stop price is shown as a magnitude, like the limit price.
							setFieldValue(vh.stopPriceField, Math.abs(initTrade.getStopPrice().doubleValue()), precision);
						}
						break;
					}
					case TrailingStop:
					case TrailingStopLimit:
					{
						if(initTrade.getOrderType().isWithStopPrice())
						{
							// An absolute trailing amount is shown as stored; any other type is
							// multiplied by 100. For example, a stored 0.05 shows as 5.
							setFieldValue(vh.trailingAmountField, initTrade.getTrailingStopAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING ? initTrade.getTrailingStopAmount().doubleValue() : (initTrade.getTrailingStopAmount().doubleValue() * 100), precision);
							vh.trailingStopAmountType.check(OrderTrailingType.getButtonId(initTrade.getTrailingStopAmountType()));
						}
						if(initTrade.getOrderType().isWithLimitPrice())
						{
							// The limit offset uses the same scaling rule as the trailing amount.
							setFieldValue(vh.limitOffsetField, initTrade.getTrailingLimitAmountType() == OrderTrailingType.ABSOLUTE_ORDER_TRAILING ? initTrade.getTrailingLimitAmount().doubleValue() : (initTrade.getTrailingLimitAmount().doubleValue() * 100), precision);
							vh.limitOffsetType.check(OrderTrailingType.getButtonId(initTrade.getTrailingLimitAmountType()));
						}
						break;
					}
				}
			}

			// other options
			vh.allOrNoneBox.setChecked(initTrade.isAllOrNone());
			// Extended hours are restored only when a time in force exists, and only after it,
			// because that call reads selectedTimeInForce.
			if(initTrade.getTimeInForce() != null)
			{
				setupTimeInForce(initTrade.getOrderType(), initTrade.getTimeInForce());

				if(initTrade.getExtendedHours() != null)
				{
					setupExtendedHours(selectedTimeInForce, initTrade.getExtendedHours());
				}
			}
		}

		// Passes the last leg, or null when the list is empty. The second argument is false in
		// modify mode.
		processDynamicExchanges(legAdapter.getDataList().isEmpty() ? null : legAdapter.getDataList().get(legAdapter.getDataList().size() - 1), !modifyMode);
		// The comment field is filled from the order being modified.
		if(initTrade != null && modifyMode)
		{
			vh.commentField.setText(initTrade.getComment());
		}
	}

	/**
	 * Setup tutorial showcase views.
	 */
	private void setupTutorial()
	{
		// Chains five showcases, each opened when the previous one hides: add leg, edit leg, order
		// type, duration and exchange. Any exception is swallowed so that the tutorial cannot
		// interrupt setupTrade.
		if(!legAdapter.isEmpty())
		{
			try
			{
				TutorialManager.getInstance().showShowcase(getActivity(),
						TutorialManager.TutorialKey.ADD_LEG,
						new ViewTarget(R.id.addBtn, getActivity()),
						R.string.addLegTitle, R.string.addLegMessage,
						new TutorialManager.ShowcaseListenerAdapter()
						{
							@Override
							public void onShowcaseViewDidHide(ShowcaseView showcaseView)
							{
								TutorialManager.getInstance().showShowcase(getActivity(),
										TutorialManager.TutorialKey.EDIT_LEG,
										new ViewTarget(screenViewHolder.legList.getChildAt(screenViewHolder.legList.getChildCount() - 1), ShowcaseViewType.OVAL),
										R.string.editLegTitle, R.string.editLegMessage,
										new TutorialManager.ShowcaseListenerAdapter()
										{
											@Override public void onShowcaseViewDidHide(ShowcaseView showcaseView)
											{
												TutorialManager.getInstance()
														.showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_ORDER_TYPE, new ViewTarget(R.id.orderTypeGroup,
																getActivity(),
																ShowcaseViewType.OVAL), R.string.orderTypeMobile, R.string.selectOrderTypeMessage, new TutorialManager.ShowcaseListenerAdapter()
														{
															@Override public void onShowcaseViewDidHide(com.github.amlcurran.showcaseview.ShowcaseView showcaseView)
															{
																TutorialManager.getInstance()
																		.showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_DURATION, new ViewTarget(R.id.timeInForceGroup,
																				getActivity(),
																				ShowcaseViewType.OVAL), R.string.selectTIFTitle, R.string.selectTIFMessage, new TutorialManager.ShowcaseListenerAdapter()
																		{
																			@Override
																			public void onShowcaseViewDidHide(ShowcaseView showcaseView)
																			{
																				TutorialManager.getInstance()
																						.showShowcase(getActivity(), TutorialManager.TutorialKey.SHOW_OT_EXCHANGE, new ViewTarget(R.id.exchangePicker,
																								getActivity(),
																								ShowcaseViewType.OVAL), R.string.exchangeFieldMobile, R.string.selectExchangeMessage);
																			}
																		});
															}
														});
											}
										});
							}
						});
			}
			catch(Exception e)
			{

			}
		}
	}

	@Override
	public void initMenu(Toolbar toolbar)
	{
		// In modify mode the toolbar is left untouched, so no add button is offered.
		if(!modifyMode)
		{
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.add_menu);
			if(legAdapter != null)
			{
				// Add is disabled once the leg count reaches the configured maximum. The check is
				// skipped while the adapter does not yet exist.
				toolbar.getMenu().findItem(R.id.addBtn).setEnabled(legAdapter.getDataList().size() < DataManager.getInstance().getApplicationConfigurator().getMaxNumberOrderLegs());
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					switch(item.getItemId())
					{
						case R.id.addBtn:
							doAddNewLeg();
							return true;
					}
					return false;
				}
			});
			// Up navigation clears the ticket's legs and then closes the activity.
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DataManager.getInstance().removeLegsFromTicket();
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Legs are removed from the ticket after the base back handling has run.
		DataManager.getInstance().removeLegsFromTicket();
	}

	@Override
	protected void onMessageOk(Response response)
	{
		super.onMessageOk(response);

		switch(response.getResponseType())
		{
			case QUOTE_UPDATE:
			{
				final Quote updatedQuote = (Quote) response.getResult();
				// Market info is recomputed only when updateQuote returns true.
				if(legAdapter.updateQuote(updatedQuote))
				{
					updateMarketInfo();
				}
				break;
			}
			case GET_OPTIONS:
				// Option data only requires the rows to be redrawn.
				legAdapter.notifyDataSetChanged();
				break;
		}
	}


	@Override
	protected boolean onMessageError(Response response)
	{
		return super.onMessageError(response);
	}

	@Override
	protected void requestData()
	{
		super.requestData();
	}

	@Override
	protected void subscribeToQuotes()
	{
		super.subscribeToQuotes();
		// Legs are subscribed in addition to whatever the base class subscribes.
		DataManager.getInstance().subscribeLegsToQuotes(legAdapter.getDataList());
	}

	@Override
	protected void unsubscribeFromQuotes()
	{
		super.unsubscribeFromQuotes();
		DataManager.getInstance().unsubscribeLegsFromQuotes();
	}

	private void updateMarketInfo()
	{
		if(isAdded())
		{
			// Divisor that turns the summed leg amounts into the amount for one spread. It stays 1
			// for mixed stock and option orders.
			BigInteger gcd = BigInteger.valueOf(1);

			if(legAdapter.getDataList().size() > 0)
			{
				// Update GCD
				OUTER:
				{
					// Orders mixing option(s) and stock keep GCD=1; orders with only options or only stock
					// use the GCD of all leg quantities
					if(legAdapter.hasOption() && legAdapter.hasStock())
					{
						break OUTER;
					}

					// For example, option quantities of 2 and 4 give a gcd of 2, so the amounts
					// are divided by 2.
					gcd = BigInteger.valueOf(legAdapter.getDataItem(0).getQuantity().longValue());

					for(int i = 1; i < legAdapter.getDataList().size(); i++)
					{
						gcd = BigInteger.valueOf(legAdapter.getDataItem(i).getQuantity().longValue()).gcd(gcd);
					}
				}
			}

			// A single leg always uses its own quantity, so a lone leg of 5 is priced per unit.
			if(legAdapter.getDataList().size() == 1)
			{
				gcd = BigInteger.valueOf(legAdapter.getDataItem(0).getQuantity().longValue());
			}

			double sumAmounts = 0;
			int max_precision = 0;
			for(int i = 0; i < legAdapter.getDataList().size(); i++)
			{
				AdvancedLeg leg = legAdapter.getDataItem(i);
				if(leg.getQuantity() != null && leg.getSide() != null)
				{
					// Stock quantities are divided by 100 before weighting; option quantities are
					// used as they are.
					final int divider = (leg.isOption() ? 1 : 100);
					// Sides in Side.POSITIVE_SIDES add the quote price and other sides subtract
					// it. For example, buying 2 at 1.50 and selling 2 at 0.50 with a gcd of 2
					// gives (3.00 - 1.00) / 2 = 1.00, a debit.
					sumAmounts += ((Side.POSITIVE_SIDES.contains(leg.getSide()) ? leg.getQuotePrice() : -leg.getQuotePrice()) * (leg.getQuantity() / divider)) / gcd.intValue();
					if(leg.getQuote() == null)
					{
						// A missing quote is fetched from DataManager. In this pass it affects
						// only the precision, because the price was read above.
						leg.setQuote(DataManager.getInstance().getQuoteFor(leg.getSecurity()));
					}
					if(leg.getQuote() != null && leg.getQuote().getPrecision() > max_precision)
					{
						max_precision = leg.getQuote().getPrecision();
					}
				}
			}
			limitPrice = sumAmounts;
			// Precision becomes the largest quote precision among the legs, or 0 when no leg has a
			// quote.
			precision = max_precision;
			// A negative sum is labelled as a credit; zero or positive is labelled as a debit.
			// Both show the absolute value.
			screenViewHolder.marketInfo.setText(getString(sumAmounts < 0 ? R.string.marketInfoCredit : R.string.marketInfoDebit, NumberFormatter.format(Math.abs(sumAmounts), precision)));


			// The recognizer gets a copy of the leg list. The label is hidden when no strategy is
			// matched.
			final Integer strategyNameId = OptionStrategyRecognizer.recognizeStrategy(new ArrayList<>(legAdapter.getDataList()));
			if(strategyNameId != null)
			{
				screenViewHolder.strategyNameTextView.setText(strategyNameId);
			}
			screenViewHolder.strategyNameTextView.setVisibility(strategyNameId != null ? View.VISIBLE : View.GONE);
		}
	}

	private void updateLimitPrice()
	{
		if(isAdded())
		{
			// The limit and stop fields both receive the same computed magnitude.
			setFieldValue(vh.limitPriceField, Math.abs(limitPrice), precision);
			setFieldValue(vh.stopPriceField, Math.abs(limitPrice), precision);
		}
	}

	@Override
	public void processData(ResponseType type, AdvancedLeg leg)
	{
		if(leg != null)
		{
			// The leg's quote is refreshed before the event is handled.
			leg.setQuote(DataManager.getInstance().getQuoteFor(leg.getSecurity()));
		}

		switch(type)
		{
			case REMOVED_TICKET_LEG:
				legAdapter.notifyDataSetChanged();

				updateMenu();
				processAllOrNone();
				setupOrderType(selectedOrderType, legAdapter.getDataList().size() > 1);
				processSpreadSelector();
				break;
			case EDITED_TICKET_LEG:
				// Only the edited leg's row is redrawn, at its current index.
				legAdapter.notifyDataItemChanged(legAdapter.getDataList().indexOf(leg));
				break;
		}

		// After every event the legs are resubscribed and market info is recomputed.
		// updateLimitPrice then overwrites the limit and stop fields with the new amount.
		subscribeToQuotes();
		updateMarketInfo();
		updateLimitPrice();

		log("OTF: processData");
		setupExtendedHours(selectedTimeInForce, selectedExtendedHours);
		// Limit price focus behaviour depends on whether there is more than one leg.
		setupLimitPriceOnFocusChangeListener(legAdapter.getDataList().size() > 1);
	}

	private void updateMenu()
	{
		if(getActivity() instanceof BaseToolbarActivity)
		{
			initMenu(((BaseToolbarActivity) getActivity()).getToolbar());
		}
	}

	private void doAddNewLeg()
	{
		// Without a stock leg the user chooses a type. A stock leg is inserted at the top with the
		// default stock quantity, and an option leg is appended with the default option quantity.
		// Once a stock leg exists, a leg is appended directly with 1 as its second argument.
		if(!legAdapter.hasStock())
		{
			alertDialog = AlertBuilder.createAlertWithoutMessage(getActivity(), R.string.selectLegMobile);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.stockTypeMobile), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AdvancedLeg leg = new AdvancedLeg(initTrade.getParentSecurity(), null);
					leg.setQuantity(defaultStockQuantity);
					legAdapter.addAndNotify(0, leg);
					processAdding(true);
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.optionMobile), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AdvancedLeg leg = new AdvancedLeg(initTrade.getParentSecurity(), defaultOptionQuantity);
					legAdapter.addAndNotify(leg);
					processAdding(false);
				}
			});
			alertDialog.show();
			// Content descriptions are set after show, when the dialog's buttons exist.
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.stockTypeMobile));
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setContentDescription(getString(R.string.optionMobile));
		}
		else
		{
			AdvancedLeg leg = new AdvancedLeg(initTrade.getParentSecurity(), 1);
			legAdapter.addAndNotify(leg);
			processAdding(false);
		}
	}

	private void processAdding(boolean top)
	{
		legAdapter.processAdding();
		processAllOrNone();
		// Scrolls to the new leg: to the top for a stock leg, otherwise to the end.
		screenViewHolder.legList.smoothScrollToPosition(top ? 0 : legAdapter.getDataList().size() - 1);
		processSpreadSelector();
		updateMenu();
		setupOrderType(selectedOrderType, legAdapter.getDataList().size() > 1);
		subscribeToQuotes();
	}

	private void processAllOrNone()
	{
		processAllOrNone(false);
	}

	private void processAllOrNone(boolean setDefault)
	{
		if(isAdded())
		{
			// All-or-none is editable only outside modify mode and with at most one leg. With more
			// than one leg it is forced off and the lock icon is shown.
			vh.allOrNoneBox.setEnabled(!modifyMode && legAdapter.getDataList().size() <= 1);
			screenViewHolder.allOrNoneLock.setVisibility(legAdapter.getDataList().size() <= 1 ? View.GONE : View.VISIBLE);
			if(legAdapter.getDataList().size() > 1)
			{
				vh.allOrNoneBox.setChecked(false);
			}
			else if(setDefault)
			{
				// The user's all-or-none default applies only when setDefault is set and there is
				// at most one leg.
				vh.allOrNoneBox.setChecked(userSettings != null && userSettings.isAON());
			}
		}
	}

	@Override
	protected boolean getData()
	{
		final List<AdvancedLeg> legList = legAdapter.getDataList();

		// An empty ticket fails without a message. Duplicate legs, as reported by checkLegs, show
		// an alert.
		if(legAdapter.isEmpty())
		{
			return false;
		}

		if(!legAdapter.checkLegs())
		{
			alertDialog = AlertBuilder.createSimpleAlert(getActivity(), R.string.alertTitle, R.string.duplicateLegError);
			alertDialog.show();
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setContentDescription(getString(R.string.okMobile));
			return false;
		}

		// The base checks run only after the leg checks have passed.
		if(!super.getData())
		{
			return false;
		}

		final boolean multileLegs = legList.size() > 1;

		final boolean hasStock = legAdapter.hasStock();

		if(modifyMode)
		{
			AdvancedLeg firstLeg = legList.get(0);
			// When modifying, a multi-leg order uses the parent order id of the first leg and a
			// single leg uses its own id.
			trade.setId(multileLegs ? firstLeg.getParentOrderId() : firstLeg.getId());
		}

		if(!multileLegs)
		{
			// A single leg is added to the trade. Multiple legs are passed separately to
			// TradeData, with spreadsNumber when a stock leg exists and 1 otherwise.
			trade.addLeg(legList.get(0));
		}

		try
		{
			tradeData = multileLegs ? new TradeData(AccountInfoStoreManager.getTicket(), modifyMode ? ExecutionTarget.MODIFY : ExecutionTarget.NEW, AccountInfoStoreManager.getActiveAccount().getId(), new AdvancedTrade(
					trade), legList, hasStock ? spreadsNumber : 1) : new TradeData(AccountInfoStoreManager.getTicket(), modifyMode ? ExecutionTarget.MODIFY : ExecutionTarget.NEW, AccountInfoStoreManager.getActiveAccount().getId(), new AdvancedTrade(
					trade));
			progressDialog = AlertBuilder.createProgressDialog(getActivity(), getString(R.string.verifying));
			progressDialog.show();
			VerifyOrderMessage verifyOrderMessage = new VerifyOrderMessage(tradeData);
			sendMessage(verifyOrderMessage);
		}
		catch(SessionData.NotFoundException e)
		{
			// Missing session data is reported to DataManager. A NullPointerException is only
			// logged, and both paths still return true.
			DataManager.getInstance().notifySessionDataNotFound(e);
		}
		catch(NullPointerException ex)
		{
			Logger.printToLog(ex);
		}

		return true;
	}

	@Override
	protected void orderSideGroupShowText()
	{

	}

	@Override
	public void onCreateAlert(Security security)
	{
		CreatePriceAlert.forSecurity(getContext(), security);
	}

	@Override
	protected boolean isExtendedHoursEnabled(ExtendedHoursSettings extendedHoursSettings)
	{
		// Returns false before the adapter exists. A mix of stock and option legs is allowed only
		// when the settings list the "Spread" security type.
		if(legAdapter == null)
		{
			return false;
		}
		if(legAdapter.hasStock() && legAdapter.hasOption())
		{
			return allowExtHoursForSpread(extendedHoursSettings);
		}

		// With legs of a single kind, every leg must pass allowExtHoursFor. The loop returns false
		// on the iteration after a failure, or returns the last leg's result, so an empty list
		// gives false.
		boolean canBeUsed = legAdapter.getDataList().size() > 0;

		for(AdvancedLeg leg : legAdapter.getDataList())
		{
			if(canBeUsed)
			{
				canBeUsed = allowExtHoursFor(leg, extendedHoursSettings);
			}
			else
			{
				return false;
			}
		}
		return canBeUsed;
	}

	private boolean allowExtHoursForSpread(ExtendedHoursSettings extendedHoursSettings)
	{
		return extendedHoursSettings.getSecurityTypes().contains("Spread");
	}

	private void processSpreadSelector()
	{
		// The spreads selector is shown only for orders with more than one leg that include stock.
		final boolean show = legAdapter.getDataList().size() > 1 && legAdapter.hasStock();
		screenViewHolder.spreadsNumberView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean isTimeInForceEnabled(TimeInForceSettings timeInForceSettings)
	{
		// Time in force is enabled for this ticket regardless of settings.
		return true;
	}

	/**
	 * Looks up views from the fragment's root view, so it can only be built after onCreateView.
	 * The number picker layout is inflated without a parent to serve as the content of
	 * numberDialog, which is assigned outside this constructor.
	 */
	private class ScreenViewHolder
	{
		private RecyclerView legList;
		private TextView     marketInfo;
		private TextView     spreadsNumberView;
		private TextView     strategyNameTextView;
		private NumberPicker numberPicker;
		private AlertDialog  numberDialog;
		private View         number_settings_layout;
		private View         allOrNoneLock;

		public ScreenViewHolder()
		{
			legList = getView().findViewById(R.id.dataList);
			spreadsNumberView = getView().findViewById(R.id.spreadsNumberText);
			number_settings_layout = LayoutInflater.from(getActivity()).inflate(R.layout.number_settings_layout, null);
			numberPicker = number_settings_layout.findViewById(R.id.numberSettingPicker);
			marketInfo = getView().findViewById(R.id.marketInfo);
			strategyNameTextView = getView().findViewById(R.id.strategyInfo);
			allOrNoneLock = getView().findViewById(R.id.allOrNoneLock);
		}
	}
}
